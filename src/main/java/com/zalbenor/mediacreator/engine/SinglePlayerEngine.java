package com.zalbenor.mediacreator.engine;

import android.view.SurfaceHolder;
import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.VideoFrame;

/**
 * Message-driven playback engine.
 * Controls decoder, renderer, and playback timing via TaskQueueThread messages.
 */
public class SinglePlayerEngine {

    /**
     * Per-pass decode state. dispatch tells playWork and seekWork apart by reference, so any other
     * instance is rejected.
     */
    public static class WorkData extends TaskQueueThread.WorkPayload {
        public long nextDeadline // base time for frame scheduling (-1 = not set)
                = -1;
        public long seekTarget // pending seek position (-1 = none)
                 = -1;
        public long position // current read position (microseconds)
                 = 0;
        public long startOffset
                 = 0;
        public boolean stopRequested // handle a single frame without scheduling the next one
                 = false;
        public boolean endOfStream // end of stream reached
                 = false;
    }

    /** Message-passing command types for the engine thread loop. */
    public enum WorkType {
        /**
         * Messages carry ordinal(), so reordering or inserting constants changes the codes the
         * loop receives.
         */
        kMsgCodecBuffer // decoder output available -> render
        , kMsgNextBuffer // request next buffer from decoder
        , kMsgPause // pause playback
        , kMsgResume // resume playback
        , kMsgPauseAck // pause acknowledgement
        , kMsgDecodeDone // decoding finished
        , kMsgSeek // seek request
        , kMsgRenderOnce // render current frame once
    }

    /**
     * Speed as a fraction. setSpeed always leaves one side at 1, so 2x is 2/1 and 0.5x is 1/2.
     */
    public static class Rate {
        public int numerator = 1;
        public int denominator = 1;
    }

    private TaskQueueThread messageLoop = null;
    private WorkData playWork = new WorkData();
    WorkData seekWork = new WorkData();

    public Decoder decoder = null;
    private Renderer renderer = null;
    private PlaybackListener listener = null;
    private Player player = null;
    private SurfaceHolder surfaceHolder = null;
    private MediaParams stream = null;
    private Rate speed = new Rate();
    /**
     * resetWork does not clear this, so the every-Nth-frame cadence carries across seeks.
     */
    private int frameCount = 0;
    private boolean throttled = false;
    /**
     * The range is only enforced when endPosition is greater than startPosition; otherwise
     * playback runs to end of stream.
     */
    private long startPosition, endPosition;

    private MediaReader dataSource = new DecoderAdapter(this);

    int dispatch(WorkData event, TaskQueueThread messageLoop) throws InterruptedException {
        if (event == playWork) return processTimed(event, messageLoop);
        if (event == seekWork) return processWithCallback(event, messageLoop);
        throw new RuntimeException("Invalid WorkData");
    }

    /**
     * Drops the frame; callers receive -1 in place of a byte count.
     */
    private int skipFrame(WorkData event, VideoFrame videoFrame) {
        return -1;
    }

    private int convertFrame(WorkData event, VideoFrame videoFrame, MediaParams LPCM, VideoFrame audioBuffer) {
        // The source rate is scaled by speed, so 48000 Hz at 2x is treated as 96000 Hz and
        // squeezed into LPCM.sampleRate, e.g. 44100.
        int sampleRateResample = stream.sampleRate * speed.numerator / speed.denominator;
        if (stream.channelCount != LPCM.channelCount || sampleRateResample != LPCM.sampleRate) {
            // chan: 2, rate:48000 -> chan: 2, rate: 44100
            // chan: 1, rate:48000 -> chan: 1, rate: 44100
            resampleAudio(videoFrame, sampleRateResample, stream.channelCount, LPCM.sampleRate, LPCM.channelCount, audioBuffer);
        } else {
            // Pass-through shares the decoded array rather than copying it.
            audioBuffer.data = videoFrame.data;
        }
        audioBuffer.timestamp = videoFrame.timestamp;
        return audioBuffer.data.length;
    }

