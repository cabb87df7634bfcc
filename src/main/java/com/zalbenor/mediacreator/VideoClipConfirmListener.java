/*
 * Confirms clip editing. It stops playback, applies the overlay crop to the clip info, and returns
 * that info as an OK result.
 */
package com.zalbenor.mediacreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class VideoClipConfirmListener implements View.OnClickListener {

    final VideoClipActivity activity;

    VideoClipConfirmListener(VideoClipActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.stopPlayback();
        // The crop is applied before the info is put in the intent, so the returned clip carries
        // it.
        this.activity.overlayController.applyCropToClipInfo();
        Intent intent = new Intent();
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP", this.activity.clipInfo);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }


}
