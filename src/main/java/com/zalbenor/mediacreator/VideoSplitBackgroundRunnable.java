package com.zalbenor.mediacreator;

class VideoSplitBackgroundRunnable implements Runnable {
    private final VideoSplitLoadRunnable activity;

    VideoSplitBackgroundRunnable(VideoSplitLoadRunnable activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on the thread started by VideoSplitLoadRunnable, so thumbnail loading stays off the
        // posting thread.
        this.activity.activity.scrollBar.generateThumbnails();
    }
}
