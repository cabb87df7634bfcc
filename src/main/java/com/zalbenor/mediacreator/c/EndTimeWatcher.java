/*
 * Checks the end-time field after each edit: a parsable value above the dialog's startTime and no
 * more than its totalDuration is stored as endTime, and any other number makes it refill the field
 * with the last accepted endTime and show a toast.
 */
package com.zalbenor.mediacreator.c;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class EndTimeWatcher implements TextWatcher {
    final TimeRangeDialog   dialog;
    
    EndTimeWatcher(TimeRangeDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Clearing and reinserting re-enters this method; the empty text in between fails to
            // parse and is ignored, as is any non-numeric input.
            long    value = Long.parseLong(s.toString());
            if(value <= dialog.startTime) {
                s.clear();
                s.insert(0, Long.toString(dialog.endTime));
                Toast.makeText(dialog.getContext(), "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
            } else if(value > dialog.totalDuration) {
                s.clear();
                s.insert(0, Long.toString(dialog.endTime));
                Toast.makeText(dialog.getContext(), "结束时间不能大于总时间：" + dialog.totalDuration,
                        Toast.LENGTH_SHORT).show();
            } else {
                dialog.endTime = value;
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
