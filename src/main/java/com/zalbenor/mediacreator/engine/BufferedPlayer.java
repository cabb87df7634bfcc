/*
 * Feeds sound into a MediaWriter rather than a device. start stores the times and launches a
 * FeedThread, which reads from reader and writes to sink through the fields shared here, so
 * reader, stream and sink must be set first. pause and resume change paused under lock, and the
 * feed thread waits on that lock while paused.
 */
package com.zalbenor.mediacreator.engine;

import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.MediaWriter;

public class BufferedPlayer implements Player {
    MediaReader reader = null;
    boolean started = false;
    Object lock = new Object();
    boolean paused = false;
    /**
     * Volatile so the feed loop sees it without locking; stop only sets it and does not wait for
     * the thread to end.
     */
    volatile boolean stopped = false;
    MediaWriter sink = null;
    MediaParams stream = null;
    private long endTime;
    long seekTime;
    private long duration;

    @Override
    public void start(long endTime, long seekTime, long duration) {
        this.endTime = endTime;
        this.seekTime = seekTime;
        this.duration = duration;
        FeedThread thread = new FeedThread(this);
        thread.start();
    }

    @Override
    public void setReader(MediaReader reader) {
        this.reader = reader;
    }

    @Override
    public void setStream(MediaParams stream) {
        this.stream = stream;
    }

    public void setSink(MediaWriter sink) {
        this.sink = sink;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    @Override
    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notify();
        }
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
