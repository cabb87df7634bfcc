/*
 * Resets the sequence's audio from the main video screen and puts the reset-volume text on the
 * label passed in at construction.
 */
package com.zalbenor.mediacreator;

import android.view.View;
import android.widget.TextView;

class ResetClickListener implements View.OnClickListener {

    final VideoMainActivity activity;
    final TextView label;

    ResetClickListener(VideoMainActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    public void onClick(View view) {
        this.activity.clipSequence.resetAudio();
        // The label is updated after the reset so the text reflects the new state.
        this.label.setText(this.activity.getResources().getString(R.string.reset_volume));
    }


}
