package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class AudioMergeSurfaceCallback implements SurfaceHolder.Callback {

    final AudioMergeActivity activity;

    AudioMergeSurfaceCallback(AudioMergeActivity paramActivity) {
        this.activity = paramActivity;
    }

    public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3) {
        // The new surface is attached only while playing. Surface creation and destruction are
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
