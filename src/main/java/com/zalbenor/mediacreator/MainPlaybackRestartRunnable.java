/*
 * Runnable that resumes MainActivity's preview after an interruption, deciding from the player's
 * prepared, playing and completed flags whether playback must be started again.
 */
package com.zalbenor.mediacreator;

class MainPlaybackRestartRunnable implements Runnable {
    final MainActivity activity;

    MainPlaybackRestartRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Restart only when the player is not prepared or has finished
        if (this.activity.player.isPrepared()) {
            // A prepared player that is playing, or stopped but not completed, is left alone.
            if ((this.activity.player.isPlaying()) || (!this.activity.player.isCompleted())) {
                return;
            }
            this.activity.startPlayback();
        } else {
            // An unprepared player restarts from 0. A completed one restarts from the stored
            // playbackPosition.
            this.activity.playbackPosition = 0L;
            this.activity.startPlayback();
        }
        // Reached only after startPlayback was called; both cases that leave playback alone return
        // before this line.
        this.activity.getSurfaceLayout().show();
    }
}
