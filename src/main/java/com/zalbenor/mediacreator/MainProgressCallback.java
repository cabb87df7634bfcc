/*
 * Drives the main screen's progress bar from playback. The maximum and each position update go
 * straight to the bar, and every position is also written to the warning log.
 */
package com.zalbenor.mediacreator;

import android.util.Log;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class MainProgressCallback implements PlaybackProgressView {

    final MainActivity activity;

    MainProgressCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void setMax(int max) {
        this.activity.progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        this.activity.progressBar.setProgress(progress);
        Log.w("Main SeekBar", "SeekBar:" + progress);
    }
}
