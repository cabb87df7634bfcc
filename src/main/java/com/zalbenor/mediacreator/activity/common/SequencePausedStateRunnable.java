/*
 * Wraps one call to showPausedState on VideoSequencePlayerActivity's surface view layout so it can
 * be posted as a Runnable; it touches no player state.
 */
package com.zalbenor.mediacreator.activity.common;

/**
 * Posted once both the sound and the picture of the sequence have ended: shows the stopped state.
 */
class SequencePausedStateRunnable implements Runnable {
    final VideoSequencePlayerActivity activity;

    SequencePausedStateRunnable(VideoSequencePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getSurfaceViewLayout().showPausedState();
    }
}
