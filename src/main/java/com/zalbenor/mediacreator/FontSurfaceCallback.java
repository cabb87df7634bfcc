package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

/**
 * Attaches the font screen's player to the surface on each surfaceChanged, but only once the
 * player is initialized. Creation and destruction do nothing, so a change that comes before
 * initialization is not attached by this callback.
 */
class FontSurfaceCallback implements SurfaceHolder.Callback {

    final VideoFontActivity activity;

    FontSurfaceCallback(VideoFontActivity activity){
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(activity.player.isInitialized()){
            activity.player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
