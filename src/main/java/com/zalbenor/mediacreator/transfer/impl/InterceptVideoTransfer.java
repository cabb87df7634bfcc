/*
 * Cross-fades frame1 into frame2 over the first getOffset() of the transition, writing the blend
 * into frame1 within the smaller of the two viewports. getDuration() returns 0. Past getOffset(),
 * or when frame2 or its pixels are null, render changes nothing.
 */
package com.zalbenor.mediacreator.transfer.impl;

import android.graphics.Color;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

public class InterceptVideoTransfer extends BlackPadBuffer implements IVideoTransfer{
    private String name;

    public InterceptVideoTransfer(String name) {
        this.name = name;
    }

    @Override
    public void render(Renderer.RenderFrame frame1, Renderer.RenderFrame frame2, long frameTimestamp){
        if(frame2 == null || frame2.pixels == null){
            return;
        }

        // alpha is frame2's weight and grows from 0 at timestamp 0 to 256 at 2000000. A timestamp
        // of 500000 gives 64.
        if(frameTimestamp <= getOffset()){
            //第二个视频淡入
            int alpha = (int)(256*frameTimestamp/getOffset());

            if(alpha > 256){
                alpha = 256;
            }

            // frame1 keeps the rest of the weight, so the two weights always add up to 256 and
            // each blended channel stays within 0..255.
            int alpha2 = 256-alpha;

            int width1 = frame1.viewport.width;
            int width2 = frame2.viewport.width;
            int width = width1 >= width2 ? width2 : width1;

            int height1 = frame1.viewport.height;
            int height2 = frame2.viewport.height;
            int height = height1 >= height2 ? height2 : height1;

            for(int row=0,line1=0,line2=0; row<height; row++,line1+=frame1.frameWidth,line2+=frame2.frameWidth) {
                for (int col = 0; col < width; col++) {
                    int r1 = Color.red(frame1.pixels[line1 + col]);
                    int g1 = Color.green(frame1.pixels[line1 + col]);
                    int b1 = Color.blue(frame1.pixels[line1 + col]);

                    int r2 = Color.red(frame2.pixels[line2 + col]);
                    int g2 = Color.green(frame2.pixels[line2 + col]);
                    int b2 = Color.blue(frame2.pixels[line2 + col]);

                    // With alpha 64, red 200 in frame1 and red 100 in frame2 give (200*192 +
                    // 100*64) >> 8 = 175.
                    frame1.pixels[line1 + col] = Color.rgb((r1 * alpha2 + r2 * alpha)>>8,(g1 * alpha2 + g2 * alpha)>>8,(b1 * alpha2 + b2 * alpha)>>8);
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
