package com.zalbenor.mediacreator.engine;

import com.zalbenor.mediacreator.media.MediaParams;

/**
 * BufferedPlayer and ThreadedPlayer each start a thread on every start call.
 */
public interface Player {
    void start(long endTime, long seekTime, long duration);

    void setReader(MediaReader reader);

    void setStream(MediaParams stream);

    boolean isStarted();

    boolean isPaused();

    void pause();

    void resume();

    void stop();
}
