package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class VideoMainSurfaceCallback implements SurfaceHolder.Callback {

    final VideoMainActivity activity;

    VideoMainSurfaceCallback(VideoMainActivity paramActivity) {
        this.activity = paramActivity;
    }

    public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3) {
        // A new surface is attached only while playing. Surface creation and destruction are
        // ignored.
        if (this.activity.player.isPlaying()) {
            this.activity.player.setDisplay(paramSurfaceHolder);
        }
    }

    public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
    }

    public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
    }
}
