/*
 * Supplies sound buffers to the players; when readBuffer returns false, the feed threads sleep
 * briefly and retry.
 */
package com.zalbenor.mediacreator.engine;

import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.VideoFrame;

public interface MediaReader {

    MediaParams getStream();

    void seek(long timestamp);

    boolean readBuffer(MediaParams stream, VideoFrame audioBuffer);

    boolean isFinished();
}
