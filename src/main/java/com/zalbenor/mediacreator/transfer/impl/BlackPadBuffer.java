/*
 * Keeps one 500-entry array of opaque black ARGB pixels, filled on first use, and copies it in
 * chunks into a caller's pixel array. The transitions that extend this class call fillBlack to
 * clear a frame before drawing into it.
 */
package com.zalbenor.mediacreator.transfer.impl;

/**
 * 填充黑色背景帧
 */
public class BlackPadBuffer {
    static int[] scratch = new int[500];

    static int[] blackBuffer = new int[500];

    static boolean blackCheck = false;

    //初始化黑色缓冲区
    private static void checkBlackBuffer() {
        if (!blackCheck){
            blackCheck = true;
            for(int i = 0; i < blackBuffer.length; ++i) {
                blackBuffer[i] = 0xff000000;
            }
        }
    }

    //填充黑色像素
    public static void fillBlack(int[] arr, int start, int count) {
        checkBlackBuffer();
        int pos = start;

        int remaining;
        // Copies at most one buffer length per pass, so a count of 1200 copies 500, then 500, then
        // 200 pixels, and a count of 0 copies nothing.
        for(remaining = count; remaining > 0; remaining -= blackBuffer.length) {
            int length = remaining > blackBuffer.length ? blackBuffer.length : remaining;
            System.arraycopy(blackBuffer, 0, arr, pos, length);
            pos += blackBuffer.length;
        }
    }

}
