/*
 * Applies a fixed tone curve to each colour channel. Every call rebuilds three 256-entry lookup
 * tables, then replaces each pixel's red, green and blue with their table entries and writes the
 * pixel as opaque. No state is kept, so reset does nothing.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;
import android.graphics.Color;

public class VideoFilterPunch implements IVideoFilter {

    public VideoFilterPunch(String name) {
        name_ = name;
    }

    @Override
    public String getFilterType() {
        return "punch";
    }

    @Override
    public void setMask(Bitmap mask) {

    }

    @Override
    public boolean applyToBitmap(Bitmap bitmap, long currentTime, double progress) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (applyToPixels(pixels, bitmap.getWidth(), bitmap.getHeight(), currentTime, progress)) {
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean applyToPixels(int[] pixels, int width, int height, long currentTime, double progress) {
        if (progress < 0) {
            return true;
        }

        int[] stepRed = new int[256];
        int[] stepGreen = new int[256];
        int[] stepBlue = new int[256];
        int step;


        // Red and green follow an S curve mirrored about 128: below 128, red is i cubed over 16384
        // and green is i squared over 128. At 128 and above, each is 256 minus the value of the
        // mirrored step. Red maps 64 to 16 and 192 to 240, while green maps 64 to 32 and 192 to
        // 224. Blue is squeezed linearly into 37..164.
        for(int i = 0; i < 256; i++)
        {
            if(i < 128)
                step = i;
            else
                step = 256 - i;

            int stepSquared = step * step;

            stepRed[i] = step * stepSquared / 64 / 256;
            stepGreen[i] = stepSquared / 128;
            stepBlue[i] = i / 2 + 37;

            if(i >= 128)
            {
                stepRed[i] = 256 - stepRed[i];
                stepGreen[i] = 256 - stepGreen[i];
            }
        }

        // the input image
        for (int y = 0; y < height; y++) {
            int idx = y * width;
            for (int x = 0; x < width; x++) {
                int i = idx + x;
                int r = Color.red(pixels[i]);
                int g = Color.green(pixels[i]);
                int b = Color.blue(pixels[i]);

                int newR = stepRed[r];
                int newG = stepGreen[g];
                int newB = stepBlue[b];

                newR = Math.max(0, newR);
                newG = Math.max(0, newG);
                newB = Math.max(0, newB);

                // The highest inputs give 256 in the red and green tables (255 has step 1), so
                // this clamp brings them down to 255.
                newR = Math.min(0xFF, newR);
                newG = Math.min(0xFF, newG);

                newB = Math.min(0xFF, newB);
                pixels[i] = Color.rgb(newR, newG, newB);
            }
        }

        return true;
    }

    @Override
    public String getName() {
        return name_;
    }

    @Override
    public void reset() {

    }


    private String name_;

}
