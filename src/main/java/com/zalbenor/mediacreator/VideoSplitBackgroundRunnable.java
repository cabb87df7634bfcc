/*
 * Generates the split screen's scroll bar thumbnails; VideoSplitLoadRunnable runs this on its own
 * thread.
 */
package com.zalbenor.mediacreator;

class VideoSplitBackgroundRunnable implements Runnable {
    private final VideoSplitLoadRunnable loader;

    VideoSplitBackgroundRunnable(VideoSplitLoadRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        this.loader.activity.scrollBar.generateThumbnails();
    }
}
