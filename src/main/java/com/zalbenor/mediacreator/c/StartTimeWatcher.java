/*
 * Checks the start-time field after each edit: a parsable value below the dialog's current endTime
 * becomes startTime, and any other number makes it write back the last accepted startTime and show
 * a toast.
 */
package com.zalbenor.mediacreator.c;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class StartTimeWatcher implements TextWatcher {
    final TimeRangeDialog   dialog;
    
    StartTimeWatcher(TimeRangeDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        try {
            long    value = Long.parseLong(s.toString());
            // E.g. with endTime 50, typing 50 is rejected and 49 accepted; empty or non-numeric
            // text throws and is ignored.
            if(value >= dialog.endTime) {
                s.clear();
                s.insert(0, Long.toString(dialog.startTime));
                Toast.makeText(dialog.getContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
            } else {
                dialog.startTime = value;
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
