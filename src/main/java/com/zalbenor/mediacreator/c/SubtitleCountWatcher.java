/*
 * Checks the subtitle-count field after each edit, storing accepted values in the dialog's
 * subtitleCount and otherwise restoring the last accepted count with a toast.
 */
package com.zalbenor.mediacreator.c;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class SubtitleCountWatcher implements TextWatcher {
    final TimeRangeDialog   dialog;
    
    SubtitleCountWatcher(TimeRangeDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        try {
            int value = Integer.parseInt(s.toString());
            // Only exactly 0 and values above 1000 are rejected, so 1000 is accepted and 1001 is
            // not; text that doesn't parse as an int is ignored.
            if(value == 0) {
                s.clear();
                s.insert(0, Integer.toString(dialog.subtitleCount));
                Toast.makeText(dialog.getContext(), "字幕条数不能为0", Toast.LENGTH_SHORT).show();
            } else if(value > 1000) {
                s.clear();
                s.insert(0, Integer.toString(dialog.subtitleCount));
                Toast.makeText(dialog.getContext(), "字幕条数不能大于1000", Toast.LENGTH_SHORT).show();
            } else {
                dialog.subtitleCount = value;
            }
        } catch (NumberFormatException e) {
            
        }        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

}
