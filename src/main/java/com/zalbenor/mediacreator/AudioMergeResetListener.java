/*
 * Resets the clip sequence's audio from the merge screen and shows the reset-volume text on the
 * activity's volume label, so the display matches the reset.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class AudioMergeResetListener implements View.OnClickListener {

    final AudioMergeActivity activity;

    AudioMergeResetListener(AudioMergeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Resets the sequence's audio, as the main screen does.
        this.activity.clipSequence.resetAudio();
        this.activity.volumeLabel.setText(this.activity.getResources().getString(R.string.reset_volume));
    }


}
