/*
 * Paints falling drops of one fixed colour over a frame. Each applyToPixels call tops up the
 * spots_ pool to maxSpots_, blends every spot into the pixels with drawRaindrop and then moves it
 * by its velocity. Spots that have fallen below the frame are removed and replaced on the next
 * call. Because the pool persists between calls, frames must be fed in order, and reset empties
 * it.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class VideoFilterPrecipitation implements IVideoFilter {

    public VideoFilterPrecipitation(int maxSpots, double maxOffset, double baseSpeed, double intensity, double dropRadius, int colorRed, int colorGreen, int colorBlue, String name) {
        maxSpots_ = maxSpots;
        maxOffset_ = maxOffset;
        baseSpeed_ = baseSpeed;
        intensity_ = intensity;
        dropRadius_ = dropRadius;
        colorRed_ = colorRed;
        colorGreen_ = colorGreen;
        colorBlue_ = colorBlue;
        name_ = name;
    }

    /**
     * New spots start anywhere across the width and between twice the frame height above the top
     * edge and the edge itself, so they enter over time. Length is a whole number from 0 up to
     * below maxOffset_, drift is in [-0.5, 0.5) and fall speed is in [baseSpeed_, baseSpeed_ + 5)
     * pixels per call.
     */
    private void initSpot(SPOT spot, int width, int height) {
        spot.posX = random_.nextDouble() * width;
        spot.length = (int) (random_.nextDouble() * maxOffset_);
        spot.posY = -random_.nextDouble() * height * 2;
        spot.radius = dropRadius_;
        spot.velocityX = random_.nextDouble() - 0.5;
        spot.velocityY = random_.nextDouble() * 5 + baseSpeed_;
    }

    /**
     * Mixes the drop colour into a box clipped to the frame. The weight is intensity_ at the
     * centre and reaches zero where the distance divided by radius equals length. A length of 0
     * gives an empty box, so nothing is drawn.
     */
    private void drawRaindrop(int[] pixels, int width, int height, int centerX, int centerY, int length, double radius) {
        int x1 = centerX - length;
        int x2 = centerX + length;

        // the drop is stretched vertically by the radius factor
        int y1 = (int) (centerY - length * radius);
        int y2 = (int) (centerY + length * radius);

        x1 = x1 < 0 ? 0 : x1;
        x2 = x2 > width ? width : x2;
        y1 = y1 < 0 ? 0 : y1;
        y2 = y2 > height ? height : y2;

        for (int y = y1; y < y2; y++) {
            for (int x = x1; x < x2; x++) {
                if (x >= 0 && x < width) {
                    int dx = x - centerX;
                    int dy = y - centerY;
                    double s = Math.sqrt((dx * dx + dy * dy) / radius / radius);
                    // With length 4 and radius 1, a pixel 2 away gets sin(2 / 4 * 1.57) ≈ 0.707,
                    // so its weight is about 0.29 * intensity_.
                    double weight = (1.0 - Math.sin(s / length * 1.57)) * intensity_;
                    int index = y * width + x;
                    int c = pixels[index];
                    // This is a linear mix: red 100 under colorRed_ 255 at weight 0.4 becomes 100
                    // * 0.6 + 255 * 0.4 = 162, and Color.rgb then writes the pixel as opaque.
                    int red = (int) (Color.red(c) * (1 - weight) + colorRed_ * weight);
                    int green = (int) (Color.green(c) * (1 - weight) + colorGreen_ * weight);
                    int blue = (int) (Color.blue(c) * (1 - weight) + colorBlue_ * weight);
                    red = red > 255 ? 255 : red;
                    green = green > 255 ? 255 : green;
                    blue = blue > 255 ? 255 : blue;
                    pixels[index] = Color.rgb(red, green, blue);
                }
            }
        }
    }

    @Override
    public String getFilterType() {
        return "precipitation";
    }

    @Override
    public void setMask(Bitmap mask) {

    }

    @Override
    public boolean applyToBitmap(Bitmap bitmap, long currentTime, double progress) {
        // Reads the bitmap into a row-major array whose stride is the width, and writes it back
        // only when applyToPixels returns true, which it does on every path here.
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
        // Negative progress leaves the pixels untouched but still reports success.
        if (progress < 0) {
            return true;
        }

        while (spots_.size() < maxSpots_) {
            SPOT spot = new SPOT();
            initSpot(spot, width, height);
            spots_.add(spot);
            // Negative currentTime acts as a warm-up. After each spot is added, every spot in the
            // pool is stepped -currentTime times, so spots added earlier in this loop advance
            // further. Spots passing the bottom are re-seeded here rather than removed.
            if (currentTime < 0) {
                for (int i = spots_.size() - 1; i >= 0; i--) {
                    SPOT s = spots_.get(i);
                    for (int t = 0; t < -currentTime; t++) {
                        s.posX += s.velocityX;
                        s.posY += s.velocityY;
                        if (s.posY > height + s.length) {
                            initSpot(s, width, height);
                        }
                    }
                }
            }
        }

        // Walks backwards so that remove(i) does not shift spots not yet visited. Each spot is
        // drawn at its current position before it moves.
        for (int i = spots_.size() - 1; i >= 0; i--) {
            SPOT spot = spots_.get(i);
            if (spot.posY > height + spot.length) {
                spots_.remove(i);
            } else {
                drawRaindrop(pixels, width, height, (int) spot.posX, (int) spot.posY, spot.length, spot.radius);
                spot.posX += spot.velocityX;
                spot.posY += spot.velocityY;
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
        spots_.clear();
    }


    int maxSpots_;
    double maxOffset_;
    double baseSpeed_;
    double intensity_;
    double dropRadius_;
    int colorRed_;
    int colorGreen_;
    int colorBlue_;

    ArrayList<SPOT> spots_ = new ArrayList<>();
    /**
     * Seeded from the clock, so drop patterns differ from run to run.
     */
    Random random_ = new Random(System.currentTimeMillis());

    String name_;

    static class SPOT implements Serializable {
        public double posX;
        public double posY;
        public double velocityX;
        public double velocityY;
        public int length;
        public double radius;
    }

}
