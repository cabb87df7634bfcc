package com.zalbenor.mediacreator;

import android.view.MotionEvent;
import android.view.View;

/**
 * Each touch-down on the velocity screen calls togglePlayback. Returning false leaves the event
 * unconsumed.
 */
class VelocityTouchListener implements View.OnTouchListener {

    final VideoVelocityActivity activity;

    VelocityTouchListener(VideoVelocityActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            activity.togglePlayback();
        }
        return(false);
    }
}
