/*
 * Keeps the time given at construction and writes it, formatted by the activity, into timeText
 * when run.
 */
package com.zalbenor.mediacreator;

class PreviewTimeRunnable implements Runnable {

    final PreviewActivity activity;
    final double time;

    PreviewTimeRunnable(PreviewActivity activity, double time){
        this.activity = activity;
        this.time = time;
    }

    @Override
    public void run() {
        activity.timeText.setText(activity.formatTime(time));
    }
}
