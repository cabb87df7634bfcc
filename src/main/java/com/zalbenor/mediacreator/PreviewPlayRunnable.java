package com.zalbenor.mediacreator;

class PreviewPlayRunnable implements Runnable {

    final PreviewActivity activity;

    PreviewPlayRunnable(PreviewActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // Hides the preview controls when run.
        activity.hideControls();
    }
}
