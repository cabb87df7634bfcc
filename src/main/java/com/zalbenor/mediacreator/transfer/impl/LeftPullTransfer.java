/*
 * Over the first getOffset() of the transition, slides frame1 left out of the viewport while
 * frame2's left part enters from the right, and writes everything into frame1. The split follows
 * alpha = 256*t/getOffset(), from no frame2 columns at t 0 to all of them at 2000000. Nothing
 * changes later, or when frame2 or its pixels are null.
 */
package com.zalbenor.mediacreator.transfer.impl;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

/**
 * 左拉转场
 */
public class LeftPullTransfer extends BlackPadBuffer implements IVideoTransfer {
    private String name;

    public LeftPullTransfer(String name) {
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

            // clipX columns of frame2 are shown and clipX1 columns of frame1 are kept. width 640
            // with alpha 64 gives 160 and 480.
            int clipX = (width*alpha)>>8;
            int clipX1 = width-clipX; //frame1保留的

            for(int row=0,line1=0,line2=0; row<height; row++,line1+=frame1.frameWidth,line2+=frame2.frameWidth) {
                // Moving left in increasing column order works in place because each source column
                // lies clipX to the right of its destination and is read before it is overwritten.
                for (int col = 0; col < clipX1; col++) {
                    frame1.pixels[line1 + col] = frame1.pixels[line1 + clipX + col];
                }

                // frame2's first clipX columns fill the freed right side, starting at column
                // clipX1.
                System.arraycopy(frame2.pixels,line2,frame1.pixels,line1+clipX1,clipX);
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
