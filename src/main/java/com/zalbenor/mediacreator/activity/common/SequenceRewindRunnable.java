/*
 * Runnable for VideoSequencePlayerActivity that rewinds the sequence player and then updates the
 * surface view layout.
 */
package com.zalbenor.mediacreator.activity.common;

/**
 * Rewinds, then shows the paused state. If the rewind is interrupted, the paused state is still
 * shown.
 */
class SequenceRewindRunnable implements Runnable {
    final VideoSequencePlayerActivity activity;

    SequenceRewindRunnable(VideoSequencePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // rewind declares InterruptedException, so it may block the thread this runs on.
            activity.player.rewind();
        } catch (InterruptedException e) {
        }
        activity.getSurfaceViewLayout().showPausedState();
    }
}
