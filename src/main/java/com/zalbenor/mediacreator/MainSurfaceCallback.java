/*
 * Hands the main preview surface to the player each time its format or size changes; creation and
 * destruction are ignored.
 */
package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class MainSurfaceCallback implements SurfaceHolder.Callback {
    private final MainActivity activity;

    MainSurfaceCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Android calls surfaceChanged at least once after a surface is created, so this also
        // covers the first attach.
        this.activity.player.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