    /**
     * Audio counterpart of processWithCallback: converts the frame into audioFrame and never posts
     * a follow-up message.
     */
    final int processWork(WorkData event, MediaParams LPCM, VideoFrame audioFrame) throws InterruptedException {
        VideoFrame videoFrame;
        int result = 0;

        if (!event.endOfStream) {
            videoFrame = new VideoFrame();
            if (event.seekTarget >= 0) {
                decoder.seekAudio(event.seekTarget);
                event.seekTarget = -1;
            }
            boolean hasData = decoder.readAudioFrame(videoFrame);
            if (hasData) {
                // Position only moves forward, so a frame with an earlier timestamp leaves it
                // unchanged.
                if (event.position < videoFrame.timestamp) event.position = videoFrame.timestamp;

                result = convertFrame(event, videoFrame, LPCM, audioFrame);

                if (listener != null) {
                    listener.onFrame(event.position);
                }
                if (event.stopRequested) {
                    return result;
                }
            } else {
                event.endOfStream = true;
            }
        } else result = -1;

        // Only a call that began at the end returns here; the call that first runs out of sound
        // falls through, so onEnd is sent once.
        if (result < 0 && event.endOfStream) {
            return -1;
        }

        // && binds tighter than ||, so the range test applies only when a range is set, while end
        // of stream always finishes.
        if (endPosition > startPosition && event.position > endPosition || event.endOfStream) {
            event.endOfStream = true;
            if (listener != null) {
                listener.onEnd();
            }
            // onPlaybackEnd fires only when seekWork has also ended, or was marked ended by
            // requestCancel or cancelAndStop.
            if (seekWork.endOfStream && listener != null) {
                listener.onPlaybackEnd();
            }
        }
        return result;
    }

    /**
     * Nearest-sample resampling and channel mapping for 16-bit PCM.
     *
     * @param audioBuffer input audio
     * @param srcRate     input sample rate (e.g. 48000)
     * @param srcChannels input channel count (e.g. 2)
     * @param dstRate     output sample rate (e.g. 44100)
     * @param dstChannels output channel count (e.g. 1)
     * @return output length in bytes
     */
    private int resampleAudio(VideoFrame audioBuffer, int srcRate, int srcChannels, int dstRate, int dstChannels, VideoFrame outputBuffer) {
        double ratio = 1.0 * dstRate / srcRate;
        // 19200 bytes of 48 kHz stereo to 44.1 kHz stereo: 19200 * 0.91875 * 2 / 2 = 17640 bytes.
        int outputLength = (int) (audioBuffer.data.length * ratio * dstChannels / srcChannels);
        // Rounds down to whole 16-bit frames, so 8821 bytes of mono becomes 8820.
        outputLength = (outputLength / dstChannels / 2) * dstChannels * 2;    // align to dstChannels(1, 2), 2(16bit)
        // A null output only asks for the size.
        if (outputBuffer == null) return outputLength;
        // The existing array is reused when its size already matches.
        if (outputBuffer.data == null || outputBuffer.data.length != outputLength) {
            outputBuffer.data = new byte[outputLength];
        }
        int srcLength = audioBuffer.data.length / 2 / srcChannels;        // sample data length for 16bit, two bytes
        int dstLength = outputBuffer.data.length / 2 / dstChannels;
        for (int dstIndex = 0; dstIndex < dstLength; dstIndex++) {
            // Truncation picks the earlier sample: dst 10 / 0.91875 = 10.88 maps to src 10.
            int srcIndex = (int) (dstIndex / ratio);
            for (int c = 0; c < dstChannels; c++) {
                // Stereo to mono keeps channel 0 only; mono to stereo copies the one channel into
                // both.
                int srcChannel = c % srcChannels;
                int srcByteIndex = (srcIndex * srcChannels + srcChannel) * 2;        // src byte index
                int dstByteIndex = (dstIndex * dstChannels + c) * 2;        // dst byte index
                // Writes that would run past either buffer are skipped, leaving those output bytes
                // untouched.
                if (srcByteIndex + 1 < audioBuffer.data.length && dstByteIndex + 1 < outputBuffer.data.length) {
                    outputBuffer.data[dstByteIndex] = audioBuffer.data[srcByteIndex];
                    outputBuffer.data[dstByteIndex + 1] = audioBuffer.data[srcByteIndex + 1];
                }
            }
        }
        return outputLength;
    }

    private void resetWork(WorkData event) {
        // -1 makes the next decoded frame re-anchor the playback clock.
        event.nextDeadline = -1;
        event.position = 0;
        event.endOfStream = false;
        event.stopRequested = false;
        event.seekTarget = -1;
        event.startOffset = 0;
    }

