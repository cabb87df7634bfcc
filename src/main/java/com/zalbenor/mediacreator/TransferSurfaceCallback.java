package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

/**
 * Attaches the transfer player to the surface on each surfaceChanged, but only once the player is
 * initialized. Creation and destruction do nothing, so a change that comes before initialization
 * is not attached by this callback.
 */
class TransferSurfaceCallback implements SurfaceHolder.Callback{

    final VideoTransferActivity activity;

    TransferSurfaceCallback(VideoTransferActivity activity){
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if(activity.player.isInitialized()){
            activity.player.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
