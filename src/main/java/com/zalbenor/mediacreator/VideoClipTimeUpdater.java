/*
 * Sets the clip editor's time text to a seconds value fixed at construction, formatted by the
 * activity, so a later run still shows that captured time.
 */
package com.zalbenor.mediacreator;

class VideoClipTimeUpdater implements Runnable {
    private final VideoClipActivity activity;
    private final double seconds;

    VideoClipTimeUpdater(VideoClipActivity activity, double seconds) {
        this.activity = activity;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        this.activity.timeText.setText(this.activity.formatTime(this.seconds));
    }
}
