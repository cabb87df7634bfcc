/*
 * Stops playback and opens the subtitle screen for the current sequence, passing the orientation
 * and the clip sequence as extras.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.view.View;

class SubtitleClickListener implements View.OnClickListener {

    final VideoMainActivity activity;

    SubtitleClickListener(VideoMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.stopPlayback();
        Intent intent = new Intent(this.activity, SubtitleActivity.class);
        intent.putExtra("com.zalbenor.mediacreator.ORIENTATION", this.activity.orientation);
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", this.activity.clipSequence);
        // Request code 1 marks the result that comes back from the subtitle screen.
        this.activity.startActivityForResult(intent, 1);
    }


}
