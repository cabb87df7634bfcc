package com.zalbenor.mediacreator.engine;

/**
 * Called from the engine's worker thread or from the seekAndRender caller.
 */
public interface PlaybackListener {
    /** The sound has ended. */
    void onEnd();

    void onSizeChanged(int width, int height);

    void onPosition(long position);

    /** The picture has ended (the end of the range or of the stream). */
    void onVideoEnd();

    void onFrame(long position);

    /** TimelineEngine only: a clip started by playClip has played its preview time. */
    void onPreviewEnd();

    /** Follows an end once the sound has ended as well. */
    void onPlaybackEnd();
}