    /**
     * Reads and reports one frame without drawing it. It reposts itself only while a range is set
     * and its end has not been passed.
     */
    private int processWithCallback(WorkData event, TaskQueueThread messageLoop) throws InterruptedException {
        VideoFrame videoFrame;
        int result = 0;

        if (!event.endOfStream) {
            videoFrame = new VideoFrame();
            if (event.seekTarget >= 0) {
                decoder.seekAudio(event.seekTarget);
                event.seekTarget = -1;
            }
            boolean hasData = decoder.readAudioFrame(videoFrame);
            if (hasData) {
                if (event.position < videoFrame.timestamp) event.position = videoFrame.timestamp;
                result = skipFrame(event, videoFrame);
                if (listener != null) {
                    listener.onFrame(event.position);
                }
                if (event.stopRequested) {
                    return result;
                }
            } else {
                event.endOfStream = true;
            }
        }

        // Any frame read sets result to -1, so this fires only when nothing was read and the
        // stream has ended.
        if (result == 0 && event.endOfStream) {
            return -1;
        }

        if (endPosition > startPosition && event.position > endPosition || event.endOfStream) {
            event.endOfStream = true;
            if (listener != null) {
                listener.onEnd();
            }
            if (seekWork.endOfStream && listener != null) {
                listener.onPlaybackEnd();
            }
        }

        if (messageLoop != null && endPosition > startPosition && event.position < endPosition) {
            messageLoop.post(WorkType.kMsgCodecBuffer.ordinal(), event, false);
        }
        return result;
    }

    // render codec buffer to surface
    private int renderToSurface(WorkData event, VideoFrame videoFrame) {
        if (renderer != null) {
            renderer.drawBuffer(surfaceHolder, videoFrame, videoFrame.timestamp, stream, false);
        }
        // Returns the byte length of data, else the element count of pixels, else 0.
        if (videoFrame.data != null) return videoFrame.data.length;
        else if (videoFrame.pixels != null) return videoFrame.pixels.length;
        else return 0;
    }

    // decode the next frame, render it on schedule and post the next step when a queue is given
    private int processTimed(WorkData event, TaskQueueThread messageLoop) throws InterruptedException {
        VideoFrame videoFrame;
        int result = 0;
        // With no queue, the frame is drawn regardless of timing, no position is reported and
        // nothing is reposted.
        boolean processOnly = messageLoop == null;

        if (!event.endOfStream) {
            boolean hasData = false;
            videoFrame = new VideoFrame();
            if (event.seekTarget >= 0) {
                // Frames before the target are read and discarded, so the first one kept is at or
                // after it.
                decoder.seekVideo(event.seekTarget);
                // skip frames that lie before the seek target
                do {
                    hasData = decoder.readVideoFrame(videoFrame);
                    if (!hasData || videoFrame.timestamp >= event.seekTarget) break;
                } while (true);
                event.seekTarget = -1;
            } else hasData = decoder.readVideoFrame(videoFrame);
            if (hasData) {
                if (event.position < videoFrame.timestamp) event.position = videoFrame.timestamp;
                // Maps media time to wall time: 2,000,000 us is 1,000,000 us at 2x and 4,000,000
                // us at 0.5x.
                long nextDeadline = event.position * speed.denominator / speed.numerator;
                long waitTime = 0;
                // With no anchor yet, store now minus the scaled time. Later frames wait until
                // anchor + scaled, e.g. anchor 10,000,000 and scaled 40,000 gives 10,040,000.
                if (event.nextDeadline <= 0) {
                    if (listener != null) listener.onSizeChanged(stream.getCropRight() - stream.getCropLeft(), stream.getCropBottom() - stream.getCropTop());
                    event.nextDeadline = currentTimeMicros() - nextDeadline;
                } else waitTime = event.nextDeadline + nextDeadline - currentTimeMicros();

                if (throttled) {
                    // Late frames (waitTime <= 0) are dropped and result stays 0, except when
                    // there is no queue.
                    if (waitTime > 0 || processOnly) {
                        // Above 1x, only every numerator-th frame is drawn, e.g. frames 0, 4, 8 at
                        // 4x.
                        if (speed.numerator > 1 && frameCount % speed.numerator != 0) {
                            result = skipFrame(event, videoFrame);
                        } else {
                            result = renderToSurface(event, videoFrame);
                        }
                    }
                    // Recomputed because drawing took time.
                    waitTime = event.nextDeadline + nextDeadline - currentTimeMicros();
                    // Split into ms and ns: 12,345 us sleeps 12 ms plus 345,000 ns.
                    if (waitTime > 0) Thread.sleep(waitTime / 1000, (int) (waitTime % 1000) * 1000);
                } else {
                    result = renderToSurface(event, videoFrame);
                }

                if (listener != null && !processOnly) {
                    listener.onPosition(event.position);
                }
                frameCount++;
                // Single-frame mode set by seekAndRender returns without reposting.
                if (event.stopRequested) {
                    return result;
                }
            } else {
                event.endOfStream = true;
            }
        } else result = -1;

        // if eof, result has negative value
        if (result < 0 && event.endOfStream) {
            // Only a call that began at the end gets here. The call that first hits the end falls
            // through, so onVideoEnd is sent once.
            return -1;
        }

        // Without a queue, the end is not reported to the listener.
        if (messageLoop != null) {
            if (endPosition > startPosition && event.position > endPosition || event.endOfStream) {
                event.endOfStream = true;
                if (listener != null) {
                    listener.onVideoEnd();
                }
                if (seekWork.endOfStream && listener != null) {
                    listener.onPlaybackEnd();
                }
            } else messageLoop.post(WorkType.kMsgCodecBuffer.ordinal(), event, false);
        }
        return result;
    }

