/*
 * Holds one frame and turns it into ARGB ints for display. The NV12 methods read data as a luma
 * plane of stride × height bytes followed by interleaved U,V pairs at half resolution. They write
 * one ARGB int per viewport pixel, stepping through the source in 8.8 fixed point, keeping to the
 * crop rectangle from MediaParams, and in three variants rotating by 90, 180 or 270 degrees.
 * scalePixels does the same sampling for frames held as ARGB ints, and toPixels converts the whole
 * crop area. Target pixels whose source falls outside the crop keep whatever value they had.
 */
package com.zalbenor.mediacreator.media;

import android.graphics.Bitmap;

/**
 * One frame, held either as NV12 bytes in data (the decoders' COLOR_FormatYUV420SemiPlanar: U
 * before V in each chroma pair, which the Nv12-named methods read) or as ARGB ints in pixels,
 * with its timestamp.
 */
public class VideoFrame {
    public Bitmap bitmap;
    /**
     * The NV12 bytes read by convertNv12, toPixels and the scaleNv12 methods.
     */
    public byte[] data;
    public long timestamp;
    /**
     * The ARGB ints read by scalePixels, indexed with the stride from MediaParams.
     */
    public int[] pixels;
    public int pixelCount;
    public int width;
    public int height;
    public int stride;

    /**
     * The factors work out to R = Y + 1.402V, G = Y − 0.344U − 0.715V and B = Y + 1.773U, each
     * clamped to 0–255. Mid-grey Y = U = V = 128 gives 0xff808080. Y = 255 with V = 255 gives R =
     * 255 + 127 + 50 = 432, which clamps to 255.
     */
    private int yuvToArgb(int Y, int u, int v) {
        u -= 128;
        v -= 128;
        int R = Y + v + ((103 * v) >> 8);
        int G = Y - ((88 * u) >> 8) - ((183 * v) >> 8);
        int B = Y + u + ((198 * u) >> 8);
        if (R > 255) {
            R = 255;
        } else if (R < 0) {
            R = 0;
        }
        if (G > 255) {
            G = 255;
        } else if (G < 0) {
            G = 0;
        }
        if (B > 255) {
            B = 255;
        } else if (B < 0) {
            B = 0;
        }
        return 0xff000000 | ((R & 0xff) << 16) | ((G & 0xff) << 8)
                | ((B & 0xff) << 0);
    }


    /**
     * Samples the ARGB pixels array over a viewport-sized grid, with no rotation, writing row by
     * row into target.
     */
    public void scalePixels(MediaParams info, int offsetX, int offsetY,
                          int width, int height, int viewportWidth, int viewportHeight, int[] target) {
        // using the Rectangle to crop
        int xScale = width * 256 / viewportWidth;
        // These are 8.8 fixed-point source steps per viewport pixel. Width 1920 into a 960
        // viewport gives 512, so column i reads source column (i × 512) >> 8 = 2i.
        int yScale = height * 256 / viewportHeight;
        int elementPos = 0;
        // using rect's width and height for looping
        int rect_y = 0;
        for (int j = 0; j < viewportHeight; ++j) {
            for (int i = 0; i < viewportWidth; ++i) {
                // The offset and the crop origin are added after scaling; points outside the crop
                // rectangle leave target unchanged.
                int x = (i * xScale >> 8) + offsetX + info.getCropLeft();
                int y = (j * yScale >> 8) + offsetY + info.getCropTop();
                if (x >= info.getCropLeft() && x < info.getCropRight()
                        && y >= info.getCropTop() && y < info.getCropBottom()) {
                    int pos = y * info.getStride() + x;
                    // Source positions past the end of pixels are skipped instead of read.
                    if (pos < pixels.length) {
                        target[rect_y + i] = pixels[pos];
                    }
                }
            }
            // Moves to the next target row, viewportWidth ints further on.
            rect_y += viewportWidth;
        }
    }


