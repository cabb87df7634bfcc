/*
 * Over the first getOffset() of the transition, pushes frame1's rows down by clipY and fills the
 * freed top with frame2's bottom rows, so frame2 enters from the top edge. clipY =
 * (height*alpha)>>8 with alpha = 256*t/getOffset(), and t 1000000 at height 480 gives 240 rows.
 * Only frame1 is written, up to the smaller viewport width in each row.
 */
package com.zalbenor.mediacreator.transfer.impl;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

/**
 * 上推转场 渐显
 */
public class TopPushTransfer extends BlackPadBuffer implements IVideoTransfer {
    private String name;

    public TopPushTransfer(String name) {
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

            int clipY = (height*alpha)>>8;
            int clipY2 = height-clipY; //frame2需要裁掉的

            // Rows move bottom-up because each destination lies clipY rows below its source. A
            // top-down loop would copy rows it had already overwritten.
            for(int row=clipY2-1;row>=0;row--){
                System.arraycopy(frame1.pixels,frame1.frameWidth*row,frame1.pixels,frame1.frameWidth*(clipY+row),width);
            }

            for(int row=0;row<clipY;row++){
                // frame2 rows clipY2..height-1 fill frame1's top. height 480 at alpha 64 gives
                // rows 360..479.
                System.arraycopy(frame2.pixels,frame2.frameWidth*(clipY2+row),frame1.pixels,frame1.frameWidth*row,width);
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
