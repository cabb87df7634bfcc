/*
 * Forwards PlaybackProgressView callbacks to the clip editor's progress bar. The duration becomes
 * its maximum and each progress value passes through unchanged, so both use the caller's units.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class VideoClipProgressListener implements PlaybackProgressView {
    private final VideoClipActivity activity;

    VideoClipProgressListener(VideoClipActivity activity) {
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
