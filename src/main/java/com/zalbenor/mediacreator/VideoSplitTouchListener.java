/*
 * Toggles playback on the split screen once per touch gesture.
 */
package com.zalbenor.mediacreator;

import android.view.MotionEvent;
import android.view.View;

class VideoSplitTouchListener implements View.OnTouchListener {
    private final VideoSplitActivity activity;

    VideoSplitTouchListener(VideoSplitActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN counts, so moves and the final lift of the same touch do not toggle
        // again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.togglePlayback();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
