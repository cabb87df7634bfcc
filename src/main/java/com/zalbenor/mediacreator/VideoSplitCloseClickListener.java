/*
 * Leaves the split screen without a result: playback stops, then the activity finishes with no
 * result set, which Android reports as RESULT_CANCELED.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class VideoSplitCloseClickListener implements View.OnClickListener {
    private final VideoSplitActivity activity;

    VideoSplitCloseClickListener(VideoSplitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.stopPlayback();
        this.activity.finish();
    }
}
