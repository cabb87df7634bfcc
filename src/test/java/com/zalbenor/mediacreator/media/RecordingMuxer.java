package com.zalbenor.mediacreator.media;

import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Test shadow: Robolectric's muxer, also remembering each sample's track, time and size. */
@Implements(MediaMuxer.class)
public class RecordingMuxer extends ShadowMediaMuxer {
    /** {track, ptsUs, size} per written sample, in the order written. */
    public static final List<long[]> samples = new ArrayList<>();

    @Implementation
    protected static void nativeWriteSampleData(long ptr, int track, ByteBuffer buffer, int offset, int size, long ptsUs, int flags) {
        synchronized (samples) {
            samples.add(new long[] {track, ptsUs, size});
        }
        ShadowMediaMuxer.nativeWriteSampleData(ptr, track, buffer, offset, size, ptsUs, flags);
    }

    /** Times of the samples of one track, in the order written. */
    public static List<Long> times(int track) {
        List<Long> times = new ArrayList<>();
        synchronized (samples) {
            for (long[] s : samples) {
                if (s[0] == track) times.add(s[1]);
            }
        }
        return times;
    }
}
