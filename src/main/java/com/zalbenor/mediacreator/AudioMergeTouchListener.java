/*
 * Toggles play and pause when a finger first touches the view. Move and release events are
 * ignored, so one tap toggles exactly once.
 */
package com.zalbenor.mediacreator;

import android.view.MotionEvent;
import android.view.View;

class AudioMergeTouchListener implements View.OnTouchListener {

    final AudioMergeActivity activity;

    AudioMergeTouchListener(AudioMergeActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event to the view's own handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.togglePlayPause();
        }
        return false;
    }


}
