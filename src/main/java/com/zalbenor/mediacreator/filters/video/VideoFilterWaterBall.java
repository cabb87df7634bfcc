/*
 * Warps the frame under moving round lens patches. Balls join a pool, capped at maxBalls and
 * spaced in time through lastSpawnTime. Each call warps the pixels under every ball with
 * warpCircle and then moves the ball, and balls whose top has passed the bottom edge are removed.
 * The pool and lastSpawnTime persist between calls, so frames must arrive in order.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class VideoFilterWaterBall implements IVideoFilter {

    public VideoFilterWaterBall(String name, int maxBalls, double maxRadius) {
        this.maxBalls = maxBalls;
        this.maxRadius = maxRadius;
        lastSpawnTime = 0;
        name_ = name;
    }

    /**
     * A new ball's centre starts one radius below the top edge, with radius from 0 up to below
     * maxRadius and a fixed strength of 5. Its drift is in [-0.5, 0.5) and its fall speed is in
     * [1.5, 11.5) pixels per call.
     */
    private void initBall(WATER_BALL ball, int width, int height) {
        ball.posX = random.nextDouble() * width;
        ball.radius = random.nextDouble() * maxRadius;
        ball.posY = ball.radius;
        ball.strength = 5.0;
        ball.velocityX = random.nextDouble() - 0.5;
        ball.velocityY = random.nextDouble() * 10 + 1.5;
    }

    /**
     * Each pixel inside the circle takes its colour from a point on its own ray from the centre,
     * so samples are pulled inwards near the centre and outwards near the rim. Results go to
     * pixelsNew first, so every read sees unwarped pixels; only the in-frame part is copied back.
     */
    private void warpCircle(int[] pixels, int width, int height, double centerX, double centerY, double radius, double strength) {
        int y1 = (int) (centerY - radius);
        int y2 = (int) (centerY + radius);

        int x1 = (int) (centerX - radius);
        int x2 = (int) (centerX + radius);

        int[] pixelsNew = new int[(y2 - y1) * (x2 - x1)];

        double x, y;
        double distance;
        double s;
        int newX, newY;

        for (int py = y1; py < y2; py++) {
            if (py >= 0 && py < height) {
                for (int px = x1; px < x2; px++) {
                    if (px >= 0 && px < width) {
                        x = px - centerX;
                        y = py - centerY;

                        distance = Math.sqrt(x * x + y * y);

                        if (distance <= radius) {
                            // With radius 20 and strength 5, a pixel 10 to the right gets s =
                            // 0.157 and sin(s) * 5 ≈ 0.782, so it samples centreX + 7.82,
                            // truncated to 7. At the rim the factor is about 1.55, which reaches
                            // outside the circle.
                            s = (distance / radius * 1.57) / strength;
                            newX = (int) (centerX + x * Math.sin(s) * strength);
                            newY = (int) (centerY + y * Math.sin(s) * strength);

                            // A sample that falls off an edge wraps to the opposite side by one
                            // frame width or height.
                            if (newX < 0) {
                                newX += width;
                            } else if (newX >= width) {
                                newX -= width;
                            }

                            if (newY < 0) {
                                newY += height;
                            } else if (newY >= height) {
                                newY -= height;
                            }

                            pixelsNew[(py - y1) * (x2 - x1) + px - x1] = pixels[newX + newY * width];
                        } else {
                            pixelsNew[(py - y1) * (x2 - x1) + px - x1] = pixels[py * width + px];
                        }
                    }
                }
            }
        }

        for (int py = y1; py < y2; py++) {
            if (py >= 0 && py < height) {
                for (int px = x1; px < x2; px++) {
                    if (px >= 0 && px < width) {
                        pixels[py * width + px] = pixelsNew[(py - y1) * (x2 - x1) + px - x1];
                    }
                }
            }
        }
    }

    @Override
    public String getFilterType() {
        return "water_ball";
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

        // For positive time, at most one ball is added per call, and only while under maxBalls and
        // more than 500000 from lastSpawnTime (either way, as a later clip's time starts again).
        if (currentTime > 0) {
            if (balls.size() < maxBalls && Math.abs(currentTime - lastSpawnTime) > 500000) {
                WATER_BALL ball = new WATER_BALL();
                initBall(ball, width, height);
                balls.add(ball);
                lastSpawnTime = currentTime;
            }
        } else {
            // Zero or negative time simulates -currentTime frames of 33333 each, spawning by the
            // rule above; currentTime 0 lands here and runs no frames. Balls that fall out during
            // this warm-up are re-seeded.
            long frameCount = -currentTime;
            for (int f = 0; f < frameCount; f++) {

                // Starting from lastSpawnTime 0, frame 15 gives 499995, which is not enough, while
                // frame 16 gives 533328. The first warm-up ball therefore appears at frame 16 and
                // each later one 16 frames after the last.
                if (balls.size() < maxBalls && Math.abs(f * 33333L - lastSpawnTime) > 500000) {
                    WATER_BALL ball = new WATER_BALL();
                    initBall(ball, width, height);
                    balls.add(ball);
                    lastSpawnTime = f * 33333L;
                }

                // Warm-up frames only move balls; pixels are not touched until the drawing loop
                // below.
                for (int i = balls.size() - 1; i >= 0; i--) {
                    WATER_BALL ball = balls.get(i);
                    ball.posX += ball.velocityX;
                    ball.posY += ball.velocityY;
                    if (ball.posY > height + ball.radius) {
                        initBall(ball, width, height);
                    }
                }
            }
        }

        // Walks backwards so removals do not skip entries. Each remaining ball is warped at its
        // current position, truncated to whole pixels, before it moves.
        for (int i = balls.size() - 1; i >= 0; i--) {
            WATER_BALL ball = balls.get(i);
            if (ball.posY > height + ball.radius) {
                balls.remove(i);
            } else {
                warpCircle(pixels, width, height, (int) ball.posX, (int) ball.posY, ball.radius, ball.strength);
                ball.posX += ball.velocityX;
                ball.posY += ball.velocityY;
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
        // lastSpawnTime is kept, so after a reset spawning still obeys the spacing rule measured
        // from the last spawn.
        balls.clear();
    }

    private int maxBalls;
    private double maxRadius;
    /**
     * Holds the time of the last spawn: a currentTime value, or f * 33333 after warm-up. It starts
     * at 0.
     */
    private long lastSpawnTime;

    private static class WATER_BALL implements Serializable {
        public double posX;
        public double posY;
        public double velocityX;
        public double velocityY;
        public double radius;
        public double strength;
    }

    private ArrayList<WATER_BALL> balls = new ArrayList<>();
    /**
     * Seeded from the clock, so ball layouts differ from run to run.
     */
    private Random random = new Random(System.currentTimeMillis());

    private String name_;

}
