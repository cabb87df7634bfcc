/*
 * Keeps the start time of the subtitle being edited in step with a text field that holds whole
 * seconds, while fontInfo stores milliseconds; only afterTextChanged acts.
 */
package com.zalbenor.mediacreator;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class SubtitleStartWatcher implements TextWatcher {

    final SubtitleItemActivity activity;

    SubtitleStartWatcher(SubtitleItemActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
        long value;
        try {

            // Text that is not a whole number, including empty text, is ignored and leaves
            // fontInfo unchanged.
            value = Long.parseLong(s.toString());

            // An out-of-range value is replaced by the current one
            if (value >= this.activity.fontInfo.getEndTime() / 1000L) {
                // Rewriting the Editable inside afterTextChanged calls this watcher again with the
                // restored text.
                s.clear();
                // Example: an end time of 5000 ms gives a limit of 5 s, so typing 5 puts back the
                // old start, here 2 for a start of 2000 ms.
                s.insert(0, Long.toString(this.activity.fontInfo.getStartTime() / 1000L));
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.subtitle_duration_error_label), Toast.LENGTH_SHORT).show();
            } else {
                // Below the limit the seconds are stored as milliseconds, e.g. 3 becomes 3000.
                this.activity.fontInfo.setStartTime(value * 1000L);
            }
        } catch (NumberFormatException e) {
        }

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


}
