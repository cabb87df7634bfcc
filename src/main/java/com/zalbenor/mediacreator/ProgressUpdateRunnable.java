package com.zalbenor.mediacreator;

class ProgressUpdateRunnable implements Runnable {

    final FontProgressListener owner;
    final int progress;

    ProgressUpdateRunnable(FontProgressListener owner, int progress){
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Moves the timing handles to the progress value captured at post time.
        owner.activity.timingEditor.updateCurrentPosition(progress);
    }
}
