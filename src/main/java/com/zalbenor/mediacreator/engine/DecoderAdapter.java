/*
 * Presents a SinglePlayerEngine as a MediaReader. Stream parameters come from the engine's
 * decoder. readBuffer runs the engine's seekWork through processWork and returns true for a
 * positive result and false when interrupted. seek does nothing, and isFinished reports the
 * decoder's hasAudio.
 */
package com.zalbenor.mediacreator.engine;

import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.VideoFrame;

class DecoderAdapter implements MediaReader {

    final SinglePlayerEngine engine;

    DecoderAdapter(SinglePlayerEngine engine) {
        this.engine = engine;
    }

    @Override
    public MediaParams getStream() {
        return engine.decoder.getStream();
    }

    @Override
    public void seek(long timestamp) {

    }

    @Override
    public boolean readBuffer(MediaParams stream, VideoFrame frame) {
        try {
            return engine.processWork(engine.seekWork, stream, frame) > 0;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    public boolean isFinished() {
        return engine.decoder.hasAudio();
    }
}
