/*
 * Gives the main player the preview surface again when the surface changes; surface creation and
 * destruction do nothing here.
 */
package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class VideoMainSurfaceCallback implements SurfaceHolder.Callback {

    final VideoMainActivity activity;

    VideoMainSurfaceCallback(VideoMainActivity activity) {
        this.activity = activity;
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The new holder is set only while playing; a player that is not playing is not reattached
        // here.
        if (this.activity.player.isPlaying()) {
            this.activity.player.setDisplay(surfaceHolder);
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
