package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class TransferSurfaceCallback implements SurfaceHolder.Callback{

    final VideoTransferActivity activity;

    TransferSurfaceCallback(VideoTransferActivity activity){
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
