package com.zalbenor.mediacreator.c;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final TimeRangeDialog   dialog;
    
    CancelClickListener(TimeRangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Notifies the listener, then closes the dialog as confirm does.
        if(dialog.listener != null) {
            dialog.listener.onCancel();
        }
        dialog.dismiss();
    }

}
