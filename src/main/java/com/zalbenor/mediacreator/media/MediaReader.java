/*
 * Decodes a media file with Android's MediaExtractor and MediaCodec, one video and one audio
 * track, each opened, read, sought and released on its own. Reads pull synchronously: a call
 * queues compressed samples into the decoder and polls its output until a decoded buffer with data
 * arrives, which is copied into a VideoFrame. Output format changes seen during reads overwrite
 * the shared MediaParams, so size, crop and audio format follow the decoder. Audio can be
 * resampled to a target rate and channel count, and one frame can be captured as a rotated, scaled
 * Bitmap.
 */
package com.zalbenor.mediacreator.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaReader {
    /**
     * Package-private, like videoExtractor, videoInputEnded and feeding, because InputFeedThread
     * reads and writes them.
     */
    MediaCodec videoDecoder = null;
    private MediaCodec audioDecoder = null;
    MediaExtractor videoExtractor = null;
    private MediaExtractor audioExtractor = null;
    private MediaFormat videoFormat = null;
    private MediaFormat audioFormat = null;
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    /**
     * Input ends when the extractor runs dry, output when the decoder hands back its end-of-stream
     * buffer, which can come several frames later; opens and seeks clear both.
     */
    boolean videoInputEnded = false;
    private boolean videoOutputEnded = false;
    private boolean audioInputEnded = false;
    private boolean audioOutputEnded = false;
    private int videoSampleCounter = -1;
    private int audioSampleCounter = -1;
    /**
     * Filled from the track formats on open and overwritten on decoder format changes; getParams
     * hands out this same object.
     */
    private MediaParams params = new MediaParams();
    boolean feeding = false;
    /**
     * Separate locks let an audio read and a video read run on different threads at once, while
     * each still excludes the release of its own decoder.
     */
    private Object audioLock = new Object();
    private Object videoLock = new Object();

    Thread feedThread = new InputFeedThread(this);

    /**
     * Converts 16-bit interleaved PCM by picking the nearest lower source sample, without
     * interpolation, and returns the new byte length. The length is scaled by the rate and channel
     * ratios, then rounded down to whole frames: 4096 bytes of 44100 Hz stereo to 48000 Hz mono
     * gives 4096 × 1.0884 / 2 ≈ 2229, then 2228 bytes, or 1114 samples. With a null format1 only
     * the length is computed.
     */
    private int resampleAudio(VideoFrame format0, int sampleRate0, int channelCount0,
                              int sampleRate, int channelCount, VideoFrame format1) {
        double sampleRateVariant = (double) sampleRate / (double) sampleRate0;
        double length = (double) format0.data.length;

        int length1 = (int) (length * sampleRateVariant * (double) channelCount / (double) channelCount0) / channelCount / 2 * channelCount * 2;
        if (format1 != null) {
            if (format1.data == null || format1.data.length != length1) {
                format1.data = new byte[length1];
            }

            // Counts of sample frames at two bytes per channel: 1024 for the 4096-byte stereo
            // example.
            int pixelCount0 = format0.data.length / channelCount0 / 2;
            int pixelCount1 = format1.data.length / channelCount / 2;

            for (int x1 = 0; x1 < pixelCount1; x1++) {
                // Each output frame takes the source frame at or below x1 divided by the ratio; in
                // the example output frame 100 reads source frame 91.
                int x0 = (int) ((double) x1 / sampleRateVariant);

                for (int xc1 = 0; xc1 < channelCount; xc1++) {
                    // Output channels past the source count wrap around, so mono to stereo copies
                    // the one channel twice and stereo to mono keeps only the first.
                    int start0 = x0 * channelCount0 + xc1 % channelCount0;
                    int start1 = x1 * channelCount + xc1;

                    start0 *= 2;
                    start1 *= 2;

                    // Pairs that would fall past either array end are skipped, leaving those
                    // output bytes as they were.
                    if (start0 + 1 < format0.data.length && start1 + 1 < format1.data.length) {
                        format1.data[start1] = format0.data[start0];
                        format1.data[start1 + 1] = format0.data[start0 + 1];
                    }
                }
            }
        }

        return length1;
    }

    /**
     * Seeks to the closest sync sample, so the frame returned is the first one decoded from there,
     * not one exactly at time; returns null when no frame can be decoded.
     */
    public Bitmap captureFrame(long time, int width, int height, int rotation) {
        this.seek(time);

        VideoFrame vf = new VideoFrame();
        if (this.readVideoFrame(vf)) {
            // The bitmap size comes from the crop rectangle, which the format-change branch of
            // readVideoFrame sets before any frame is returned.
            int width0 = params.getCropRight() - params.getCropLeft();
            int height0 = params.getCropBottom() - params.getCropTop();
            Bitmap bitmap = Bitmap.createBitmap(vf.toPixels(params), width0, height0, Bitmap.Config.ARGB_8888);

            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation, (float) width0 / 2f, (float) height0 / 2f);
                // The rotated bitmap takes the bounds of the turned rectangle, so 90 or 270
                // degrees swaps width and height; that is why the scaling below reads the size
                // back from the bitmap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width0, height0, matrix, true);
            }

            if (width > 0 && height > 0) {
                int width1 = bitmap.getWidth();
                int height1 = bitmap.getHeight();
                double ratio0 = (double) width1 * 1.0 / (double) height1;
                double ratio1 = (double) width * 1.0 / (double) height;
                // Keeps the aspect ratio by matching the requested height when the image is
                // relatively wider than the target and the width otherwise: 1920×1080 asked for
                // 640×640 becomes 1137×640, so one side can exceed the request.
                if (ratio0 > ratio1) {
                    width = width1 * height / height1;
                } else {
                    height = height1 * width / width1;
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            }

            return bitmap;
        }

        return null;
    }

    public void release() {
        this.releaseVideo();
        this.releaseAudio();
    }

    public boolean readAudioFrame(VideoFrame vf) {
        // Checked before taking the lock, so a finished stream returns at once.
        if (audioOutputEnded) {
            return false;
        }

        synchronized (audioLock) {
            if (audioDecoder != null) {
                // Each pass feeds at most one input sample, then polls the output once without
                // waiting; format changes and empty buffers go round again, so the call returns
                // with data or when output ends.
                while (!audioOutputEnded) {
                    if (!audioInputEnded) {
                        // Waits up to 1000 microseconds for a free input buffer; if none is free
                        // this pass only polls the output.
                        int inBufferIndex = audioDecoder.dequeueInputBuffer(1000);
                        if (inBufferIndex >= 0) {
                            ByteBuffer inputBuffer = audioDecoder.getInputBuffer(inBufferIndex);
                            inputBuffer.clear();

                            int chunkSize = audioExtractor.readSampleData(inputBuffer, 0);
                            // A negative chunk size means the track is exhausted; an empty
                            // end-of-stream buffer tells the decoder to drain what it holds.
                            if (chunkSize < 0) {
                                audioDecoder.queueInputBuffer(inBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                audioInputEnded = true;
                            } else {
                                long sampleTime = audioExtractor.getSampleTime();
                                audioDecoder.queueInputBuffer(inBufferIndex, 0, chunkSize, sampleTime, 0);
                                audioExtractor.advance();
                            }
                        }
                    }

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outBufferIndex = audioDecoder.dequeueOutputBuffer(info, 0);
                    if (outBufferIndex >= 0) {
                        // An end-of-stream buffer may still carry data, which is returned now; the
                        // next call then returns false at the top.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            audioOutputEnded = true;
                        }

                        if (info.size != 0) {
                            ByteBuffer outputBuffer = audioDecoder.getOutputBuffer(outBufferIndex);
                            // A fresh array each call, sized to the decoded bytes, so a caller may
                            // keep the previous frame's data.
                            vf.data = new byte[info.size];
                            outputBuffer.get(vf.data);
                            vf.pixelCount = info.size;
                            vf.timestamp = info.presentationTimeUs;
                            outputBuffer.clear();
                            // Released only after copying, since the decoder may reuse the buffer
                            // once it is released.
                            audioDecoder.releaseOutputBuffer(outBufferIndex, false);
                            return true;
                        }
                    } else if (outBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        audioFormat = audioDecoder.getOutputFormat();
                        // The decoder's real output format replaces the values taken from the
                        // track at open; readAudioResampled compares these against the target.
                        params.channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        params.sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                        params.audioEnabled = true;
                        if (audioFormat.containsKey("bit-width")) {
                            // 仅支持 16 位采样
                            if (audioFormat.getInteger("bit-width") != 16) {
                                params.audioEnabled = false;
                            }
                        }
                    }
                }

                return false;
            }

            return false;
        }
    }

    /**
     * Converts the frame to the rate and channel count of target only when they differ from
     * the source. vf.data is replaced whenever the resampled length differs.
     */
    public boolean readAudioResampled(MediaParams target, VideoFrame vf) {
        if (this.readAudioFrame(vf)) {
            // The source rate and channels come from params, which readAudioFrame may just have
            // updated on a format change.
            if (params.channelCount != target.channelCount || params.sampleRate != target.sampleRate) {
                VideoFrame vf0 = new VideoFrame();
                vf0.data = vf.data;
                this.resampleAudio(vf0, params.sampleRate, params.channelCount, target.sampleRate, target.channelCount, vf);
            }

            return true;
        }

        return false;
    }

    public boolean openAudio(String path) {
        try {
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(path);

            // Takes the first track whose mime type starts with audio/ and stops there; a file
            // with none leaves audioDecoder null and returns false below.
            for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
                MediaFormat format = audioExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    audioFormat = format;
                    audioTrackIndex = i;
                    params.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    params.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    params.audioDurationUs = format.getLong(MediaFormat.KEY_DURATION);

                    synchronized (audioLock) {
                        // Built and started under audioLock, so readAudioFrame and releaseAudio,
                        // which take the same lock, wait until the decoder is started.
                        audioDecoder = MediaCodec.createDecoderByType(mime);
                        audioDecoder.configure(format, null, null, 0);
                        audioExtractor.selectTrack(audioTrackIndex);
                        audioDecoder.start();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Also reached after an IOException; the end flags are reset only on success so the first
        // read starts feeding again.
        if (audioDecoder == null) {
            Log.e("MediaReader", "create videoDecode failed");
            return false;
        }

        audioInputEnded = false;
        audioOutputEnded = false;
        audioSampleCounter = 0;
        return true;
    }

    public void releaseAudio() {
        // Stop comes before release, and the field is cleared under the lock so a read that was
        // waiting finds no decoder and returns false.
        synchronized (audioLock) {
            if (audioDecoder != null) {
                audioDecoder.stop();
                audioDecoder.release();
                audioDecoder = null;
            }
        }

        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
    }

    /**
     * Video is repositioned before audio; either side is skipped if that track was never opened.
     */
    public void seek(long time) {
        seekVideo(time);
        seekAudio(time);
    }

    /**
     * Reads one video frame, which fills the size and crop values in params (MainActivity's name).
     */
    public boolean setVideoFrame(VideoFrame vf) {
        return readVideoFrame(vf);
    }

    public boolean readVideoFrame(VideoFrame vf) {
        if (videoOutputEnded) {
            return false;
        }

        // Same pull loop as readAudioFrame; the copied frame is raw decoder output, laid out by
        // params.stride and the crop values set in the format-change branch below.
        synchronized (videoLock) {
            if (videoDecoder != null) {
                while (!videoOutputEnded) {
                    if (!videoInputEnded) {
                        int inBufferIndex = videoDecoder.dequeueInputBuffer(1000);

                        if (inBufferIndex >= 0) {
                            ByteBuffer inputBuffer = videoDecoder.getInputBuffer(inBufferIndex);
                            inputBuffer.clear();

                            int chunkSize = videoExtractor.readSampleData(inputBuffer, 0);
                            if (chunkSize < 0) {
                                videoDecoder.queueInputBuffer(inBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                videoInputEnded = true;
                            } else {
                                long sampleTime = videoExtractor.getSampleTime();
                                videoDecoder.queueInputBuffer(inBufferIndex, 0, chunkSize, sampleTime, 0);
                                videoExtractor.advance();
                            }
                        }
                    }

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outBufferIndex = videoDecoder.dequeueOutputBuffer(info, 0);

                    if (outBufferIndex >= 0) {
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            videoOutputEnded = true;
                        }

                        if (info.size != 0) {
                            vf.timestamp = info.presentationTimeUs;

                            ByteBuffer outputBuffer = videoDecoder.getOutputBuffer(outBufferIndex);
                            vf.data = new byte[info.size];
                            outputBuffer.get(vf.data);
                            outputBuffer.clear();
                            vf.stride = params.colorFormat;
                            videoDecoder.releaseOutputBuffer(outBufferIndex, false);
                            return true;
                        }
                    } else if (outBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        videoFormat = videoDecoder.getOutputFormat();
                        // If a key is missing, the crop falls back to the full frame. Keys read
                        // before the failing one keep their new values. The decoder's crop-right
                        // and crop-bottom are the last column and row inside the crop; cropRight
                        // and cropBottom are kept one past them.
                        try {
                            params.width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                            params.height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                            // Without a stride key, rows are taken as packed at the frame width.
                            params.stride = videoFormat.containsKey(MediaFormat.KEY_STRIDE) ? videoFormat.getInteger(MediaFormat.KEY_STRIDE) : params.width;
                            params.colorFormat = videoFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                            params.cropLeft = videoFormat.getInteger("crop-left");
                            // Example: a 1920×1088 buffer with crop-right 1919 and crop-bottom
                            // 1079 gives cropRight 1920, cropBottom 1080 and a 1920×1080 width and
                            // height.
                            params.cropRight = videoFormat.getInteger("crop-right") + 1;
                            params.cropTop = videoFormat.getInteger("crop-top");
                            params.cropBottom = videoFormat.getInteger("crop-bottom") + 1;

                            // Width and height become the visible size rather than the buffer
                            // size, while stride keeps the buffer row length.
                            params.width = params.cropRight - params.cropLeft;
                            params.height = params.cropBottom - params.cropTop;
                        } catch (Exception e) {
                            params.cropLeft = 0;
                            params.cropRight = params.width;
                            params.cropTop = 0;
                            params.cropBottom = params.height;
                        }
                    }
                }

                return false;
            }

            return false;
        }
    }

    public boolean openVideo(String path) {
        try {
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(path);

            // Takes the first video track; rotation defaults to 0 when the format lacks it.
            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
                MediaFormat format = videoExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    videoFormat = format;
                    params.frameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    params.videoDurationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);

                    if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                        params.rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
                    } else {
                        params.rotation = 0;
                    }

                    videoTrackIndex = i;
                    synchronized (videoLock) {
                        // Built and started under videoLock, so readVideoFrame and releaseVideo
                        // wait until the decoder is ready.
                        videoDecoder = MediaCodec.createDecoderByType(mime);
                        videoDecoder.configure(format, null, null, 0);
                        videoExtractor.selectTrack(videoTrackIndex);
                        videoDecoder.start();
                        break;
                    }
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (videoDecoder == null) {
            Log.e("MediaReader", "create videoDecode failed");
            return false;
        }

        videoInputEnded = false;
        videoOutputEnded = false;
        videoSampleCounter = 0;
        return true;
    }

    public void releaseVideo() {
        synchronized (videoLock) {
            if (videoDecoder != null) {
                videoDecoder.stop();
                videoDecoder.release();
                videoDecoder = null;
            }
        }

        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }
    }

    public void seekVideo(long time) {
        // Flushing drops samples and frames queued before the seek so the next read starts from
        // the new position; the extractor moves to the sync sample closest to time, which can lie
        // on either side of it. Clearing both end flags lets reads continue after the stream had
        // ended.
        if (videoExtractor != null) {
            if (videoDecoder != null) {
                videoDecoder.flush();
            }

            videoExtractor.seekTo(time, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            videoInputEnded = false;
            videoOutputEnded = false;
        }
    }

    public void seekAudio(long time) {
        // Same steps as seekVideo, applied to the audio extractor and decoder.
        if (audioExtractor != null) {
            if (audioDecoder != null) {
                audioDecoder.flush();
            }

            audioExtractor.seekTo(time, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioInputEnded = false;
            audioOutputEnded = false;
        }
    }

    /**
     * Returns the live object, so later format changes show through to anyone holding it.
     */
    public MediaParams getParams() {
        return params;
    }

    /**
     * True from a successful openAudio until releaseAudio.
     */
    public boolean hasAudio() {
        return audioDecoder != null;
    }

    public boolean hasVideo() {
        return videoDecoder != null;
    }
}
