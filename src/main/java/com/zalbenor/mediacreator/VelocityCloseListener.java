package com.zalbenor.mediacreator;

import android.view.View;

/**
 * Stops playback and then finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
class VelocityCloseListener implements View.OnClickListener {

    final VideoVelocityActivity activity;

    VelocityCloseListener(VideoVelocityActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.stopPlayback();
        activity.finish();
    }
}
