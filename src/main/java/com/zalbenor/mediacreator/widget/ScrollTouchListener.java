/*
 * Turns horizontal drags on a VideoScrollBar into progress changes and forwards the gesture as the
 * start, change and stop calls of its seek-bar listener, with a null seek bar. Progress is always
 * recomputed from the value and x at touch-down, so repeated moves do not build up rounding drift.
 */
package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dragging the strip scrolls it under the centre line: a drag to the left moves the progress
 * forward by the time the dragged pixels of the strip stand for. Each change is reported to the
 * bar's listener as a user change.
 */
class ScrollTouchListener implements View.OnTouchListener {
    final VideoScrollBar scrollBar;
    private float downX;
    private int downProgress;

    ScrollTouchListener(VideoScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downProgress = scrollBar.progress;
                if (scrollBar.seekBarListener != null) {
                    scrollBar.seekBarListener.onStartTrackingTouch(null);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int width = scrollBar.getBackgroundWidth();
                if (width <= 0) {
                    break;
                }
                // Pixels map to progress at max per background width. For example, with max 10,000
                // and width 500, dragging 50 px left adds 50 × 10,000 / 500 = 1,000.
                int progress = downProgress - (int) ((event.getX() - downX) * scrollBar.max / width);
                progress = Math.max(0, Math.min(scrollBar.max, progress));
                // The listener hears only actual changes, so moves that round to the same value or
                // stay pinned at a bound are not reported.
                if (progress != scrollBar.progress) {
                    scrollBar.setProgress(progress);
                    if (scrollBar.seekBarListener != null) {
                        scrollBar.seekBarListener.onProgressChanged(null, progress, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollBar.seekBarListener != null) {
                    scrollBar.seekBarListener.onStopTrackingTouch(null);
                }
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming here.
        return true;
    }
}
