/*
 * Opens a time range dialog covering the whole sequence and hands the range the user picks to a
 * split callback.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.c.TimeRangeDialog;

class SubtitleDurationClickListener implements View.OnClickListener {

    final SubtitleActivity activity;

    SubtitleDurationClickListener(SubtitleActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The selected subtitle is cleared before the dialog opens.
        this.activity.selectedFont = null;
        // Both duration arguments are the total divided by 1000 with integer division, so a total
        // of 12500 becomes 12 and any remainder is dropped.
        TimeRangeDialog dialog = new TimeRangeDialog(this.activity, this.activity.getResources().getString(R.string.subtitle_time_label), this.activity.clipSequence.getTotalDuration() / 1000L, 0L, this.activity.clipSequence.getTotalDuration() / 1000L, 1);
        dialog.setListener(new SubtitleSplitCallback(this));
        dialog.show();
    }


}