    /**
     * Converts the top-left width × height area one pixel at a time. Each 2×2 block of luma shares
     * one U,V pair, found at chroma row j/2 of the area that starts at stride × height. (i/2)*2
     * picks the pair's first byte, U, and V follows it. With i = 5, j = 3 and stride 640, index =
     * 640 + 4 = 644.
     */
    protected void convertNv12(byte[] pixels, MediaParams info, int width, int height, int[] target) {
        /**
         * Y = 0.299 R + 0.587 G + 0.114 B U = 0.565 (B – Y) = -0.147R - 0.289G +
         * 0.436B V = 0.713 (R – Y) = 0.615R - 0.515G - 0.1B R = Y + 1.403V G = Y
         * – 0.344U – 0.714V B = Y + 1.770U
         */
        for (int j = 0; j < height; ++j) {
            for (int i = 0; i < width; ++i) {
                int Y = pixels[j * width + i];
                int index = (j / 2) * info.getStride() + (i / 2) * 2;
                int u = pixels[info.getStride() * info.getHeight() + index];
                int v = pixels[info.getStride() * info.getHeight() + index + 1];
                // Java bytes are signed, so masking brings values back to 0–255: the byte 0xF0
                // becomes 240, not −16.
                Y = Y & 0xff;
                u = u & 0xff;
                v = v & 0xff;
                int color = yuvToArgb(Y, u, v);
                target[j * width + i] = color;
            }
        }
    }


    /**
     * The result holds crop width × crop height ints: a crop of 0–1280 by 0–720 gives 921600.
     */
    public int[] toPixels(MediaParams info) {
        int crop_width = info.getCropRight() - info.getCropLeft();
        int crop_height = info.getCropBottom() - info.getCropTop();
        int[] pixels = new int[crop_width * crop_height];
        convertNv12(data, info, crop_width, crop_height, pixels);
        return pixels;
    }

    /**
     * This method no any rotation.
     */
    public void scaleNv12Normal(MediaParams info, int offsetX, int offsetY,
                                int videoWidth, int videoHeight, int viewportWidth,
                                int viewportHeight, int[] targetPixels) {
        // These are the same 8.8 fixed-point steps as in scalePixels: a 1280-wide video in a
        // 640-wide viewport gives 512, so two source columns per viewport column.
        int xScale = videoWidth * 256 / viewportWidth;
        int yScale = videoHeight * 256 / viewportHeight;
        // Chroma starts after the stride × height luma bytes, and each pair stores U first, so V
        // sits one byte later.
        int offsetU = info.getStride() * info.getHeight();
        int offsetV = info.getStride() * info.getHeight() + 1;
        int dstYIndexBase = 0;
        for (int j = 0; j < viewportHeight; ++j) {
            for (int i = 0; i < viewportWidth; ++i) {
                int x = (i * xScale >> 8) + offsetX + info.getCropLeft();
                int y = (j * yScale >> 8) + offsetY + info.getCropTop();
                if (x >= info.getCropLeft() && x < info.getCropRight()
                        && y >= info.getCropTop() && y < info.getCropBottom()) {
                    int srcYIndex = info.getStride() * y + x;
                    // Row y >> 1 of the chroma area, and x rounded down to even to land on the
                    // pair's U byte: x = 7, y = 5 reads chroma row 2, byte 6.
                    int srcUIndex = (y >> 1) * info.getStride() + (x >> 1 << 1);
                    int dstSrcIndex = dstYIndexBase + i;
                    int R, G, B;
                    int U = (data[offsetU + srcUIndex] & 0xff) - 128;
                    int V = (data[srcUIndex + offsetV] & 0xff) - 128;
                    int Y = data[srcYIndex + 0] & 0xff;
                    // These factors come to R = Y + 1.141V, G = Y − 0.395U − 0.582V and B = Y +
                    // 2.031U, which differ from yuvToArgb's.
                    R = Y + V + ((V * 36) >> 8);
                    G = Y - ((U * 101 + V * 149) >> 8);
                    B = Y + U + ((U * 264) >> 8);
                    if (R > 255) {
                        R = 255;
                    } else if (R < 0) {
                        R = 0;
                    }
                    if (G > 255) {
                        G = 255;
                    } else if (G < 0) {
                        G = 0;
                    }
                    if (B > 255) {
                        B = 255;
                    } else if (B < 0) {
                        B = 0;
                    }
                    // Packs opaque alpha with the clamped channels as 0xAARRGGBB.
                    targetPixels[dstSrcIndex] = 0xff000000
                            | ((R & 0xff) << 16) | ((G & 0xff) << 8)
                            | ((B & 0xff) << 0);

                }
            }
            // Moves to the next target row, viewportWidth ints further on.
            dstYIndexBase += viewportWidth;
        }
    }

