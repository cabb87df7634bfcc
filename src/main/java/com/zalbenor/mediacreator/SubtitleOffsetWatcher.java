package com.zalbenor.mediacreator;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class SubtitleOffsetWatcher implements TextWatcher {

    final SubtitleItemActivity activity;

    SubtitleOffsetWatcher(SubtitleItemActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
        long length;
        try {

            // Integer.parseInt limits the entry to int range. Larger or non-numeric text,
            // including empty text, is ignored.
            length = Integer.parseInt(s.toString());

            // A zero length is rejected and the current length restored
            if (length == 0L) {
                // Editing the Editable here calls this watcher again. The return keeps zero from
                // being stored.
                s.clear();
                s.insert(0, Long.toString((this.activity.fontInfo.getEndTime() - this.activity.fontInfo.getStartTime()) / 1000L));
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.subtitle_offset_error_label), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {

            return;

        }

        // The end time is the start time plus the entry times 1000, e.g. start 4000 and entry 3
        // give end 7000.
        this.activity.fontInfo.setEndTime(this.activity.fontInfo.getStartTime() + length * 1000L);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


}
