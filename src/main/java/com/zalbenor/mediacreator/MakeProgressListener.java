/*
 * Passes max and progress unchanged to the make screen's progress bar, so both values keep
 * whatever unit the caller uses.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class MakeProgressListener implements PlaybackProgressView {

    final MakeActivity activity;

    MakeProgressListener(MakeActivity activity){
        this.activity = activity;
    }

    @Override
    public void setMax(int max){
        activity.progressBar.setMax(max);
    }

    @Override
    public void setProgress(int progress){
        activity.progressBar.setProgress(progress);
    }
}
