/*
 * Runnable that sets the main screen's time label to a time fixed at construction, formatted by
 * the activity.
 */
package com.zalbenor.mediacreator;

class MainTimeUpdater implements Runnable {

    final MainActivity activity;
    final double time;

    MainTimeUpdater(MainActivity activity, double time) {
        this.activity = activity;
        this.time = time;
    }

    public void run() {
        this.activity.timeLabel.setText(this.activity.formatTime(this.time));
    }


}
