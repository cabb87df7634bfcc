package com.zalbenor.mediacreator;

/**
 * Requests a redraw of the loader's button whenever it is run or posted.
 */
class InvalidateRunnable implements Runnable {

    final VideoEffectActivity.ThumbnailLoader activity;

    InvalidateRunnable(VideoEffectActivity.ThumbnailLoader activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.button.invalidate();
    }
}
