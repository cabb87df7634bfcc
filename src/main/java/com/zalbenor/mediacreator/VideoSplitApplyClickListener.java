package com.zalbenor.mediacreator;

import android.view.View;
import android.widget.Toast;

class VideoSplitApplyClickListener implements View.OnClickListener {
    private final VideoSplitActivity activity;

    VideoSplitApplyClickListener(VideoSplitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Splits at the current playback position, which counts from the clip's out point. Any
        // RuntimeException from the split shows as a short toast instead of propagating.
        try {
            this.activity.clipSequence.splitClip(this.activity.playbackPosition + this.activity.getClipInfo().getOutPoint());
            this.activity.scrollBar.invalidate();
        } catch (RuntimeException err) {
            Toast.makeText(this.activity, err.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
