package com.zalbenor.mediacreator.activity.common;

/**
 * Rewinds, then shows the paused state. If the rewind is interrupted, the paused state is still
 * shown.
 */
class SequenceStartRunnable implements Runnable {
    final VideoSequencePlayerActivity activity;

    SequenceStartRunnable(VideoSequencePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.player.rewind();
        } catch (InterruptedException e) {
        }
        activity.getSurfaceViewLayout().showPausedState();
    }
}
