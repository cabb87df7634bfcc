/*
 * Stops playback and opens the make screen for the current sequence, passing the chosen
 * orientation and the clip sequence as extras.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.view.View;

class MakeActivityClickListener implements View.OnClickListener {
    final VideoMainActivity activity;

    MakeActivityClickListener(VideoMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.stopPlayback();
        Intent intent = new Intent(this.activity, MakeActivity.class);
        intent.putExtra("com.zalbenor.mediacreator.ORIENTATION", this.activity.orientation);
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", this.activity.clipSequence);
        // Request code 5 lets the activity's result handler tell this screen's result apart from
        // the others.
        this.activity.startActivityForResult(intent, 5);
    }
}
