package com.zalbenor.mediacreator;

import android.util.Log;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class MainProgressCallback implements PlaybackProgressView {

    final MainActivity activity;

    MainProgressCallback(MainActivity paramActivity) {
        this.activity = paramActivity;
    }

    public void setMax(int paramInt) {
        this.activity.progressBar.setMax(paramInt);
    }

    public void setProgress(int paramInt) {
        this.activity.progressBar.setProgress(paramInt);
        // Every progress update is logged at warn level.
        Log.w("Main SeekBar", "SeekBar:" + paramInt);
    }
}
