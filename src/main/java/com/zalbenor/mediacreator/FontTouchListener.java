/*
 * Each touch-down on the font screen toggles between play and pause. Returning false leaves the
 * event unconsumed.
 */
package com.zalbenor.mediacreator;

import android.view.MotionEvent;
import android.view.View;

class FontTouchListener implements View.OnTouchListener {

    final VideoFontActivity activity;

    FontTouchListener(VideoFontActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            activity.togglePlayPause();
        }
        return(false);
    }
}
