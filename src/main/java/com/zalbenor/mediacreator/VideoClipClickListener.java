/*
 * Toggles playback in the clip editor on every click; the clicked view itself is ignored.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class VideoClipClickListener implements View.OnClickListener {
    private final VideoClipActivity activity;

    VideoClipClickListener(VideoClipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.togglePlayback();
    }
}
