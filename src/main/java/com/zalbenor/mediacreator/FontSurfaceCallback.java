package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class FontSurfaceCallback implements SurfaceHolder.Callback {

    final VideoFontActivity activity;

    FontSurfaceCallback(VideoFontActivity activity){
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        // Rebinds the display only once the player is initialized. Surface creation and
        // destruction are ignored.
        if(activity.player.isInitialized()){
            activity.player.setDisplay(arg0);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

    }
}
