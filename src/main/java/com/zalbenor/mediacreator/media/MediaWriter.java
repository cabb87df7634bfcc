/*
 * Ties two Track encoders to one MediaMuxer. start builds both encoders; writeVideo and writeAudio
 * push bytes into a Track, whose drain loop hands output to writeSample, and addTrack registers
 * each track when its encoder reports its format. The muxer may start only once both tracks are
 * registered, so earlier samples are copied into pending and flushed by startMuxer. The writer's
 * lock guards the muxer state, while each Track locks itself.
 */
package com.zalbenor.mediacreator.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Encodes raw frames to an .mp4 file: NV12 video (COLOR_FormatYUV420SemiPlanar) through an H.264
 * encoder and 16-bit PCM through an AAC encoder, both written by one MediaMuxer. writeVideo and
 * writeAudio may be called from two threads. Presentation times handed to the muxer only grow:
 * when a track's input time does not (a feed that starts its clock over, as the audio feed does
 * on every start), the track goes on from where it was, one frame (video) or one buffer (audio)
 * later.
 */
public class MediaWriter {
    private static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final long TIMEOUT_US = 10000;

    private MediaMuxer muxer = null;
    private boolean muxerStarted = false;
    private Track video = null;
    private Track audio = null;
    /** Samples encoded before both tracks are known and the muxer can start. */
    private Vector<Sample> pending = new Vector<Sample>();

    public boolean start(String path, MediaParams p) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxerStarted = false;
        pending.clear();

        MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME, p.getWidth(), p.getHeight());
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, p.colorFormat != 0 ? p.colorFormat
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        int frameRate = p.frameRate > 0 ? p.frameRate : 30;
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Bit rate scales with pixels and frame rate: 1280x720 at 30 fps gives 1280*720*30/4 =
        // 6,912,000 bit/s.
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, p.getWidth() * p.getHeight() * frameRate / 4);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // Video gets a fixed frame length of 1000000/frameRate us, e.g. 33,333 at 30 fps, and no
        // byte rate, so its clock advances one frame per write.
        video = new Track(VIDEO_MIME, videoFormat, 1000000L / frameRate, 0);

        MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, p.getSampleRate(), p.getChannelCount());
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        // Audio gets no frame length and the byte rate of 16-bit PCM, e.g. 44,100 Hz stereo gives
        // 176,400 bytes per second, from which buffer lengths and piece times are derived.
        audio = new Track(AUDIO_MIME, audioFormat, 0, p.getSampleRate() * p.getChannelCount() * 2);
        return true;
    }

    /**
     * yuv holds width*height*3/2 bytes; it is copied before this returns.
     */
    public void writeVideo(byte[] yuv, long ptsUs) {
        // The field is read once, so stopAndRelease nulling it between the check and the call
        // cannot cause a NullPointerException; an ended Track then ignores the data.
        Track track = video;
        if (track != null) {
            track.encode(yuv, ptsUs);
        }
    }

    public void writeAudio(byte[] pcm, long ptsUs) {
        Track track = audio;
        if (track != null) {
            track.encode(pcm, ptsUs);
        }
    }

    /**
     * Ends both streams, writes what the encoders still hold and closes the file. Later writes
     * are ignored.
     */
    public void stopAndRelease() {
        Track v = video;
        Track a = audio;
        // Both tracks finish before this writer's lock is taken: encode holds its Track lock while
        // waiting for this lock in writeSample or addTrack, so taking the locks in the other order
        // could deadlock.
        if (v != null) {
            v.finish();
        }
        if (a != null) {
            a.finish();
        }
        synchronized (this) {
            if (muxer != null) {
                // A stream that never produced a sample does not hold back the other one.
                if (!muxerStarted && (v != null && v.index >= 0 || a != null && a.index >= 0)) {
                    startMuxer();
                }
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
                muxer = null;
            }
            muxerStarted = false;
            video = null;
            audio = null;
        }
    }

    private synchronized void addTrack(Track track, MediaFormat format) {
        if (muxer == null) {
            return;
        }
        track.index = muxer.addTrack(format);
        // Only the second track to report its format starts the muxer; the first only gets its
        // index.
        if (video.index >= 0 && audio.index >= 0) {
            startMuxer();
        }
    }

    private void startMuxer() {
        muxer.start();
        muxerStarted = true;
        for (Sample sample : pending) {
            muxer.writeSampleData(sample.track.index, sample.data, sample.info);
        }
        pending.clear();
    }

    private synchronized void writeSample(Track track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (muxer == null) {
            return;
        }
        if (muxerStarted) {
            muxer.writeSampleData(track.index, data, info);
        } else {
            // The codec's output buffer goes back to the encoder right after this returns, so its
            // bytes are copied into a new buffer at offset 0, keeping time and flags.
            ByteBuffer copy = ByteBuffer.allocate(info.size);
            data.position(info.offset);
            data.limit(info.offset + info.size);
            copy.put(data);
            copy.flip();
            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
            pending.add(new Sample(track, copy, copyInfo));
        }
    }

    private static class Sample {
        final Track track;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info;

        Sample(Track track, ByteBuffer data, MediaCodec.BufferInfo info) {
            this.track = track;
            this.data = data;
            this.info = info;
        }
    }

    /**
     * One encoder and its clock. A lock per track lets video and audio encode in parallel.
     */
    private class Track {
        final MediaCodec encoder;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        final long frameUs;
        final int bytesPerSecond;
        /**
         * -1 until the encoder reports its output format and addTrack registers it.
         */
        int index = -1;
        boolean ended = false;
        /**
         * lastIn is the last input time as given (-1 before any input), lastOut the time used for
         * it, lastLength how long that input lasts, and shift what is added to each input since
         * the feed last went back.
         */
        long lastIn = -1;
        long lastOut = -1;
        long lastLength = 0;
        long shift = 0;

        Track(String mime, MediaFormat format, long frameUs, int bytesPerSecond) throws IOException {
            this.frameUs = frameUs;
            this.bytesPerSecond = bytesPerSecond;
            encoder = MediaCodec.createEncoderByType(mime);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        }

        /**
         * Audio larger than an input buffer goes in pieces, each stamped with its own start.
         */
        synchronized void encode(byte[] data, long ptsUs) {
            if (ended) {
                return;
            }
            // Example: audio at 44,100 Hz stereo, lastIn and lastOut 2,000,000 us and a 4,096-byte
            // buffer (lastLength 23,219 us); a new input at 0 sets shift to 2,023,219, stamping it
            // right after the last buffer ends. An equal time counts as going back too.
            if (lastIn >= 0 && ptsUs <= lastIn) {
                shift = lastOut + lastLength - ptsUs;
            }
            lastIn = ptsUs;
            long pts = ptsUs + shift;
            lastOut = pts;
            lastLength = bytesPerSecond > 0 ? data.length * 1000000L / bytesPerSecond : frameUs;

            int offset = 0;
            while (offset < data.length) {
                int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                // With no free input buffer, draining output makes room and the loop tries again,
                // so it keeps waiting until every byte is queued.
                if (inIndex < 0) {
                    drain(false);
                    continue;
                }
                ByteBuffer in = encoder.getInputBuffer(inIndex);
                in.clear();
                int length = Math.min(in.remaining(), data.length - offset);
                in.put(data, offset, length);
                // Each audio piece is stamped by its offset: a second piece starting at byte 8,192
                // of 176,400 bytes/s data starts 46,439 us after pts. Video pieces all keep pts.
                long time = bytesPerSecond > 0 ? pts + offset * 1000000L / bytesPerSecond : pts;
                encoder.queueInputBuffer(inIndex, 0, length, time, 0);
                offset += length;
                drain(false);
            }
        }

        synchronized void finish() {
            if (ended) {
                return;
            }
            ended = true;
            int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                // The end-of-stream marker is an empty buffer stamped with the last output time,
                // or 0 if the track never got input.
                encoder.queueInputBuffer(inIndex, 0, 0, Math.max(lastOut, 0), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
            encoder.stop();
            encoder.release();
        }

        /**
         * Hands every finished sample to the muxer; with endOfStream, waits for the last one.
         */
        private void drain(boolean endOfStream) {
            int idle = 0;
            while (true) {
                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // At the end, waits up to a second for the encoder's last samples.
                    if (!endOfStream || ++idle > 100) {
                        return;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    addTrack(this, encoder.getOutputFormat());
                } else if (outIndex >= 0) {
                    ByteBuffer out = encoder.getOutputBuffer(outIndex);
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    // Codec config buffers are not written as samples; the muxer takes that data
                    // from the output format given to addTrack. Empty buffers are skipped too.
                    if (info.size > 0 && !config) {
                        writeSample(this, out, info);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        }
    }
}
