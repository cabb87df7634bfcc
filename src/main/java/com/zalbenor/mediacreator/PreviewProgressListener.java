/*
 * Copies the player's progress reports onto the preview activity's seek bar, both the maximum and
 * each position, and records the last position it set.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class PreviewProgressListener implements PlaybackProgressView
{
    final PreviewActivity activity;

    private int lastProgress = 0;

    PreviewProgressListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setMax(int max) {
        activity.seekBar.setMax( max );
    }

    @Override
    public void setProgress(int progress) {
        activity.seekBar.setProgress( progress );
        lastProgress = progress;
    }
}
