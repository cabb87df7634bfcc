/*
 * Fades the outgoing frame to black during the first getDuration() of the transition, then fades
 * the incoming frame up from black during the second. Both phases write into frame1's pixel array
 * and only read frame2. Nothing changes past twice the duration, or when frame2 or its pixels are
 * null.
 */
package com.zalbenor.mediacreator.transfer.impl;

import android.graphics.Color;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

/**
 * 淡入淡出转场演示
 */
public class FadeVideoTransfer extends BlackPadBuffer implements IVideoTransfer {
    private String name;

    public FadeVideoTransfer(String name) {
        this.name = name;
    }

    @Override
    public void render(Renderer.RenderFrame frame1, Renderer.RenderFrame frame2, long frameTimestamp){
        if(frame2 == null || frame2.pixels == null){
            return;
        }

        // In the first phase frame1 is darkened in place. alpha falls from 256 at timestamp 0 to
        // 128 at 500000 and to 0 at 1000000.
        if(frameTimestamp <= getDuration()){
            //第一视频淡出
            int alpha = (int)(256*(getDuration()-frameTimestamp)/getDuration());
            int width = frame1.viewport.width;
            int height = frame1.viewport.height;
            // Only the width by height region is touched. Rows advance by frameWidth, so the
            // viewport must fit inside the frame.
            for(int row=0,line=0; row<height; row++,line+=frame1.frameWidth) {
                for (int col = 0; col < width; col++) {
                    int r = Color.red(frame1.pixels[line + col]);
                    int g = Color.green(frame1.pixels[line + col]);
                    int b = Color.blue(frame1.pixels[line + col]);
                    // Each channel is scaled by alpha/256, so red 200 at alpha 128 becomes 100,
                    // and alpha 256 leaves it unchanged. Color.rgb always writes an opaque pixel.
                    frame1.pixels[line + col] = Color.rgb((r * alpha) >> 8, (g * alpha) >> 8, (b * alpha) >> 8);
                }
            }
        }else if(frameTimestamp <= getDuration()+getDuration()){
            //第二个视频淡入
            int alpha = (int)(256*(frameTimestamp-getDuration())/getDuration());
            // In the second phase alpha rises from 0 back to 256, and frame2 scaled by it replaces
            // frame1. The work is clipped to the smaller of the two viewports.
            int width1 = frame1.viewport.width;
            int width2 = frame2.viewport.width;
            int width = width1 >= width2 ? width2 : width1;

            int height1 = frame1.viewport.height;
            int height2 = frame2.viewport.height;
            int height = height1 >= height2 ? height2 : height1;

            for(int row=0,line1=0,line2=0; row<height; row++,line1+=frame1.frameWidth,line2+=frame2.frameWidth) {
                for (int col = 0; col < width; col++) {
                    int r = Color.red(frame2.pixels[line2 + col]);
                    int g = Color.green(frame2.pixels[line2 + col]);
                    int b = Color.blue(frame2.pixels[line2 + col]);
                    frame1.pixels[line1 + col] = Color.rgb((r * alpha) >> 8, (g * alpha) >> 8, (b * alpha) >> 8);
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
