/*
 * Passes service progress on to activity.updateProgress, and on completion passes the output path
 * to activity.showMessage.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.service.ProgressListener;

class MakeServiceCallback implements ProgressListener {

    final MakeActivity activity;

    MakeServiceCallback(MakeActivity activity){
        this.activity = activity;
    }

    @Override
    public void onProgress(long current) { activity.updateProgress(current); }

    @Override
    public void onComplete(String outputPath) {
        activity.showMessage(outputPath);
    }
}
