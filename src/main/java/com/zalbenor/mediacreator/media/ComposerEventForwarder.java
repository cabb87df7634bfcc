/*
 * Relays playback events from the timeline engine to the listener the MediaComposer holds, with a
 * null check on every event so no listener is required. Position events also render the text
 * overlay for that time at the composer's output width and height, and hand it to the composer's
 * renderer before the listener is told, so overlays follow the timeline during export.
 */
package com.zalbenor.mediacreator.media;

import com.zalbenor.mediacreator.engine.PlaybackListener;

class ComposerEventForwarder implements PlaybackListener {
    /**
     * Read on every event rather than cached, so a listener set later through setListener takes
     * effect at once.
     */
    final MediaComposer composer;

    ComposerEventForwarder(MediaComposer composer) {
        this.composer = composer;
    }

    @Override
    public void onEnd() {
        if (composer.listener != null) {
            composer.listener.onEnd();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (composer.listener != null) {
            composer.listener.onSizeChanged(width, height);
        }
    }

    @Override
    public void onPosition(long timestamp) {
        if (composer.params != null) {
            VideoFrame overlay = new VideoFrame();
            overlay.timestamp = timestamp;
            overlay.width = composer.params.width;
            overlay.height = composer.params.height;
            // draw fills overlay.bitmap for this time; a null bitmap means no text, and passing
            // null to setOverlay clears the previous overlay.
            composer.fontStore.draw(overlay);
            if (overlay.bitmap != null) {
                composer.renderer.setOverlay(0, 0, overlay.bitmap);
            } else {
                composer.renderer.setOverlay(0, 0, null);
            }
        }

        if (composer.listener != null) {
            composer.listener.onPosition(timestamp);
        }
    }

    @Override
    public void onVideoEnd() {
        if (composer.listener != null) {
            composer.listener.onVideoEnd();
        }
    }

    @Override
    public void onFrame(long time) {
        if (composer.listener != null) {
            composer.listener.onFrame(time);
        }
    }

    @Override
    public void onPreviewEnd() {
        if (composer.listener != null) {
            composer.listener.onPreviewEnd();
        }
    }

    @Override
    public void onPlaybackEnd() {
        if (composer.listener != null) {
            composer.listener.onPlaybackEnd();
        }
    }
}
