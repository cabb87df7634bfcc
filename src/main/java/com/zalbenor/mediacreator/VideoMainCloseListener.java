/*
 * Closes the main video screen on click, stopping playback before the activity finishes.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class VideoMainCloseListener implements View.OnClickListener {

    final VideoMainActivity activity;

    VideoMainCloseListener(VideoMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.stopPlayback();
        this.activity.finish();
    }


}
