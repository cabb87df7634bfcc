/*
 * Adapts the playback progress interface to the merge screen's seek bar, so the maximum and
 * current position that the player reports move the bar directly.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class AudioMergeProgressCallback implements PlaybackProgressView {

    final AudioMergeActivity activity;

    AudioMergeProgressCallback(AudioMergeActivity activity) {
        this.activity = activity;
    }

    public void setMax(int max) {
        this.activity.seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        this.activity.seekBar.setProgress(progress);
    }


}
