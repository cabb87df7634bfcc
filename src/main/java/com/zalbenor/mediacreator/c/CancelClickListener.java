package com.zalbenor.mediacreator.c;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final TimeRangeDialog   dialog;
    
    CancelClickListener(TimeRangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Leaves the dialog open; dismissing it is up to the listener.
        if(dialog.listener != null) {
            dialog.listener.onCancel();
        }
    }

}
