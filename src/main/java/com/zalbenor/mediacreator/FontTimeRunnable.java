/*
 * Keeps the time passed in at construction and, when run, writes it to timeText as formatted by
 * activity.formatTime.
 */
package com.zalbenor.mediacreator;

class FontTimeRunnable implements Runnable {

    final VideoFontActivity activity;
    final double time;

    FontTimeRunnable(VideoFontActivity activity, double time){
        this.activity = activity;
        this.time = time;
    }

    @Override
    public void run() {
        activity.timeText.setText(activity.formatTime(time));
    }
}
