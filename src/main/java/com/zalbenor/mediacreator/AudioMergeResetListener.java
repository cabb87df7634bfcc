package com.zalbenor.mediacreator;

import android.view.View;

class AudioMergeResetListener implements View.OnClickListener {

    final AudioMergeActivity activity;

    AudioMergeResetListener(AudioMergeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Resets only this clip's audio, whereas the main screen resets the whole sequence.
        this.activity.clipSequence.resetAudio();
        this.activity.volumeLabel.setText(this.activity.getResources().getString(R.string.reset_volume));
    }


}
