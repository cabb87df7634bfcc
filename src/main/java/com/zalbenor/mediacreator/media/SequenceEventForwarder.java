/*
 * Passes playback events from the engine on to the MediaSequencePlayer's listener, each after a
 * null check, and updates the player along the way. Size changes are recorded as the player's
 * display size before forwarding; position changes also redraw the text overlay for that moment on
 * the player's renderer. The forwarder holds no state beyond the player it serves, whose listener,
 * surface holder and video rectangle are read afresh at each event.
 */
package com.zalbenor.mediacreator.media;

import android.graphics.Rect;

import com.zalbenor.mediacreator.engine.PlaybackListener;

class SequenceEventForwarder implements PlaybackListener {
    final MediaSequencePlayer player;

    SequenceEventForwarder(MediaSequencePlayer player) {
        this.player = player;
    }

    @Override
    public void onEnd() {
        if (player.listener != null) {
            player.listener.onEnd();
        }
    }

    @Override
    public void onSizeChanged(int playerWidth, int playerHeight) {
        // Stored before the listener runs, so a listener that reads the player's display size sees
        // the new values.
        player.displayWidth = playerWidth;
        player.displayHeight = playerHeight;

        if (player.listener != null) {
            player.listener.onSizeChanged(playerWidth, playerHeight);
        }
    }

    /**
     * Overlay text is drawn at the size of the video rectangle and placed on it, only once a
     * surface holder is set. A null bitmap clears the previous overlay before the position is
     * forwarded.
     */
    @Override
    public void onPosition(long position) {
        if (player.surfaceHolder != null) {
            VideoFrame overlay = new VideoFrame();
            overlay.timestamp = position;

            // The overlay is sized to the video rectangle, not the display, so text is laid out
            // over the picture area and placed at its top-left corner.
            Rect rc = player.videoRect;
            overlay.width = rc.width();
            overlay.height = rc.height();

            player.fontStore.draw(overlay);
            if (overlay.bitmap != null) {
                player.renderer.setOverlay(rc.left, rc.top, overlay.bitmap);
            } else {
                player.renderer.setOverlay(0, 0, null);
            }
        }

        if (player.listener != null) {
            player.listener.onPosition(position);
        }
    }

    @Override
    public void onVideoEnd() {
        if (player.listener != null) {
            player.listener.onVideoEnd();
        }
    }

    @Override
    public void onFrame(long timestamp) {
        if (player.listener != null) {
            player.listener.onFrame(timestamp);
        }
    }

    @Override
    public void onPreviewEnd() {
        if (player.listener != null) {
            player.listener.onPreviewEnd();
        }
    }

    @Override
    public void onPlaybackEnd() {
        if (player.listener != null) {
            player.listener.onPlaybackEnd();
        }
    }
}
