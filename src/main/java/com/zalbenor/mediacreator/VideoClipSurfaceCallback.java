package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class VideoClipSurfaceCallback implements SurfaceHolder.Callback {

    final VideoClipActivity activity;

    VideoClipSurfaceCallback(VideoClipActivity paramActivity) {
        this.activity = paramActivity;
    }

    public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3) {
        // If the player is not prepared, a surface change restarts the preview at 0.
        if (this.activity.player.isPrepared()) {
            this.activity.player.setDisplay(paramSurfaceHolder);
        } else {
            this.activity.startPlayback(0L);
        }
    }

    public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
        // Every surface creation starts the preview at 0.
        this.activity.startPlayback(0L);
    }

    public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
    }


}
