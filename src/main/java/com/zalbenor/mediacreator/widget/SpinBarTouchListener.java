/*
 * Turns a horizontal swipe on a SpinBar into a one-step move of its selected index, clamped to the
 * values list, then notifies the listener and redraws the bar.
 */
package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

class SpinBarTouchListener implements View.OnTouchListener {
    final SpinBar spinBar;
    private float downX;
    private float downY;

    SpinBarTouchListener (SpinBar spinBar) {
        this.spinBar = spinBar;
        downX = 0;
        downY = 0;
    }

    @Override
    public boolean onTouch (View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Only the horizontal difference decides, and a shift of even a fraction of a
                // pixel counts as a swipe.
                if (event.getX() < downX) {
                    spinBar.selectedIndex--;
                    // At either end the clamp leaves the index where it was, yet the listener is
                    // still called with that same value.
                    if (spinBar.selectedIndex < 0) {
                        spinBar.selectedIndex = 0;
                    }
                    if (spinBar.listener != null) {
                        spinBar.listener.onValueChanged(spinBar.getValue());
                    }
                } else if (event.getX() > downX) {
                    spinBar.selectedIndex++;
                    if (spinBar.selectedIndex >= spinBar.values.size()) {
                        spinBar.selectedIndex = spinBar.values.size() - 1;
                    }
                    if (spinBar.listener != null) {
                        spinBar.listener.onValueChanged(spinBar.getValue());
                    }
                } else {
                    // no horizontal swipe: nothing to redraw
                    return true;
                }
                spinBar.invalidate();
                break;
        }

        // Returning true for every action, including down, keeps the rest of the gesture, and so
        // the up event, coming to this listener.
        return true;
    }
}
