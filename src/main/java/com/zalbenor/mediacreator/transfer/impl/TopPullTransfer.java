package com.zalbenor.mediacreator.transfer.impl;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

/**
 * 上拉转场
 */
public class TopPullTransfer extends BlackPadBuffer implements IVideoTransfer {
    private String name;

    public TopPullTransfer(String name) {
        this.name = name;
    }

    /**
     * frame1 moves up by clipY rows while frame2's top rows enter from the bottom, over
     * getOffset().
     */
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

            int offsetX1 = frame1.viewport.offsetX;
            int offsetX2 = frame2.viewport.offsetX;
            int offsetX = offsetX1 >= offsetX2 ? offsetX2 : offsetX1;

            int offsetY1 = frame1.viewport.offsetY;
            int offsetY2 = frame2.viewport.offsetY;
            int offsetY = offsetY1 >= offsetY2 ? offsetY2 : offsetY1;

            int clipY = (offsetY*alpha)>>8;
            // clipY2 counts the frame1 rows that are kept. offsetY 480 at alpha 128 gives clipY
            // 240 and clipY2 240.
            int clipY2 = offsetY-clipY; //frame2需要裁掉的

            // Ascending order is required: each source row is clipY below its target, so it is
            // copied before any later step overwrites it.
            for(int row=0;row<clipY2;row++){
                System.arraycopy(frame1.pixels,frame1.frameWidth*(clipY+row),frame1.pixels,frame1.frameWidth*row,offsetX);
            }

            for(int row=0;row<clipY;row++){
                System.arraycopy(frame2.pixels,frame2.frameWidth*row,frame1.pixels,frame1.frameWidth*(clipY2+row),offsetX);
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
