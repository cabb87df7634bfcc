/*
 * Accepts the split edits: it stops playback, returns the activity's clip sequence under the
 * sequence key as RESULT_OK data, then finishes.
 */
package com.zalbenor.mediacreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class VideoSplitConfirmClickListener implements View.OnClickListener {
    private final VideoSplitActivity activity;

    VideoSplitConfirmClickListener(VideoSplitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.stopPlayback();
        // An empty Intent serves only to carry the result extra back to the caller.
        Intent intent = new Intent();
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", this.activity.clipSequence);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
