package com.zalbenor.mediacreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class VideoEffectConfirmClickListener implements View.OnClickListener {
    private final VideoEffectActivity activity;

    VideoEffectConfirmClickListener(VideoEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.stopPlayback();
        Intent intent = new Intent();
        // Returns clipSequence, which tab and filter clicks rewrite, as the RESULT_OK data under
        // the sequence key.
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", this.activity.clipSequence);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