    /**
     * This method will rotate the output image by 180 degree.
     */
    public void scaleNv12Rotated180(MediaParams info, int offsetX, int offsetY,
                                    int videoWidth, int videoHeight, int viewportWidth,
                                    int viewportHeight, int[] targetPixels) {
        int xScale = videoWidth * 256 / viewportWidth;
        int yScale = videoHeight * 256 / viewportHeight;
        int offsetU = info.getStride() * info.getHeight();
        int offsetV = info.getStride() * info.getHeight() + 1;
        int dstYIndexBase = 0;
        for (int j = 0; j < viewportHeight; ++j) {
            for (int i = 0; i < viewportWidth; ++i) {
                // Both axes run backwards, so viewport column 0 reads source column videoWidth −
                // 1. With videoWidth 640 and a step of 256, i = 10 reads column 629 before the
                // offsets are added.
                int x = -(i * xScale >> 8) + videoWidth - 1 + offsetX + info.getCropLeft();
                int y = -(j * yScale >> 8) + videoHeight - 1 + offsetY + info.getCropTop();
                if (x >= info.getCropLeft() && x < info.getCropRight()
                        && y >= info.getCropTop() && y < info.getCropBottom()) {
                    int srcYIndex = info.getStride() * y + x;
                    int srcUIndex = (y >> 1) * info.getStride() + (x >> 1 << 1);
                    int dstSrcIndex = dstYIndexBase + i;
                    int R, G, B;
                    int U = (data[offsetU + srcUIndex] & 0xff) - 128;
                    int V = (data[srcUIndex + offsetV] & 0xff) - 128;
                    int Y = data[srcYIndex + 0] & 0xff;
                    R = Y + V + ((V * 36) >> 8);
                    G = Y - ((U * 101 + V * 149) >> 8);
                    B = Y + U + ((U * 264) >> 8);
                    if (R > 255) {
                        R = 255;
                    } else if (R < 0) {
                        R = 0;
                    }
                    if (G > 255) {
                        G = 255;
                    } else if (G < 0) {
                        G = 0;
                    }
                    if (B > 255) {
                        B = 255;
                    } else if (B < 0) {
                        B = 0;
                    }
                    targetPixels[dstSrcIndex] = 0xff000000
                            | ((R & 0xff) << 16) | ((G & 0xff) << 8)
                            | ((B & 0xff) << 0);
                }
            }
            dstYIndexBase += viewportWidth;
        }
    }

