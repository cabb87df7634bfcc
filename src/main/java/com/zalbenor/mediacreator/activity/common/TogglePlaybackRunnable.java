/*
 * Runnable that, when run, calls resumePlayback on the VideoPlayerActivity it was built with.
 */
package com.zalbenor.mediacreator.activity.common;

class TogglePlaybackRunnable implements Runnable {
    final VideoPlayerActivity activity;

    TogglePlaybackRunnable(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resumePlayback();
    }
}
