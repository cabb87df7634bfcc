/*
 * Closes the audio merge screen on click without setting a result, stopping playback before the
 * activity finishes.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class AudioMergeCancelListener implements View.OnClickListener {

    final AudioMergeActivity activity;

    AudioMergeCancelListener(AudioMergeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.stopPlayback();
        this.activity.finish();
    }


}
