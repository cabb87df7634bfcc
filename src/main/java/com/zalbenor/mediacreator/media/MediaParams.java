/*
 * Carries stream settings as public fields with a few accessors; getLeft, getRight, getTop and
 * getBottom return the crop edges under shorter names.
 */
package com.zalbenor.mediacreator.media;

/**
 * Plain mutable description of a stream: decoded video size, row stride (bytes), colour format
 * (a MediaCodecInfo.CodecCapabilities constant), crop edges, rotation, audio format and
 * durations in microseconds. Every field starts at zero.
 */
public class MediaParams {
    public int width;
    public int height;
    /**
     * stride can differ from width when decoder rows are padded; it stays zero until something
     * sets it.
     */
    public int stride;
    public int colorFormat;
    public int frameRate;
    public int rotation;
    public int cropLeft;
    public int cropRight;
    public int cropTop;
    public int cropBottom;
    public int sampleRate;
    public int channelCount;
    public long videoDurationUs;
    public long audioDurationUs;
    /**
     * audioEnabled has no accessor and is read only as a field.
     */
    public boolean audioEnabled;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStride() {
        return stride;
    }

    public int getCropLeft() {
        return cropLeft;
    }

    public int getCropRight() {
        return cropRight;
    }

    public int getCropTop() {
        return cropTop;
    }

    public int getCropBottom() {
        return cropBottom;
    }

    public int getLeft() {
        return getCropLeft();
    }

    public int getRight() {
        return getCropRight();
    }

    public int getTop() {
        return getCropTop();
    }

    public int getBottom() {
        return getCropBottom();
    }

    /**
     * Returns the video duration only; audioDurationUs has no getter here.
     */
    public long getDurationUs() {
        return videoDurationUs;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }
}
