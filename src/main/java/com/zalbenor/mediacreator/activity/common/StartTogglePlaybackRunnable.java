/*
 * Posted from VideoSequencePlayerActivity.onStart onto the surface view, so toggleAfterStart runs
 * later on the UI thread.
 */
package com.zalbenor.mediacreator.activity.common;

class StartTogglePlaybackRunnable implements Runnable {
    final VideoSequencePlayerActivity activity;

    StartTogglePlaybackRunnable(VideoSequencePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.toggleAfterStart();
    }
}
