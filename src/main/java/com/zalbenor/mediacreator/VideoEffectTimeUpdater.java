/*
 * Sets the effect screen's time text to a seconds value fixed at construction, formatted by the
 * activity, so a later run still shows that captured time.
 */
package com.zalbenor.mediacreator;

class VideoEffectTimeUpdater implements Runnable {
    private final VideoEffectActivity activity;
    private final double seconds;

    VideoEffectTimeUpdater(VideoEffectActivity activity, double seconds) {
        this.activity = activity;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        this.activity.timeText.setText(this.activity.formatTime(this.seconds));
    }
}
