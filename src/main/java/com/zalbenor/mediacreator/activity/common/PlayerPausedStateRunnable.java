/*
 * Runnable wrapper, so the paused-state change on VideoPlayerActivity's surface layout can be
 * posted to run later or on the UI thread.
 */
package com.zalbenor.mediacreator.activity.common;

/**
 * When run, it shows the paused state on the activity's surface layout.
 */
class PlayerPausedStateRunnable implements Runnable {
    final VideoPlayerActivity activity;

    PlayerPausedStateRunnable(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getSurfaceLayout().showPausedState();
    }
}
