/*
 * Forwards a confirm click to the owning dialog's listener, if one is set; unlike the cancel
 * listener, it does not dismiss the dialog.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class ConfirmDialogOkListener implements View.OnClickListener
{
    final MessageDialog owner;

    ConfirmDialogOkListener(MessageDialog dialog){
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        if( owner.listener != null ) {
            owner.listener.onConfirm();
        }
    }
}
