/*
 * When run, invalidates the button held by a VideoEffectActivity.ThumbnailLoader, read from the
 * loader at that moment.
 */
package com.zalbenor.mediacreator;

class InvalidateRunnable implements Runnable {

    final VideoEffectActivity.ThumbnailLoader loader;

    InvalidateRunnable(VideoEffectActivity.ThumbnailLoader loader){
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.button.invalidate();
    }
}
