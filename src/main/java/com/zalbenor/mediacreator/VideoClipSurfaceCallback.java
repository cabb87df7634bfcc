/*
 * Starts clip playback from position zero when the preview surface appears. On a surface change,
 * it either reattaches a prepared player or starts playback.
 */
package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class VideoClipSurfaceCallback implements SurfaceHolder.Callback {

    final VideoClipActivity activity;

    VideoClipSurfaceCallback(VideoClipActivity activity) {
        this.activity = activity;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.activity.player.isPrepared()) {
            this.activity.player.setDisplay(holder);
        } else {
            // A player that is not yet prepared is started from zero instead of being given the
            // holder.
            this.activity.startPlayback(0L);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        this.activity.startPlayback(0L);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }


}