    // ====================== Public API ======================

    /**
     * Sets the playback speed factor.
     *
     * @param value speed multiplier (e.g. {@code 2.0} for double speed, {@code 0.5} for half speed)
     */
    public void setSpeed(double value) {
        // Factors truncate: 1.5 becomes 1/1 and 0.3 becomes 1/3.
        if (value >= 1.0) {
            speed.numerator = (int) value;
            speed.denominator = 1;
        } else {
            speed.numerator = 1;
            speed.denominator = (int) (1.0 / value);
        }
        // The old anchors were set at the previous speed; clearing them re-anchors on the next
        // frame instead of jumping.
        playWork.nextDeadline = -1;
        seekWork.nextDeadline = -1;
    }

    /**
     * Seeks the decoder to the given position and resets the work state.
     *
     * @param position target position in microseconds
     */
    public void seekTo(long position) {
        if (decoder != null) {
            // The playback path seeks the video, and playWork is reset so its clock
            // re-anchors.
            decoder.seekVideo(position);
            resetWork(playWork);
        }
        if (decoder.hasAudio()) {
            if (player.isStarted()) if (!player.isPaused()) player.pause();
            decoder.seekAudio(position);
            // Reset must come before storing the target, since resetWork sets seekTarget to -1.
            resetWork(seekWork);
            seekWork.seekTarget = position;
        }
    }

    /**
     * Sets the start/end playback range.
     *
     * @param startTime start position in microseconds
     * @param endTime   end position in microseconds
     */
    public void setRange(long startTime, long endTime) {
        this.startPosition = startTime;
        this.endPosition = endTime;
    }

    /**
     * Sets the range, seek position and target dimensions and requests a single render, without throttling.
     *
     * @param startTime start position in microseconds
     * @param endTime   end position in microseconds
     * @param seekTime  initial seek position in microseconds
     * @param width     target frame width
     * @param height    target frame height
     * @throws InterruptedException if thread synchronization is interrupted
     */
    public void start(long startTime, long endTime, long seekTime, int width, int height) throws InterruptedException {
        this.startPosition = startTime;
        this.endPosition = endTime;
        // stream comes from prepare(), which must run first.
        this.stream.width = width;
        this.stream.height = height;
        throttled = false;
        if (seekTime > 0) seekTo(seekTime);
        if (messageLoop != null) {
            messageLoop.post(WorkType.kMsgRenderOnce.ordinal(), playWork, false);
        }
        if (decoder.hasAudio()) {
            resetWork(seekWork);
            player.setReader(dataSource);
        }
    }

