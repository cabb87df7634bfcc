/*
 * Stops playback and opens the preview screen for a result, passing the activity's orientation and
 * its clip sequence.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.view.View;

class VideoMainPreviewClickListener implements View.OnClickListener {
    private final VideoMainActivity activity;

    VideoMainPreviewClickListener(VideoMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.stopPlayback();
        Intent intent = new Intent(this.activity, PreviewActivity.class);
        intent.putExtra("com.zalbenor.mediacreator.ORIENTATION", this.activity.orientation);
        // The sequence is read at click time, so it carries every edit made so far.
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", this.activity.clipSequence);
        // Request code 7 tags the preview's reply.
        this.activity.startActivityForResult(intent, 7);
    }
}
