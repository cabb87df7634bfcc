/*
 * Confirms the audio merge. It stops playback, then returns the activity's clip sequence to the
 * caller as an OK result under the clip-sequence extra key.
 */
package com.zalbenor.mediacreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class AudioMergeConfirmListener implements View.OnClickListener {

    final AudioMergeActivity activity;

    AudioMergeConfirmListener(AudioMergeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.stopPlayback();
        Intent intent = new Intent();
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", this.activity.clipSequence);
        // The result is set before finish so that it is in place when the activity closes.
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }


}
