package com.zalbenor.mediacreator;

import android.view.MotionEvent;
import android.view.View;

class AudioMergeTouchListener implements View.OnTouchListener {

    final AudioMergeActivity activity;

    AudioMergeTouchListener(AudioMergeActivity paramActivity) {
        this.activity = paramActivity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Action 0 is ACTION_DOWN. Returning false leaves the event to the view's own handling.
        if (event.getAction() == 0) {
            this.activity.togglePlayPause();
        }
        return false;
    }


}
