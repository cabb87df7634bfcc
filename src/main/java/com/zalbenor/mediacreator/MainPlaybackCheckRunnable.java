package com.zalbenor.mediacreator;

class MainPlaybackCheckRunnable implements Runnable {
    private final MainActivity.ClipInsertRunnable inserter;


    MainPlaybackCheckRunnable(MainActivity.ClipInsertRunnable inserter) {
        this.inserter = inserter;
    }

    @Override
    public void run() {
        if (this.inserter.activity.player.isLoaded()) {
            // A loaded player resumes only when it is working and not playing. An unloaded one
            // starts from position 0. Both paths show the surface.
            if (this.inserter.activity.player.isPlaying() ||
                    !this.inserter.activity.player.isWorking()) {
                return;
            }
            this.inserter.activity.startPlayback();
        } else {
            this.inserter.activity.playbackPosition = 0;
            this.inserter.activity.startPlayback();
        }
        this.inserter.activity.getSurfaceLayout().show();
    }
}
