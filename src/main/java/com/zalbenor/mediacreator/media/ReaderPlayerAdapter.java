/*
 * Adapts a MediaReader to the engine's Decoder interface for MediaPlayer, passing each call
 * straight through to the single reader it creates. fillFrame opens the file named by the frame,
 * its audio only on request and only once the video has opened.
 */
package com.zalbenor.mediacreator.media;

import com.zalbenor.mediacreator.engine.Decoder;

/**
 * ReaderPlayerAdapter：将 {@link MediaReader} 包装为 {@link Decoder}，
 * 供 {@link MediaPlayer} 使用。
 *
 * @see Decoder
 * @see MediaReader
 * @see MediaPlayer
 */
class ReaderPlayerAdapter implements Decoder {
    final MediaPlayer player;
    /**
     * Created with the adapter and reused across files; close and releaseVideo free its decoders
     * but keep the reader itself.
     */
    MediaReader reader = null;

    ReaderPlayerAdapter(MediaPlayer player) {
        this.player = player;
        this.reader = new MediaReader();
    }

    @Override
    public MediaParams getStream() {
        // The reader's live params object, updated as reads meet format changes.
        return reader.getParams();
    }

    @Override
    public void seekAudio(long position) {
        reader.seekAudio(position);
    }

    @Override
    public boolean fillFrame(FrameInfo frame, boolean withAudio) {
        // A file without an openable video track returns false without trying audio. openAudio's
        // result is ignored, so true can come back with no audio; hasAudio tells which.
        if (reader.openVideo(frame.getPath())) {
            if (withAudio) {
                // 同时打开同一文件的音频轨道
                reader.openAudio(frame.getPath());
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean readVideoFrame(VideoFrame dst) {
        return reader.readVideoFrame(dst);
    }

    @Override
    public void seekVideo(long position) {
        reader.seekVideo(position);
    }

    @Override
    public boolean hasVideo() {
        return reader.hasVideo();
    }

    @Override
    public boolean readAudioFrame(VideoFrame dst) {
        return reader.readAudioFrame(dst);
    }

    @Override
    public void releaseAudio() {
        reader.releaseAudio();
    }

    @Override
    public void close() {
        // Frees video first, then audio.
        reader.release();
    }

    /**
     * Releases the video decoder and extractor entirely, so hasVideo turns false until fillFrame
     * opens a file again.
     */
    @Override
    public void releaseVideo() {
        reader.releaseVideo();
    }

    @Override
    public boolean hasAudio() {
        return reader.hasAudio();
    }
}
