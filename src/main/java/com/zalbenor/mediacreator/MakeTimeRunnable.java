package com.zalbenor.mediacreator;

/**
 * Writes the time as elapsed/total into timeText.
 */
class MakeTimeRunnable implements Runnable {

    final double time;
    final MakeActivity activity;

    MakeTimeRunnable(MakeActivity activity, double time){
        this.activity = activity;
        this.time = time;
    }

    @Override
    public void run() {
        // The total is divided by 1,000,000 before formatting, so 90,000,000 becomes 90.0.
        activity.timeText.setText(activity.formatTime(time)+ "/" +
                        activity.formatTime(
                                activity.clipSequence.getTotalDuration() / 1000000.0));
    }
}
