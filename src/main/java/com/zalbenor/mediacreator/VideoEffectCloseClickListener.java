/*
 * Leaves the effect screen without a result: playback stops, then the activity finishes with no
 * result set, which Android reports as RESULT_CANCELED.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class VideoEffectCloseClickListener implements View.OnClickListener {
    private final VideoEffectActivity activity;

    VideoEffectCloseClickListener(VideoEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.stopPlayback();
        this.activity.finish();
    }
}
