package com.zalbenor.mediacreator.engine;

/**
 * Called from the engine's worker thread or from the seekAndRender caller.
 */
public interface PlaybackListener {
    void onEnd();

    void onSizeChanged(int width, int height);

    void onPosition(long position);

    void onStart2();

    void onFrame(long position);

    void onPause2();

    void onResume2();
}