    public void startPlayback(long startTime, long endTime, long seekTime, int width, int height, boolean throttle) throws InterruptedException {
        this.startPosition = startTime;
        this.endPosition = endTime;
        this.stream.width = width;
        this.stream.height = height;
        throttled = throttle;
        if (seekTime > 0) seekTo(seekTime);
        if (decoder.hasAudio()) {
            player.setReader(dataSource);
            resetWork(seekWork);
            if (player.isPaused()) player.resume();
            else player.start(endTime, seekTime, endTime);
        }
        // Also posts kMsgResume so the video loop continues.
        resume();
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Prepares the engine for decoding and playback.
     * Reads the stream parameters from the decoder and creates the message loop.
     */
    public boolean prepare() {
        stream = decoder.getStream();
        // Kept across calls; a new loop is made only after release() has cleared it.
        if (messageLoop == null) {
            messageLoop = new EngineWorkerThread(this);
        }
        return true;
    }

    /** Returns the audio player instance. */
    public Player getPlayer() {
        return player;
    }

    /**
     * Seeks to the given position and renders a single frame there.
     *
     * @param position target position in microseconds (scaled by the playback speed)
     * @return the position sought, in microseconds of the source
     */
    public long seekAndRender(long position) throws InterruptedException {
        // Playback time is scaled to media time, e.g. 1,000,000 at 2x seeks to 2,000,000.
        position = position * speed.numerator / speed.denominator;
        if (messageLoop != null && decoder != null) {
            resetWork(playWork);
            // Set after resetWork, which clears both fields.
            playWork.seekTarget = position;
            playWork.stopRequested = true;
            decoder.seekVideo(playWork.seekTarget);
            // Runs on the caller's thread with no queue: draws the target frame at once and stops.
            processTimed(playWork, null);
        }
        if (decoder.hasAudio()) {
            if (!player.isPaused()) player.pause();
            resetWork(seekWork);
            seekWork.seekTarget = position;
        }
        return position;
    }

    public void restart(long startTime, long endTime, long seekTime, int width, int height, boolean throttle) throws InterruptedException {
        this.startPosition = startTime;
        this.endPosition = endTime;
        this.stream.width = width;
        this.stream.height = height;
        this.throttled = throttle;
        if (seekTime > 0) seekTo(seekTime);
        if (decoder.hasAudio()) {
            resetWork(seekWork);
            player.setReader(dataSource);
        }
        resume();
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public boolean isRunning() {
        return messageLoop != null;
    }

    /** Returns true while the picture loop is held: paused, on a single frame, or a seek pending. */
    public boolean isPaused() {
        // stopRequested from seekAndRender stays set until playWork is next reset, so this keeps
        // returning true until then.
        return playWork.stopRequested || playWork.seekTarget >= 0;
    }

    /** Returns true if the message loop thread is running. */
    public boolean isWorking() {
        return messageLoop != null ? messageLoop.isRunning() : false;
    }

    public boolean isFinished() {
        if (playWork.endOfStream) {
            return true;
        } else {
            return false;
        }
    }

    public void pause() throws InterruptedException {
        if (messageLoop != null) {
            messageLoop.post(WorkType.kMsgPause.ordinal(), playWork, false);
        }
        if (decoder != null && decoder.hasAudio()) {
            if (!player.isPaused()) player.pause();
        }
    }

    /**
     * Resumes playback by posting a message to the loop and resuming audio.
     */
    public void resume() throws InterruptedException {
        if (messageLoop != null) {
            messageLoop.post(WorkType.kMsgResume.ordinal(), playWork, false);
        }
        if (player.isPaused()) player.resume();
    }

    public void rewind() throws InterruptedException {
        seekTo(startPosition);
        if (decoder != null && decoder.hasAudio()) {
            resetWork(seekWork);
            if (player.isStarted() && player.isPaused()) player.resume();
            else player.start(endPosition, startPosition, endPosition);
        }
        resume();
    }

    public void stop() throws InterruptedException {
        // Decoding stops before the loop is torn down.
        stopDecoding();
        release();
    }

    public void stopDecoding() {
        if (decoder != null && decoder.hasAudio()) {
            if (player != null && player.isStarted()) player.stop();
            decoder.releaseAudio();
        }
    }

    public void release() throws InterruptedException {
        if (messageLoop != null) {
            // Clearing the field afterwards makes later pause, resume and start calls skip
            // posting, and isRunning return false.
            messageLoop.post(WorkType.kMsgDecodeDone.ordinal(), playWork, true);
            messageLoop.quit();
            messageLoop = null;
        }
        if (decoder != null && decoder.hasVideo()) {
            decoder.releaseVideo();
        }
    }

    // ========================================================================
    // ====================== Timing Helpers ==================================
    // ========================================================================

    /** Returns the current time in microseconds. */
    protected long currentTimeMicros() {
        // nanoTime is monotonic, so wall-clock changes don't disturb frame deadlines.
        return System.nanoTime() / 1000;
    }

    public void requestCancel() {
        if (player != null) {
            // Marking seekWork ended makes the next end of playback also call onPlaybackEnd.
            seekWork.endOfStream = true;
        }
    }

    public void cancelAndStop() {
        if (player != null) {
            seekWork.endOfStream = true;
        }
        if (decoder != null) decoder.releaseAudio();
    }

    public void finishDecode() throws InterruptedException {
        if(messageLoop != null) messageLoop.post(WorkType.kMsgDecodeDone.ordinal(), playWork, true);
    }

    public void flushDecoder() {
        if(decoder != null) decoder.releaseVideo();
    }

    public void refreshStream() {
        stream = decoder.getStream();
    }
}
