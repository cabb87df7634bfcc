/*
 * Attaches the effect screen's surface to the player when its size or format changes, but only
 * while the player is playing; creation and destruction do nothing.
 */
package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class VideoEffectSurfaceCallback implements SurfaceHolder.Callback {
    private final VideoEffectActivity activity;

    VideoEffectSurfaceCallback(VideoEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // While the player is not playing, a changed surface is not handed to it here.
        if (this.activity.player.isPlaying()) {
            this.activity.player.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
