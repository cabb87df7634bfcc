/*
 * Over the first getOffset() of the transition, replaces frame1's top clipY rows with frame2's top
 * rows and leaves the rest of frame1 in place, so frame2 is uncovered downward from the top edge.
 * alpha = 256*t/getOffset() sets clipY. Nothing happens when frame2 or its pixels are null.
 */
package com.zalbenor.mediacreator.transfer.impl;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

/**
 * 上转转场
 */
public class TopTurnTransfer extends BlackPadBuffer implements IVideoTransfer {
    private String name;

    public TopTurnTransfer(String name) {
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

            // height 480 at alpha 128 covers 240 rows, and alpha 256 covers the whole viewport
            // height.
            int clipY = (height*alpha)>>8;

            // Each row is addressed with its own frame's stride and copied for the smaller
            // viewport width. frame2 is only read.
            for(int row=0;row<clipY;row++){
                System.arraycopy(frame2.pixels,frame2.frameWidth*row,frame1.pixels,frame1.frameWidth*row,width);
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
