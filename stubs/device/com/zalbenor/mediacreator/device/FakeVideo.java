/*
 * A video made here exists only in Robolectric's registries under its path, not as a file on disk,
 * and keeps raw NV12 frames and 16-bit PCM as its samples where a device file holds H.264 and AAC.
 */
package com.zalbenor.mediacreator.device;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device stand-in (tests only): stands in for a video file on the device and for the device's
 * media stack (container parser, H.264/AAC codecs, metadata retriever), which Robolectric serves
 * only in part. It makes a video exist for a path from the bytes it is given: raw NV12 frames of
 * one size and frame rate, and optionally a 16-bit PCM track.
 * <ul>
 * <li>the tracks are served by Robolectric's ShadowMediaExtractor.addTrack; their timing (sample
 * times, sync samples, seeking) by {@link ShadowTimedMediaExtractor};</li>
 * <li>pass-through decoders and encoders for {@link #VIDEO_MIME} and {@link #AUDIO_MIME} are
 * registered with ShadowMediaCodec: a "decoded" frame is the NV12 frame as given, the decoder's
 * output format is the track's format;</li>
 * <li>MediaMetadataRetriever gets rotation, size, duration and a frame (converted from the NV12
 * bytes) at each frame time.</li>
 * </ul>
 * Use: {@code new FakeVideo("/sdcard/a.mp4", 64, 36, 10).rotation(90).audio(8000, 1, pcm).install(frames)}
 * in a test whose Robolectric config lists ShadowTimedMediaExtractor (src/test/resources/
 * robolectric.properties does, for every test).
 */
public class FakeVideo {
    public static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final String AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    /** PCM frames (one sample per channel) in one audio sample of the track. */
    public static final int AUDIO_FRAMES_PER_SAMPLE = 1024;

    /** Timing of one track: sample n holds sampleSize bytes and starts at n*unitsPerSample/unitsPerSecond s. */
    static class Timing {
        int sampleSize;
        long unitsPerSample;
        long unitsPerSecond;
        int syncInterval;

        long timeUs(int index) {
            return index * unitsPerSample * 1000000L / unitsPerSecond;
        }

        int indexAt(long timeUs) {
            return (int) (timeUs * unitsPerSecond / (unitsPerSample * 1000000L));
        }
    }

    /** Track timings by path, in the order the tracks were added. */
    static final Map<String, List<Timing>> timings = new HashMap<>();
    private static int codecBufferSize = 0;

    private final String path;
    private final int width;
    private final int height;
    private final int frameRate;
    private int rotation = 0;
    private int keyFrameInterval = 1;
    private int sampleRate;
    private int channelCount;
    private byte[] pcm;

    public FakeVideo(String path, int width, int height, int frameRate) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /** Rotation metadata in degrees (the track's rotation-degrees and the retriever's). */
    public FakeVideo rotation(int degrees) {
        this.rotation = degrees;
        return this;
    }

    /** Every n-th frame is a sync frame (1: every frame, the default). */
    public FakeVideo keyFrameInterval(int n) {
        this.keyFrameInterval = n;
        return this;
    }

    /** A second track of 16-bit little-endian interleaved PCM. */
    public FakeVideo audio(int sampleRate, int channelCount, byte[] pcm) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.pcm = pcm;
        return this;
    }

    /** Frame size in bytes of NV12 (Y plane, then interleaved U,V at half resolution). */
    public static int frameSize(int width, int height) {
        return width * height * 3 / 2;
    }

    /**
     * Makes the video exist: nv12 holds the frames one after another (frameSize bytes each).
     * Returns the duration in microseconds.
     */
    public long install(byte[] nv12) {
        int frameSize = frameSize(width, height);
        int frameCount = nv12.length / frameSize;
        long durationUs = frameCount * 1000000L / frameRate;
        DataSource source = DataSource.toDataSource(path);
        List<Timing> tracks = new ArrayList<>();

        MediaFormat video = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        video.setLong(MediaFormat.KEY_DURATION, durationUs);
        video.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        video.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, frameSize);
        if (rotation != 0) {
            video.setInteger(MediaFormat.KEY_ROTATION, rotation);
        }
        ShadowMediaExtractor.addTrack(source, video, nv12);
        Timing vt = new Timing();
        vt.sampleSize = frameSize;
        vt.unitsPerSample = 1;
        vt.unitsPerSecond = frameRate;
        vt.syncInterval = keyFrameInterval;
        tracks.add(vt);

        int audioSampleSize = 0;
        if (pcm != null) {
            audioSampleSize = AUDIO_FRAMES_PER_SAMPLE * channelCount * 2;
            MediaFormat audio = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, channelCount);
            audio.setLong(MediaFormat.KEY_DURATION, pcm.length / (channelCount * 2) * 1000000L / sampleRate);
            audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioSampleSize);
            ShadowMediaExtractor.addTrack(source, audio, pcm);
            Timing at = new Timing();
            at.sampleSize = audioSampleSize;
            at.unitsPerSample = AUDIO_FRAMES_PER_SAMPLE;
            at.unitsPerSecond = sampleRate;
            at.syncInterval = 1;
            tracks.add(at);
        }
        timings.put(path, tracks);
        installCodecs(Math.max(frameSize, audioSampleSize));

        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        if (pcm != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        for (int i = 0; i < frameCount; i++) {
            ShadowMediaMetadataRetriever.addFrame(path, vt.timeUs(i), toBitmap(nv12, i * frameSize, width, height));
        }
        return durationUs;
    }

    /**
     * Registers pass-through decoders and encoders for VIDEO_MIME and AUDIO_MIME whose buffers
     * hold at least bufferSize bytes (a raw frame or PCM chunk the code feeds them). Sizes only
     * grow within a test; Robolectric clears the codecs between tests.
     */
    public static void installCodecs(int bufferSize) {
        // Buffers are at least 64 KiB and never shrink within a test; a real codec sets its own
        // buffer sizes.
        codecBufferSize = Math.max(Math.max(codecBufferSize, bufferSize), 64 * 1024);
        for (String mime : new String[] {VIDEO_MIME, AUDIO_MIME}) {
            ShadowMediaCodec.addDecoder(mime, passThrough());
            ShadowMediaCodec.addEncoder(mime, passThrough());
        }
    }

    private static ShadowMediaCodec.CodecConfig passThrough() {
        // Output equals input, so a decoded frame is the raw NV12 it was given, and an encoded
        // frame is as large as the raw one, unlike real H.264 or AAC codecs.
        return new ShadowMediaCodec.CodecConfig(codecBufferSize, codecBufferSize, (in, out) -> out.put(in));
    }

    /** An NV12 frame of one colour given as Y, U, V bytes. */
    public static byte[] solidFrame(int width, int height, int y, int u, int v) {
        byte[] frame = new byte[frameSize(width, height)];
        int luma = width * height;
        for (int i = 0; i < luma; i++) {
            frame[i] = (byte) y;
        }
        for (int i = luma; i < frame.length; i += 2) {
            frame[i] = (byte) u;
            frame[i + 1] = (byte) v;
        }
        return frame;
    }

    /** NV12 to ARGB (BT.601, video range), as a device decoder's frame grab gives it. */
    static Bitmap toBitmap(byte[] nv12, int offset, int width, int height) {
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (nv12[offset + j * width + i] & 0xff) - 16;
                int c = offset + width * height + (j / 2) * width + (i / 2) * 2;
                int u = (nv12[c] & 0xff) - 128;
                int v = (nv12[c + 1] & 0xff) - 128;
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : (x > 255 ? 255 : x);
    }

    static Timing timing(String path, int track) {
        List<Timing> tracks = timings.get(path);
        return tracks == null || track < 0 || track >= tracks.size() ? null : tracks.get(track);
    }

    static void reset() {
        timings.clear();
        codecBufferSize = 0;
    }
}
