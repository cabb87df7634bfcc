/*
 * Over the first getOffset() of the transition, moves frame1's image right within each row and
 * fills the freed left columns with frame2's rightmost columns, so frame2 slides in from the left.
 * alpha = 256*t/getOffset() sets the width moved, and t 1000000 gives alpha 128, which is 320 of
 * 640 columns. The result stays in frame1.
 */
package com.zalbenor.mediacreator.transfer.impl;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

/**
 * 左推转场
 */
public class LeftPushTransfer extends BlackPadBuffer implements IVideoTransfer {
    private String name;

    public LeftPushTransfer(String name) {
        this.name = name;
    }

    @Override
    public void render(Renderer.RenderFrame frame1, Renderer.RenderFrame frame2, long frameTimestamp) {
        if(frame2 == null || frame2.pixels == null){
            return;
        }

        if(frameTimestamp <= getOffset()){
            int alpha = (int)(256*frameTimestamp/getOffset());

            if(alpha > 256){
                alpha = 256;
            }

            int width1 = frame1.viewport.width;
            int width2 = frame2.viewport.width;
            int width = width1 >= width2 ? width2 : width1;

            int height1 = frame1.viewport.height;
            int height2 = frame2.viewport.height;
            int height = height1 >= height2 ? height2 : height1;

            int clipX = (width*alpha)>>8;
            int clipX1 = width-clipX; //frame1保留的

            for(int row=0,line1=0,line2=0; row<height; row++,line1+=frame1.frameWidth,line2+=frame2.frameWidth) {
                if(clipX1 > 0) {
                    // The copy runs right to left because each destination lies clipX columns to
                    // the right of its source. A left-to-right loop would read columns it had
                    // already overwritten.
                    for (int col = clipX1 - 1; col >= 0; col--) {
                        frame1.pixels[line1 + clipX + col] = frame1.pixels[line1 + col];
                    }
                }

                if(clipX > 0) {
                    // Takes frame2 columns clipX1..width-1, e.g. 480..639 when width is 640
                    // and clipX is 160.
                    System.arraycopy(frame2.pixels, line2 + clipX1, frame1.pixels, line1, clipX);
                }
            }
        }
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getOffset() {
        return 2000000;
    }

    @Override
    public String getName() {
        return name;
    }
}
