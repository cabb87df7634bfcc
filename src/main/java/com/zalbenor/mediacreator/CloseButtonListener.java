/*
 * Stops playback, then finishes without calling setResult, so the caller gets RESULT_CANCELED.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {

    final VideoTransferActivity activity;

    CloseButtonListener(VideoTransferActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.stopPlayback();
        activity.finish();
    }
}
