/*
 * Plays one decoded source through a SinglePlayerEngine: the constructor gives the engine a canvas
 * renderer, a threaded audio player, a decoder adapter and this object as its listener. Engine
 * callbacks arrive through the PlaybackListener methods and go on to the listener set by
 * setListener, when there is one. open refills the decoder and prepares the engine, and the first
 * successful prepare creates a seek worker. seekTo posts to that worker, and closePlayer stops the
 * engine and quits the worker. Most other methods hand straight through to the engine or the
 * renderer.
 */
package com.zalbenor.mediacreator.media;

import android.view.SurfaceHolder;

import com.zalbenor.mediacreator.engine.CanvasFrameRenderer;
import com.zalbenor.mediacreator.engine.Decoder;
import com.zalbenor.mediacreator.engine.PlaybackListener;
import com.zalbenor.mediacreator.engine.Player;
import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.engine.SinglePlayerEngine;
import com.zalbenor.mediacreator.engine.TaskQueueThread;
import com.zalbenor.mediacreator.engine.ThreadedPlayer;

public class MediaPlayer implements PlaybackListener {

    public enum WorkType {
        kMsgSeek,
        kMsgSeekDone
    }

    public static class SeekRequest extends TaskQueueThread.WorkPayload {
        public long position = 0;
    }

    private PlaybackListener listener = null;
    private boolean prepared = false;
    SinglePlayerEngine engine = null;
    private Player audioPlayer = new ThreadedPlayer();
    private Renderer renderer = new CanvasFrameRenderer();
    /**
     * The adapter gets this player at construction.
     */
    private Decoder frameSource = new ReaderPlayerAdapter(this);
    private TaskQueueThread worker = null;
    /**
     * seekTo writes each new position into this one object before posting it, so no new request
     * object is made per seek.
     */
    private SeekRequest seekRequest = new SeekRequest();
    private int pendingValue;

    public MediaPlayer() {
        engine = new SinglePlayerEngine();
        engine.setRenderer(renderer);
        engine.setListener(this);
        engine.setPlayer(audioPlayer);
        engine.setDecoder(frameSource);
    }

    @Override
    public void onEnd() {
        // Each callback checks for null because setListener may never have been called or may have
        // been given null.
        if (listener != null) {
            listener.onEnd();
        }
    }

    public void setSpeed(double speed) {
        engine.setSpeed(speed);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.pendingValue = width;
        this.pendingValue = height;
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }

    public void setViewport(int offsetX, int offsetY, int width, int height) {
        renderer.setViewport(offsetX,offsetY,width, height);
    }

    @Override
    public void onPosition(long milliseconds) {
        if (listener != null) {
            listener.onPosition(milliseconds);
        }
    }

    /**
     * Hands the range bounds, seek time and output size to the engine; configureRangeLoop differs
     * only in the throttle flag and in calling startPlayback.
     */
    public void configureRange(long start, long end, long seekTime, int width, int height) throws InterruptedException {
        engine.start(start, end, seekTime, width, height);
    }

    public void configureRangeLoop(long start, long end, long seekTime, int width, int height, boolean throttle) throws InterruptedException {
        engine.startPlayback(start, end, seekTime, width, height, throttle);
    }

    public void setSurface(SurfaceHolder surface) {
        this.engine.setSurfaceHolder(surface);
    }

    public void setDisplay(SurfaceHolder surface) {
        setSurface(surface);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the decoder and refills it from info, then prepares the engine only if that fill
     * succeeds; a failed fill leaves the player not prepared. Returns false when there is no
     * decoder.
     */
    public boolean open(Decoder.FrameInfo info, boolean withAudio, int rotation, SurfaceHolder surface) {
        if (this.frameSource != null) {
            this.frameSource.close();
            this.prepared = false;
            if (this.frameSource.fillFrame(info, withAudio)) {
                // prepare's result alone sets prepared, and the surface goes to the engine
                // whatever that result is.
                this.prepared = this.engine.prepare();
                this.engine.setSurfaceHolder(surface);
            }
            if (this.prepared && this.worker == null) {
                // The seek worker is made by the first prepare that reports success and kept
                // until closePlayer quits it.
                this.worker = new PlayerMessageHandler(this);
            }
            return this.prepared;
        } else {
            return false;
        }
    }

    @Override
    public void onVideoEnd() {
        if (listener != null) {
            listener.onVideoEnd();
        }
    }

    public void setCrop(int left, int top, int width, int height) {
        renderer.setCrop(left, top, width, height);
    }

    @Override
    public void onFrame(long milliseconds) {
        if (listener != null) {
            listener.onFrame(milliseconds);
        }
    }

    @Override
    public void onPreviewEnd() {
        if (listener != null) {
            listener.onPreviewEnd();
        }
    }

    /**
     * Synchronized like closePlayer, so a seek is not posted while the worker is being quit. With
     * no worker (never prepared, or closed) the position is only recorded.
     */
    public synchronized void seekTo(long position) throws InterruptedException {
        this.seekRequest.position = position;
        if (this.worker != null) {
            // The enum's ordinal is the integer message code the worker is given.
            this.worker.post(MediaPlayer.WorkType.kMsgSeek.ordinal(), this.seekRequest, true);
        }
    }

    @Override
    public void onPlaybackEnd() {
        if (listener != null) {
            listener.onPlaybackEnd();
        }
    }

    /**
     * The engine stops first; clearing prepared makes isPrepared report false until the next
     * successful open.
     */
    public synchronized void closePlayer() throws InterruptedException {
        engine.stop();
        prepared = false;
        if(worker != null) {
            worker.quit();
            worker = null;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isLoaded() {
        return isPrepared();
    }

    /**
     * Open (the engine's loop is working), not paused and not at the end.
     */
    public boolean isPlaying() {
        // All three engine states are read one after another, so the answer can be stale if the
        // engine changes state in between.
        return isWorking() && !isPaused() && !isFinished();
    }

    public boolean isPaused() {
        return engine.isPaused();
    }

    public boolean isWorking() {
        return engine.isWorking();
    }

    public boolean isFinished() {
        return engine.isFinished();
    }

    public boolean isCompleted() {
        return isFinished();
    }

    public void pausePlayback() throws InterruptedException {
        engine.pause();
    }

    public void resumePlayback() throws InterruptedException {
        engine.resume();
    }

    public void rewind() throws InterruptedException {
        engine.rewind();
    }

    /**
     * Unlike closePlayer, this leaves prepared set and the seek worker in place.
     */
    public void releasePlayer() throws InterruptedException {
        engine.stop();
    }
}
