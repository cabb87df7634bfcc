package com.zalbenor.mediacreator;

class MainPlaybackCheckRunnable implements Runnable {
    private final MainActivity.ClipInsertRunnable ticker;


    MainPlaybackCheckRunnable(MainActivity.ClipInsertRunnable ticker) {
        this.ticker = ticker;
    }

    @Override
    public void run() {
        if (this.ticker.activity.player.isLoaded()) {
            // A loaded player resumes only when it is working and not playing. An unloaded one
            // starts from position 0. Both paths show the surface.
            if (this.ticker.activity.player.isPlaying() ||
                    !this.ticker.activity.player.isWorking()) {
                return;
            }
            this.ticker.activity.startPlayback();
        } else {
            this.ticker.activity.playbackPosition = 0;
            this.ticker.activity.startPlayback();
        }
        this.ticker.activity.getSurfaceLayout().show();
    }
}
