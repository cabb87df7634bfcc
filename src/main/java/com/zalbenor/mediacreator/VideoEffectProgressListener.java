/*
 * Forwards PlaybackProgressView callbacks to the effect screen's progress bar. The duration
 * becomes its maximum and each progress value passes through unchanged, so both use the caller's
 * units.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class VideoEffectProgressListener implements PlaybackProgressView {
    private final VideoEffectActivity activity;

    VideoEffectProgressListener(VideoEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setMax(int duration) {
        this.activity.progressBar.setMax(duration);
    }

    @Override
    public void setProgress(int progress) {
        this.activity.progressBar.setProgress(progress);
    }
}
