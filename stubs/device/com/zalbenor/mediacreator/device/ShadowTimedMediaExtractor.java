/*
 * Adds per-sample times, sync flags and seeking to Robolectric's MediaExtractor shadow for
 * FakeVideo tracks, by reading and writing that shadow's private read positions through
 * reflection.
 */
package com.zalbenor.mediacreator.device;

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Device stand-in (tests only): the device's container parser for the videos {@link FakeVideo}
 * makes. Robolectric's ShadowMediaExtractor serves a track's bytes; this adds what a parser knows
 * of its samples: one sample per read (a whole frame or PCM chunk), sample times, sync flags and
 * seekTo. Tracks added to ShadowMediaExtractor by other means keep Robolectric's behaviour (time
 * and flags 0, seekTo does nothing).
 */
@Implements(MediaExtractor.class)
public class ShadowTimedMediaExtractor extends ShadowMediaExtractor {
    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        super.setDataSource(path, headers);
    }

    @Override
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        FakeVideo.Timing timing = FakeVideo.timing(path, selected());
        if (timing == null) {
            return super.readSampleData(buffer, offset);
        }
        ByteBuffer sample = ByteBuffer.allocate(timing.sampleSize);
        int size = super.readSampleData(sample, 0);
        if (size < 0) {
            return size;
        }
        if (size > buffer.capacity() - offset) {
            throw new IllegalArgumentException("buffer too small for a sample of " + size + " bytes");
        }
        sample.flip();
        buffer.clear();
        buffer.position(offset);
        buffer.put(sample);
        buffer.position(offset);
        buffer.limit(offset + size);
        return size;
    }

    @Implementation
    protected long getSampleTime() {
        FakeVideo.Timing timing = FakeVideo.timing(path, selected());
        if (timing == null) {
            return 0;
        }
        int index = sampleIndex(timing);
        return index < 0 ? -1 : timing.timeUs(index);
    }

    @Implementation
    protected int getSampleFlags() {
        FakeVideo.Timing timing = FakeVideo.timing(path, selected());
        if (timing == null) {
            return 0;
        }
        int index = sampleIndex(timing);
        if (index < 0) {
            return -1;
        }
        // Only the sync flag is ever set in this stub, so no other sample flag appears.
        return index % timing.syncInterval == 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // Only the one selected track moves here, whereas MediaExtractor.seekTo repositions every
        // selected track.
        int track = selected();
        FakeVideo.Timing timing = FakeVideo.timing(path, track);
        if (timing == null) {
            return;
        }
        int count = (length(track) + timing.sampleSize - 1) / timing.sampleSize;
        int index = Math.max(0, Math.min(count - 1, timing.indexAt(Math.max(0, timeUs))));
        int previous = index - index % timing.syncInterval;
        int next = previous + timing.syncInterval;
        if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC && index != previous && next < count) {
            index = next;
        } else if (mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC && next < count
                && timing.timeUs(next) - timeUs < timeUs - timing.timeUs(previous)) {
            index = next;
        } else if (mode != 3) { // 3: MediaExtractor.SEEK_TO_CLOSEST (hidden in this SDK)
            index = previous;
        }
        int[] positions = ReflectionHelpers.getField(this, "trackSampleReadPositions");
        int[] lastReads = ReflectionHelpers.getField(this, "trackLastReadSize");
        positions[track] = index * timing.sampleSize;
        lastReads[track] = 0;
    }

    @Resetter
    public static void reset() {
        ShadowMediaExtractor.reset();
        FakeVideo.reset();
    }

    private int selected() {
        return ReflectionHelpers.getField(this, "selectedTrackIndex");
    }

    /** Index of the sample at the read position, -1 past the end. */
    private int sampleIndex(FakeVideo.Timing timing) {
        int track = selected();
        int[] positions = ReflectionHelpers.getField(this, "trackSampleReadPositions");
        return positions[track] >= length(track) ? -1 : positions[track] / timing.sampleSize;
    }

    private int length(int track) {
        List<Object> tracks = ReflectionHelpers.getField(this, "tracks");
        byte[] data = ReflectionHelpers.getField(tracks.get(track), "sampleData");
        return data.length;
    }
}
