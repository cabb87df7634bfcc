/*
 * Closes the subtitle item editor on click without setting a result.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class SubtitleItemCloseListener implements View.OnClickListener {

    final SubtitleItemActivity activity;

    SubtitleItemCloseListener(SubtitleItemActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.finish();
    }


}
