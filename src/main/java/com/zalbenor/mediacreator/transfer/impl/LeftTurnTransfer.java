/*
 * Over the first getOffset() of the transition, covers frame1 from the left edge with the matching
 * columns of frame2, without moving either image. alpha = 256*t/getOffset() sets how many columns
 * are covered. After 2000000, or when frame2 or its pixels are null, frame1 is left as it is.
 */
package com.zalbenor.mediacreator.transfer.impl;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

/**
 * 左转转场
 */
public class LeftTurnTransfer extends BlackPadBuffer implements IVideoTransfer {
    private String name;

    public LeftTurnTransfer(String name) {
        this.name = name;
    }

    @Override
    public void render(Renderer.RenderFrame frame1, Renderer.RenderFrame frame2, long frameTimestamp){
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

            // The covered width grows with time. width 640 at alpha 64 gives 160 columns, and
            // alpha 256 gives the whole viewport.
            int clipX = (width*alpha)>>8;

            // Each frame is stepped by its own frameWidth, so the two arrays may have different
            // row lengths. Only the first rows, up to the smaller viewport height, change.
            for(int row=0,line1=0,line2=0; row<height; row++,line1+=frame1.frameWidth,line2+=frame2.frameWidth) {

                System.arraycopy(frame2.pixels,line2,frame1.pixels,line1,clipX);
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
