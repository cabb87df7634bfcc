/*
 * Runnable form of PreviewActivity.hideControls, so the hide can be posted or scheduled on a
 * handler.
 */
package com.zalbenor.mediacreator;

class PreviewAutoHideRunnable implements Runnable {

    final PreviewActivity activity;

    PreviewAutoHideRunnable(PreviewActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // Hides the preview controls when run.
        activity.hideControls();
    }
}
