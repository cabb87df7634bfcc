/*
 * Toggles play and pause on the effect screen once per touch gesture.
 */
package com.zalbenor.mediacreator;

import android.view.MotionEvent;
import android.view.View;

class VideoEffectTouchListener implements View.OnTouchListener {
    private final VideoEffectActivity activity;

    VideoEffectTouchListener(VideoEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN counts, so moves and the final lift of the same touch do not toggle
        // again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.togglePlayPause();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
