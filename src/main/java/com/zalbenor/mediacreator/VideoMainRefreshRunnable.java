/*
 * Requests a redraw of the thumbnail task's button; the button is read from the task when the
 * runnable runs.
 */
package com.zalbenor.mediacreator;

class VideoMainRefreshRunnable implements Runnable {
    private final VideoMainActivity.FilterThumbnailTask refresher;

    VideoMainRefreshRunnable(VideoMainActivity.FilterThumbnailTask refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        this.refresher.button.invalidate();
    }
}
