/*
 * Flips the frame vertically once progress reaches 1 by swapping each row with its mirror row. For
 * progress below 1, negative values included, the pixel array comes back as it was. No state is
 * kept, so reset does nothing.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;

public class VideoFilterUpsideDown implements IVideoFilter {

    private String name_;

    public VideoFilterUpsideDown(String name) {
        name_ = name;
    }

    @Override
    public String getFilterType() {
        return "upside_down";
    }

    @Override
    public void setMask(Bitmap mask) {

    }

    @Override
    public boolean applyToBitmap(Bitmap bitmap, long currentTime, double progress) {
        // Copies the bitmap into a width-strided array, runs applyToPixels and writes the result
        // back when it returns true, as it does on every path here.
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

        if (progress < 1) {
            int newY;
            int[] tmp = new int[width];

            for (int i = 0; i < tmp.length; i++)
                tmp[i] = 0;

            for (int i = 0; i < height; i++) {

                // the input image
                newY = (int) ((i - (i * progress)) / (1.0f - 2 * progress));
            }
        } else {
            // The two row buffers let each pair of rows be swapped using array copies alone.
            int[] buf1 = new int[width];
            int[] buf2 = new int[width];

            // Stopping at height / 2 swaps each pair once: with height 5, rows 0 and 4 and rows 1
            // and 3 trade places, and row 2 stays.
            for (int y = 0; y < height / 2; y++) {
                System.arraycopy(pixels, y * width, buf1, 0, width);
                System.arraycopy(pixels, (height - y - 1) * width, buf2, 0, width);
                System.arraycopy(buf2, 0, pixels, y * width, width);
                System.arraycopy(buf1, 0, pixels, (height - y - 1) * width, width);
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

}
