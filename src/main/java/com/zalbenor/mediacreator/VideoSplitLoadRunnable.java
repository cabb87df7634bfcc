/*
 * Each run starts a new thread for thumbnail generation, so the calling thread is not blocked
 * while thumbnails are built.
 */
package com.zalbenor.mediacreator;

class VideoSplitLoadRunnable implements Runnable {
    /**
     * This is package-visible so the background runnable can reach the activity's scroll bar.
     */
    final VideoSplitActivity activity;

    VideoSplitLoadRunnable(VideoSplitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Thread thread = new Thread(new VideoSplitBackgroundRunnable(this));
        thread.start();
    }
}
