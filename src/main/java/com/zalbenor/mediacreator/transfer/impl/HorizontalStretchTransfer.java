/*
 * Squeezes the outgoing frame toward its vertical centre line over the first getDuration() of the
 * transition, then widens the incoming frame out from that line over the second. Each phase clears
 * one whole pixel array with fillBlack and draws scaled columns into it. In phase one frame2
 * serves as the canvas and is then copied back over frame1, so frame2's own pixels are lost. Both
 * phases leave their result in frame1.
 */
package com.zalbenor.mediacreator.transfer.impl;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

/**
 * 水平拉伸转场
 */
public class HorizontalStretchTransfer extends BlackPadBuffer implements IVideoTransfer {
    private String name;

    public HorizontalStretchTransfer(String name) {
        this.name = name;
    }

    @Override
    public void render(Renderer.RenderFrame frame1, Renderer.RenderFrame frame2, long frameTimestamp){
        if(frame2 == null || frame2.pixels == null){
            return;
        }
        int scale = 256;
        // In phase one alpha falls from 256 at timestamp 0 to 0 at getDuration(). The clamps only
        // matter for timestamps outside that range.
        if(frameTimestamp <= getDuration()){
            //第一个视频向中间水平收缩
            int alpha = (int)(scale*(getDuration()-frameTimestamp)/getDuration());

            if(alpha < 0){
                alpha = 0;
            }
            if(alpha > scale){
                alpha = scale;
            }

            int width1 = frame1.viewport.width;

            int height1 = frame1.viewport.height;
            int height2 = frame2.viewport.height;
            int height = height1 >= height2 ? height2 : height1;

            // Clearing first leaves every column outside the squeezed image black.
            fillBlack(frame2.pixels,0,frame2.pixels.length);
            int offsetXHalf = width1/2;
            // This is the number of columns drawn on each side of the centre. width1 640 at alpha
            // 128 gives 160, and output column centre±i reads source column centre±2i. At alpha 0
            // the loop is skipped, so the division never sees zero.
            int offsetXMax = offsetXHalf*alpha >> 8;
            for(int i=0;i<offsetXMax;i++){
                int offsetX2Value = i*scale/alpha;
                int line1 = 0,line2 = 0;
                for(int row=0; row<height; row++,line1+=frame1.frameWidth,line2+=frame2.frameWidth) {
                    frame2.pixels[line2-i+offsetXHalf] = frame1.pixels[line1-offsetX2Value+offsetXHalf];
                    frame2.pixels[line2+i+offsetXHalf] = frame1.pixels[line1+offsetX2Value+offsetXHalf];
                }
            }

            // Only as many pixels as the shorter array holds are copied.
            System.arraycopy(frame2.pixels,0,frame1.pixels,0,Math.min(frame2.pixels.length,frame1.pixels.length));
        }else if(frameTimestamp <= getDuration()+getDuration()){
            //第二个视频从中间水平展开
            int alpha = (int)(scale*(frameTimestamp-getDuration())/getDuration());

            // In phase two alpha rises from 0 to 256.
            if(alpha < 0){
                alpha = 0;
            }
            if(alpha > scale){
                alpha = scale;
            }

            int width1 = frame1.viewport.width;

            int height1 = frame1.viewport.height;
            int height2 = frame2.viewport.height;
            int height = height1 >= height2 ? height2 : height1;

            // Here frame1 is cleared and drawn into directly. The centre column comes from
            // frame1's viewport width for both frames.
            fillBlack(frame1.pixels,0,frame1.pixels.length);
            int offsetXHalf = width1/2;
            int offsetXMax = offsetXHalf*alpha >> 8;
            for(int i=0;i<offsetXMax;i++){
                int offsetX2Value = i*scale/alpha;

                int line1 = 0,line2 = 0;
                for(int row=0; row<height; row++,line1+=frame1.frameWidth,line2+=frame2.frameWidth) {
                    frame1.pixels[line1-i+offsetXHalf] = frame2.pixels[line2-offsetX2Value+offsetXHalf];
                    frame1.pixels[line1+i+offsetXHalf] = frame2.pixels[line2+offsetX2Value+offsetXHalf];
                }
            }
        }
    }

    @Override
    public long getDuration() {
        return 1000000;
    }

    @Override
    public long getOffset() {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }
}
