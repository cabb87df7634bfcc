package com.zalbenor.mediacreator;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    MainTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event to the view's own handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.togglePlayback();
        }
        return false;
    }


}
