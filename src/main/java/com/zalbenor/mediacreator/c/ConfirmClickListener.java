/*
 * Confirm-button handler that gives the dialog's last accepted start, end and count to its
 * listener, if one is set, then dismisses the dialog either way.
 */
package com.zalbenor.mediacreator.c;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final TimeRangeDialog   dialog;
    
    ConfirmClickListener(TimeRangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm(dialog.startTime, dialog.endTime, dialog.subtitleCount);
        }
        dialog.dismiss();
    }

}
