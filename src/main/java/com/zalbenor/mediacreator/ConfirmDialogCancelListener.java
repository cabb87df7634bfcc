/*
 * Closes the owning MessageDialog by calling dismiss on it when the cancel control is clicked.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class ConfirmDialogCancelListener implements View.OnClickListener
{
    final MessageDialog owner;

    ConfirmDialogCancelListener(MessageDialog dialog){
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}
