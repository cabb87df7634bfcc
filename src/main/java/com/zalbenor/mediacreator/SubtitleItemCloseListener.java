package com.zalbenor.mediacreator;

import android.view.View;

class SubtitleItemCloseListener implements View.OnClickListener {

    final SubtitleItemActivity activity;

    SubtitleItemCloseListener(SubtitleItemActivity paramSubtitleItemActivity) {
        this.activity = paramSubtitleItemActivity;
    }

    public void onClick(View paramView) {
        // Finishes without setting a result, so fontInfo is not handed back from here.
        this.activity.finish();
    }


}
