/*
 * Stops playback and returns the single edited clip under the VIDEO_CLIP key, not a whole
 * sequence, with RESULT_OK.
 */
package com.zalbenor.mediacreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class VelocityConfirmListener implements View.OnClickListener {

    final VideoVelocityActivity activity;

    VelocityConfirmListener(VideoVelocityActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.stopPlayback();
        Intent intent = new Intent();
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP", activity.clipInfo);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
