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
        // Passes the progress value captured at post time to the timing editor's pixelToTime.
        owner.activity.timingEditor.pixelToTime(progress);
    }
}
