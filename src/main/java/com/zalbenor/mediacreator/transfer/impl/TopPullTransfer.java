/*
 * Over the first getOffset() of the transition, moves frame1's rows up by clipY and fills the
 * freed bottom rows with frame2's top rows, so frame2 rises from the bottom edge. clipY =
 * (height*alpha)>>8 with alpha = 256*t/getOffset(). All writes go into frame1 and cover only the
 * smaller viewport width.
 */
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
            // clipY2 counts the frame1 rows that are kept. height 480 at alpha 128 gives clipY
            // 240 and clipY2 240.
            int clipY2 = height-clipY; //frame2需要裁掉的

            // Top-down order is needed for this in-place move, since each source row lies clipY
            // rows below its destination and has not yet been overwritten.
            for(int row=0;row<clipY2;row++){
                System.arraycopy(frame1.pixels,frame1.frameWidth*(clipY+row),frame1.pixels,frame1.frameWidth*row,width);
            }

            // frame2's rows 0 to clipY-1 go to frame1's rows from clipY2 down to the bottom of the
            // clipped height.
            for(int row=0;row<clipY;row++){
                System.arraycopy(frame2.pixels,frame2.frameWidth*row,frame1.pixels,frame1.frameWidth*(clipY2+row),width);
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
