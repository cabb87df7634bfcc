/*
 * Sets the split screen's time text to a seconds value fixed at construction, formatted by the
 * activity, so a later run still shows that captured time.
 */
package com.zalbenor.mediacreator;

class VideoSplitTimeUpdater implements Runnable {
    private final VideoSplitActivity activity;
    private final double seconds;

    VideoSplitTimeUpdater(VideoSplitActivity activity, double seconds) {
        this.activity = activity;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        this.activity.timeText.setText(this.activity.formatTime(this.seconds));
    }
}