    /**
     * This method will rotate the output image 90 degree.
     */
    public void scaleNv12Rotated90(MediaParams info, int offsetX, int offsetY,
                                   int videoWidth, int videoHeight, int viewportWidth,
                                   int viewportHeight, int[] targetPixels) {
        // The steps swap: the source width spans the viewport height and the source height spans
        // the viewport width, as a quarter turn needs.
        int xScale = videoWidth * 256 / viewportHeight;
        int yScale = videoHeight * 256 / viewportWidth;
        int offsetU = info.getStride() * info.getHeight();
        int offsetV = info.getStride() * info.getHeight() + 1;
        int dstYIndexBase = 0;
        for (int j = 0; j < viewportHeight; ++j) {
            for (int i = 0; i < viewportWidth; ++i) {
                // Viewport row j walks source columns from right to left and viewport column i
                // walks source rows downward, so the target's first pixel comes from the source's
                // top-right corner.
                int x = -(j * xScale >> 8) + videoWidth - 1 + offsetX + info.getCropLeft();
                int y = (i * yScale >> 8) + offsetY + info.getCropTop();
                if (x >= info.getCropLeft() && x < info.getCropRight() && y >= info.getCropTop() && y < info.getCropBottom()) {
                    int srcYIndex = info.getStride() * y + x;
                    int srcUIndex = (y >> 1) * info.getStride() + (x >> 1 << 1);
                    int dstSrcIndex = dstYIndexBase + i;
                    int R, G, B;
                    int U = (data[offsetU + srcUIndex] & 0xff) - 128;
                    int V = (data[srcUIndex + offsetV] & 0xff) - 128;
                    int Y = data[srcYIndex + 0] & 0xff;
                    R = Y + V + ((V * 36) >> 8);
                    G = Y - ((U * 101 + V * 149) >> 8);
                    B = Y + U + ((U * 264) >> 8);
                    if (R > 255) {
                        R = 255;
                    } else if (R < 0) {
                        R = 0;
                    }
                    if (G > 255) {
                        G = 255;
                    } else if (G < 0) {
                        G = 0;
                    }
                    if (B > 255) {
                        B = 255;
                    } else if (B < 0) {
                        B = 0;
                    }
                    targetPixels[dstSrcIndex] = 0xff000000
                            | ((R & 0xff) << 16) | ((G & 0xff) << 8)
                            | ((B & 0xff) << 0);
                }
            }
            // Moves to the next target row, viewportWidth ints further on.
            dstYIndexBase += viewportWidth;
        }
    }

    /**
     * This method will rotate the output image 270 degree.
     */
    public void scaleNv12Rotated270(MediaParams info, int offsetX, int offsetY,
                                    int videoWidth, int videoHeight, int viewportWidth,
                                    int viewportHeight, int[] targetPixels) {
        // The steps swap as in the 90-degree case, since the picture is again turned a quarter
        // turn.
        int xScale = videoWidth * 256 / viewportHeight;
        int yScale = videoHeight * 256 / viewportWidth;
        int offsetU = info.getStride() * info.getHeight();
        int offsetV = info.getStride() * info.getHeight() + 1;
        int dstYIndexBase = 0;
        for (int j = 0; j < viewportHeight; ++j) {
            for (int i = 0; i < viewportWidth; ++i) {
                // Viewport row j walks source columns from left to right and viewport column i
                // walks source rows upward, so the target's first pixel comes from the source's
                // bottom-left corner.
                int x = (j * xScale >> 8) + offsetX + info.getCropLeft();
                int y = -(i * yScale >> 8) + videoHeight - 1 + offsetY + info.getCropTop();
                if (x >= info.getCropLeft() && x < info.getCropRight()
                        && y >= info.getCropTop() && y < info.getCropBottom()) {
                    int srcYIndex = info.getStride() * y + x;
                    int srcUIndex = (y >> 1) * info.getStride() + (x >> 1 << 1);
                    int dstSrcIndex = dstYIndexBase + i;
                    int R, G, B;
                    int U = (data[offsetU + srcUIndex] & 0xff) - 128;
                    int V = (data[srcUIndex + offsetV] & 0xff) - 128;
                    int Y = data[srcYIndex + 0] & 0xff;
                    R = Y + V + ((V * 36) >> 8);
                    G = Y - ((U * 101 + V * 149) >> 8);
                    B = Y + U + ((U * 264) >> 8);
                    if (R > 255) {
                        R = 255;
                    } else if (R < 0) {
                        R = 0;
                    }
                    if (G > 255) {
                        G = 255;
                    } else if (G < 0) {
                        G = 0;
                    }
                    if (B > 255) {
                        B = 255;
                    } else if (B < 0) {
                        B = 0;
                    }
                    targetPixels[dstSrcIndex] = 0xff000000
                            | ((R & 0xff) << 16) | ((G & 0xff) << 8)
                            | ((B & 0xff) << 0);
                }
            }
            // Moves to the next target row, viewportWidth ints further on.
            dstYIndexBase += viewportWidth;
        }
    }
}
