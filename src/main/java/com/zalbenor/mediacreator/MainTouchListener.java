package com.zalbenor.mediacreator;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    MainTouchListener(MainActivity paramActivity) {
        this.activity = paramActivity;
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        // Action 0 is ACTION_DOWN. Returning false leaves the event to the view's own handling.
        if (paramMotionEvent.getAction() == 0) {
            this.activity.togglePlayback();
        }
        return false;
    }


}
