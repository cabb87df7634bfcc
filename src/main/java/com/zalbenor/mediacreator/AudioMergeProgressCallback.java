package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class AudioMergeProgressCallback implements PlaybackProgressView {

    final AudioMergeActivity activity;

    AudioMergeProgressCallback(AudioMergeActivity paramActivity) {
        this.activity = paramActivity;
    }

    /**
     * Values pass straight through, so max and progress must use the same unit.
     */
    public void setMax(int paramInt) {
        this.activity.seekBar.setMax(paramInt);
    }

    public void setProgress(int paramInt) {
        this.activity.seekBar.setProgress(paramInt);
    }


}
