/*
 * Forwards PlaybackProgressView callbacks to the split screen's scroll bar. The duration becomes
 * its maximum and each progress value passes through unchanged, so both use the caller's units.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class VideoSplitProgressListener implements PlaybackProgressView {
    private final VideoSplitActivity activity;

    VideoSplitProgressListener(VideoSplitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setMax(int duration) {
        this.activity.scrollBar.setMax(duration);
    }

    @Override
    public void setProgress(int progress) {
        this.activity.scrollBar.setProgress(progress);
    }
}
