package com.zalbenor.mediacreator;

import android.content.Intent;
import android.view.View;

class MakeActivityClickListener implements View.OnClickListener {
    final VideoMainActivity activity;

    MakeActivityClickListener(VideoMainActivity paramActivity) {
        this.activity = paramActivity;
    }

    public void onClick(View view) {
        // Playback stops before the next screen receives the sequence. Request code 5 marks that
        // screen's result.
        this.activity.stopPlayback();
        Intent localIntent = new Intent(this.activity, MakeActivity.class);
        localIntent.putExtra("com.zalbenor.mediacreator.ORIENTATION", this.activity.orientation);
        localIntent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", this.activity.clipSequence);
        this.activity.startActivityForResult(localIntent, 5);
    }
}
