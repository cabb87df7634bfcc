/*
 * Drives split-screen playback from surface events. A new surface starts playback from 0. A
 * changed surface is attached to a prepared player, and otherwise playback restarts from 0.
 */
package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class VideoSplitSurfaceCallback implements SurfaceHolder.Callback {
    private final VideoSplitActivity activity;

    VideoSplitSurfaceCallback(VideoSplitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.activity.startPlayback(0);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (this.activity.player.isPrepared()) {
            this.activity.player.setDisplay(surfaceHolder);
        } else {
            // An unprepared player gets a fresh start from position 0 instead of a display
            // hand-off.
            this.activity.startPlayback(0);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
