/*
 * Puts the preview's root view into immersive full screen. It dims system UI, hides the status and
 * navigation bars, keeps the layout stable while they come and go, and uses sticky immersion so a
 * swipe only shows the bars for a short time.
 */
package com.zalbenor.mediacreator;

import android.annotation.SuppressLint;
import android.view.View;

class PreviewUiRunnable implements Runnable {

    final PreviewActivity activity;

    PreviewUiRunnable(PreviewActivity activity){
        this.activity = activity;
    }

    @Override
    @SuppressLint("InlinedApi")
    public void run() {
        activity.rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        );
    }
}
