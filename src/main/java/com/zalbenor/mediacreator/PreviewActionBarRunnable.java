/*
 * Shows the preview's action bar and makes controlsView visible. The null check covers a theme
 * that has no action bar.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import androidx.appcompat.app.ActionBar;

class PreviewActionBarRunnable implements Runnable {

    final PreviewActivity activity;

    PreviewActionBarRunnable(PreviewActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        activity.controlsView.setVisibility(View.VISIBLE);
    }
}
