/*
 * Common type of the transitions that TransferRegistry keeps as single shared instances; render
 * receives the outgoing and incoming frames, while getOffset and getDuration give the timing a
 * timeline plans around.
 */
package com.zalbenor.mediacreator.transfer;

import com.zalbenor.mediacreator.engine.Renderer;

import java.io.Serializable;

/**
 * A transition between two clips. render mixes the incoming frame into the outgoing one at
 * time t (µs). getOffset is the overlap of the two clips, getDuration the length of each phase of
 * a sequential transition. Serializable because ClipInfo carries it through Intents.
 */
public interface IVideoTransfer extends Serializable {
    void render(Renderer.RenderFrame frame1, Renderer.RenderFrame frame2, long frameTimestamp);

    long getDuration();

    long getOffset();

    String getName();
}
