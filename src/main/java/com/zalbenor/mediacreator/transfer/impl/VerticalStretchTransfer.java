/*
 * Squeezes the outgoing frame toward its horizontal centre line during the first getDuration() of
 * the transition, then stretches the incoming frame out from that line during the second. Whole
 * rows are moved with System.arraycopy. In phase one the squeezed frame1 is drawn into frame2,
 * which fillBlack clears first, and every row is then copied back into frame1, so frame2's pixels
 * are overwritten. In phase two frame1 is cleared and drawn into directly, so both phases leave
 * their result in frame1.
 */
package com.zalbenor.mediacreator.transfer.impl;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

/**
 * 垂直拉伸转场
 */
public class VerticalStretchTransfer extends BlackPadBuffer implements IVideoTransfer {
    private String name;

    public VerticalStretchTransfer(String name) {
        this.name = name;
    }

    @Override
    public void render(Renderer.RenderFrame frame1, Renderer.RenderFrame frame2, long frameTimestamp){
        if(frame2 == null || frame2.pixels == null){
            return;
        }
        int scale = 256;
        // In phase one alpha falls from 256 at timestamp 0 to 0 at getDuration(), so a timestamp
        // of 250000 gives 192.
        if(frameTimestamp <= getDuration()){
            //第一个视频向中间垂直收缩
            int alpha = (int)(scale*(getDuration()-frameTimestamp)/getDuration());

            // This phase copies full frameWidth rows, while phase two copies only the smaller
            // viewport width.
            int width1 = frame1.frameWidth;
            int width2 = frame2.frameWidth;
            int width = width1 >= width2 ? width2 : width1;

            int height1 = frame1.viewport.height;
            int height2 = frame2.viewport.height;
            int height = height1 >= height2 ? height2 : height1;

            // Rows outside the squeezed band stay black.
            fillBlack(frame2.pixels,0,frame2.pixels.length);
            int offsetYHalf = height/2;
            // This is the number of rows drawn on each side of the centre. height 480 and alpha
            // 64 give 60, and output row i reads source row 4i. alpha is not clamped here. It is
            // nonzero whenever the loop runs, so the loop never divides by zero.
            int offsetYMax = offsetYHalf*alpha >> 8;

            // These are the start indices of the centre row in each array. Rows above the centre
            // are reached by subtracting whole strides and rows below by adding them.
            int offsetYHalfIndex1 = frame1.frameWidth*offsetYHalf;
            int offsetYHalfIndex2 = offsetYHalf*frame2.frameWidth;
            for(int i=0;i<offsetYMax;i++){
                int offsetY2Value = i*scale/alpha;

                // At i 0 both copies write the centre row to the same place. Each later i writes
                // one row above the centre and one below it.
                System.arraycopy(frame1.pixels,offsetYHalfIndex1-frame1.frameWidth*offsetY2Value,frame2.pixels,offsetYHalfIndex2-frame2.frameWidth*i,width);
                System.arraycopy(frame1.pixels,frame1.frameWidth*offsetY2Value+offsetYHalfIndex1,frame2.pixels,frame2.frameWidth*i+offsetYHalfIndex2,width);
            }

            // The copy covers all frame1.frameHeight rows, so the black bands reach frame1 as
            // well.
            for(int row=0;row<frame1.frameHeight;row++){
                System.arraycopy(frame2.pixels,row*frame2.frameWidth,frame1.pixels,row*frame1.frameWidth,width);
            }
        }else if(frameTimestamp <= getDuration()+getDuration()){
            //第二个视频从中间垂直展开
            int alpha = (int)(scale*(frameTimestamp-getDuration())/getDuration());

            int width1 = frame1.viewport.width;
            int width2 = frame2.viewport.width;
            int width = width1 >= width2 ? width2 : width1;

            int height1 = frame1.viewport.height;
            int height2 = frame2.viewport.height;
            int height = height1 >= height2 ? height2 : height1;

            // In phase two alpha rises from 0 to 256. At alpha 0, offsetYMax is 0, so frame1 stays
            // fully black after this clear.
            fillBlack(frame1.pixels,0,frame1.pixels.length);
            int offsetYHalf = height/2;
            int offsetYMax = offsetYHalf*alpha >> 8;

            int offsetYHalfIndex1 = frame1.frameWidth*offsetYHalf;
            int offsetYHalfIndex2 = offsetYHalf*frame2.frameWidth;
            for(int i=0;i<offsetYMax;i++){
                int offsetY2Value = i*scale/alpha;

                System.arraycopy(frame2.pixels,offsetYHalfIndex2-frame2.frameWidth*offsetY2Value,frame1.pixels,offsetYHalfIndex1-frame1.frameWidth*i,width);
                System.arraycopy(frame2.pixels,frame2.frameWidth*offsetY2Value+offsetYHalfIndex2,frame1.pixels,frame1.frameWidth*i+offsetYHalfIndex1,width);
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
