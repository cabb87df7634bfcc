/*
 * Reattaches the merge player to the preview surface when the surface changes; surface creation
 * and destruction do nothing here.
 */
package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class AudioMergeSurfaceCallback implements SurfaceHolder.Callback {

    final AudioMergeActivity activity;

    AudioMergeSurfaceCallback(AudioMergeActivity activity) {
        this.activity = activity;
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Only a player that is playing gets the new holder; a paused or stopped player is not
        // given it in this callback.
        if (this.activity.player.isPlaying()) {
            this.activity.player.setDisplay(surfaceHolder);
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }


}
