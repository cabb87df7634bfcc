package com.zalbenor.mediacreator;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class SubtitleStartWatcher implements TextWatcher {

    final SubtitleItemActivity activity;

    SubtitleStartWatcher(SubtitleItemActivity paramSubtitleItemActivity) {
        this.activity = paramSubtitleItemActivity;
    }

    public void afterTextChanged(Editable paramEditable) {
        long l;
        try {

            // Text that is not a whole number, including empty text, is ignored and leaves
            // fontInfo unchanged.
            l = Long.parseLong(paramEditable.toString());

            // An out-of-range value is replaced by the current one
            if (l >= this.activity.fontInfo.getStartTime() / 1000L) {
                // Rewriting the Editable inside afterTextChanged calls this watcher again with the
                // restored text.
                paramEditable.clear();
                paramEditable.insert(0, Long.toString(this.activity.fontInfo.getEndTime() / 1000L));
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.subtitle_duration_error_label), 0).show();
            } else {
                this.activity.fontInfo.setEndTime(l * 1000L);
            }
        } catch (NumberFormatException localNumberFormatException) {
        }

    }

    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }

    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }


}
