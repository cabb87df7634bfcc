package com.zalbenor.mediacreator;

import android.content.Intent;
import android.view.View;

class VideoClipConfirmListener implements View.OnClickListener {

    final VideoClipActivity activity;

    VideoClipConfirmListener(VideoClipActivity paramActivity) {
        this.activity = paramActivity;
    }

    public void onClick(View paramView) {
        this.activity.stopPlayback();
        // Playback stops and overlays are committed before clipInfo is put in the result.
        this.activity.overlayController.applyCropToClipInfo();
        Intent localIntent = new Intent();
        localIntent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP", this.activity.clipInfo);
        this.activity.setResult(-1, localIntent);
        this.activity.finish();
    }


}
