/*
 * Describes one background audio track, a file path with start and end times in microseconds, a
 * volume and a label, and owns the MediaReader that decodes it. prepare opens a fresh reader and
 * release closes it, both synchronized on the object. The reader and the VideoFrame are transient,
 * so a deserialized track has neither until prepare and getSource run again.
 */
package com.zalbenor.mediacreator.helper;

import com.zalbenor.mediacreator.media.MediaReader;
import com.zalbenor.mediacreator.media.VideoFrame;

import java.io.Serializable;
import java.util.Locale;

@SuppressWarnings("unused")
public class AudioInfo implements Serializable {
    private String path;
    private String label; // 标签
    private long startTime;
    private long endTime;
    private double volume; //音量
    private transient MediaReader decoder = null;
    private transient VideoFrame source = null;

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Any earlier reader is released first; the new reader is kept even when openAudio returns
     * false.
     */
    public synchronized boolean prepare() {
        if (null != decoder) {
            decoder.release();
        }
        decoder = new MediaReader();
        return decoder.openAudio(path);
    }

    public synchronized void release() {
        if (null != decoder) {
            decoder.release();
            decoder = null;
        }
        if (null != source) {
            // The frame object is kept for reuse by getSource; only its data is dropped.
            source.data = null;
        }
    }

    public VideoFrame getSource() {
        if (null == source) {
            source = new VideoFrame();
        }
        return source;
    }

    public double getVolume() {
        return volume;
    }

    public MediaReader getDecoder() {
        return decoder;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The track length as minutes and seconds, so 185,000,000 µs gives "03:05".
     */
    public String getDurationString() {
        // Whole seconds; minutes are not capped, so 3700 s shows as "61:40".
        long seconds = (endTime - startTime) / 1000000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
