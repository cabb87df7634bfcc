/*
 * Robolectric shadow for MediaMuxer that overrides its native hooks to log each track's MIME type
 * and each written sample, then passes the call on to ShadowMediaMuxer so the output file is still
 * written. The logs are static and shared by every muxer, so a test calls clear first and reads
 * them through track and times after writing.
 */
package com.zalbenor.mediacreator.media;

import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test shadow: Robolectric's muxer, also remembering each sample's track, time and size. */
@Implements(MediaMuxer.class)
public class RecordingMuxer extends ShadowMediaMuxer {
    /** {track, ptsUs, size} per written sample, in the order written. */
    public static final List<long[]> samples = new ArrayList<>();
    /** The bytes of each sample, in the same order. */
    public static final List<byte[]> data = new ArrayList<>();
    /** The MIME type of each track, by index. */
    public static final List<String> mimes = new ArrayList<>();
    /** How many muxers were stopped. */
    public static volatile int stops = 0;

    @Implementation
    protected static int nativeAddTrack(long ptr, String[] keys, Object[] values) {
        // One lock on samples guards all three lists, so a reader never sees a sample without its
        // bytes.
        synchronized (samples) {
            // keys and values are parallel arrays, and the MIME type sits at the index of the
            // "mime" key. List position matches the track index only while a single muxer adds
            // tracks after a clear.
            mimes.add((String) values[Arrays.asList(keys).indexOf("mime")]);
        }
        return ShadowMediaMuxer.nativeAddTrack(ptr, keys, values);
    }

    /** The index of the track whose MIME type starts with prefix ("video/", "audio/"). */
    public static int track(String prefix) {
        synchronized (samples) {
            for (int i = 0; i < mimes.size(); i++) {
                if (mimes.get(i).startsWith(prefix)) return i;
            }
        }
        // -1 when no track matches; times(-1) then gives an empty list.
        return -1;
    }

    @Implementation
    protected static void nativeWriteSampleData(long ptr, int track, ByteBuffer buffer, int offset, int size, long ptsUs, int flags) {
        synchronized (samples) {
            samples.add(new long[] {track, ptsUs, size});
            byte[] bytes = new byte[size];
            // duplicate() reads the bytes without moving the caller's buffer position, which the
            // call to the parent still uses.
            buffer.duplicate().position(offset).get(bytes);
            data.add(bytes);
        }
        ShadowMediaMuxer.nativeWriteSampleData(ptr, track, buffer, offset, size, ptsUs, flags);
    }

    @Implementation
    protected static void nativeStop(long ptr) {
        stops++;
        ShadowMediaMuxer.nativeStop(ptr);
    }

    public static void clear() {
        stops = 0;
        synchronized (samples) {
            samples.clear();
            data.clear();
            mimes.clear();
        }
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
