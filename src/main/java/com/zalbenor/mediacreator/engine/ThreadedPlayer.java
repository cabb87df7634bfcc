package com.zalbenor.mediacreator.engine;

import com.zalbenor.mediacreator.media.MediaParams;

/**
 * Player that plays through AudioOutput on its own thread, started by start and joined by stop.
 */
public class ThreadedPlayer implements Player {
    MediaReader reader = null;
    boolean started = false;
    Object lock = new Object();
    private Object stopLock = new Object();
    boolean paused = false;
    private long endTime, seekTime;
    private long duration;
    private AudioOutputThread thread = null;
    MediaParams stream = null;

    @Override
    public void start(long endTime, long seekTime, long duration) {
        this.endTime = endTime;
        this.seekTime = seekTime;
        this.duration = duration;
        thread = new AudioOutputThread(this);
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

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void pause() {
        // Ignored until the output thread has opened the device and set started.
        if (started) {
            synchronized (lock) {
                paused = true;
            }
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
        // The thread asked to stop is the one joined, even if start starts another meanwhile.
        AudioOutputThread stopping = thread;
        synchronized (stopLock) {
            if (stopping != null) stopping.stopRequested = true;
            stopLock.notify();
        }
        // Clears pause and wakes the thread; otherwise it would keep waiting and join would not
        // return.
        synchronized (lock) {
            while (paused) {
                paused = false;
                lock.notify();
            }
        }
        // Blocks the caller until the output thread has closed the device.
        if (stopping != null) try {
            stopping.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
