/*
 * Makes a clip of fixed length from one still picture. Each video frame is the picture, scaled to
 * a third of the output width and centered on black, and the audio is silence at 48000 Hz, 2
 * channels, 2 bytes a sample. configure, which fillFrame also reaches, sets the picture, size and
 * length and resets both clocks. readVideoFrame and readAudioFrame then advance separate
 * microsecond clocks until each reaches the length. Seeks move a clock only to positions before
 * the end.
 */
package com.zalbenor.mediacreator.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalbenor.mediacreator.engine.Decoder;

public class BitmapFrameSource implements Decoder {
    private Bitmap sourceBitmap = null;
    private Bitmap targetBitmap = null;
    private int width;
    private int height;
    private long sampleCount;
    private long duration;
    private long renderedTime;
    private long decodedTime ;
    private MediaParams audioParams = new MediaParams();

    @Override
    public MediaParams getStream() {
        return audioParams;
    }

    @Override
    public void seekAudio(long position) {
        if(position < duration){
            decodedTime = position;
            // Converts the position to a byte count at 48000 × 2 × 2 = 192000 bytes per second, so
            // 500000 µs gives 96000; readAudioFrame keeps counting from there. A position at or
            // past duration changes neither clock.
            sampleCount = (long) ((double) position * (audioParams.getSampleRate() * audioParams.getChannelCount() * 2) / 1000000.0);
        }
    }

    public boolean configure(FrameInfo mi) {
        sourceBitmap = mi.getThumbnail();
        width = mi.getWidth();
        height = mi.getHeight();
        duration = mi.getTimestamp();
        // One target bitmap serves the whole clip, because each video frame redraws it in full.
        targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The picture's aspect is kept: for a 1080-wide output and a 400×300 thumbnail, w = 360
        // and h = 360 × 300 / 400 = 270.
        int w = width / 3;
        int h = w * sourceBitmap.getHeight() / sourceBitmap.getWidth();
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, w, h, false);
        audioParams.width = width;
        audioParams.height = height;
        // Stride equals width because these frames are ARGB ints, one per pixel.
        audioParams.stride = width;
        audioParams.colorFormat = -1;
        audioParams.cropLeft = 0;
        audioParams.cropRight = width;
        audioParams.cropTop = 0;
        audioParams.cropBottom = height;
        audioParams.sampleRate = 48000;
        audioParams.channelCount = 2;
        audioParams.audioDurationUs = mi.getTimestamp();
        renderedTime = 0;
        decodedTime = 0;
        sampleCount = 0;
        return true;
    }

    @Override
    public boolean fillFrame(FrameInfo info, boolean withAudio) {
        // Every fill reconfigures from scratch and resets both clocks; withAudio is not read.
        return configure(info);
    }

    @Override
    public boolean hasAudio() {
        return true;
    }

    @Override
    public boolean readVideoFrame(VideoFrame frame) {
        if (renderedTime < duration) {
            Canvas canvas = new Canvas(targetBitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            // Painting black first covers the area the centered picture leaves bare.
            canvas.drawRect(0, 0, width, height, paint);
            canvas.drawBitmap(sourceBitmap, (width - sourceBitmap.getWidth()) / 2, (height - sourceBitmap.getHeight()) / 2, paint);
            // The clock advances before the frame is stamped, so the first frame carries 33333 µs
            // (about 30 frames a second), and frames stop once the clock reaches duration.
            renderedTime += 33333L;
            // A new array is made for each frame, so a frame read earlier keeps its own pixels.
            frame.pixels = new int[targetBitmap.getWidth() * targetBitmap.getHeight()];
            frame.timestamp = renderedTime;
            targetBitmap.getPixels(frame.pixels, 0, targetBitmap.getWidth(), 0, 0, targetBitmap.getWidth(),
                    targetBitmap.getHeight());
            return true;
        }
        return false;
    }

    /**
     * Rewinds only the video clock; the audio clock is reset by releaseAudio.
     */
    @Override
    public void releaseVideo() {
        renderedTime = 0;
    }

    @Override
    public void seekVideo(long position) {
        if(position < duration) {
            renderedTime = position;
        }
    }

    @Override
    public void close() {

    }

    @Override
    public boolean hasVideo() {
        return true;
    }

    @Override
    public boolean readAudioFrame(VideoFrame frame) {
        // Each call yields 2048 zero bytes, stamped decodedTime. decodedTime then comes from the
        // bytes counted up to this buffer's end at 192000 bytes per second; after 2048 bytes it
        // is about 10666 µs.
        if (decodedTime < duration) {
            frame.data = new byte[2 * 1024];
            frame.timestamp = decodedTime;
            sampleCount += frame.data.length;
            decodedTime = (long) ((double) sampleCount * 1000000.0 / (double) (audioParams.getSampleRate() * audioParams.getChannelCount() * 2));
            return true;
        }
        return false;
    }

    @Override
    public void releaseAudio() {
        decodedTime = 0;
        sampleCount = 0;
    }
}
