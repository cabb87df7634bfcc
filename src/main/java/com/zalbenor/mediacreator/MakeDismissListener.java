/*
 * Finishes the make screen whenever the dialog that MakeFileRunnable set up is dismissed, however
 * that happens.
 */
package com.zalbenor.mediacreator;

import android.content.DialogInterface;

class MakeDismissListener implements DialogInterface.OnDismissListener {

    final MakeFileRunnable owner;

    MakeDismissListener(MakeFileRunnable owner){
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.activity.finish();
    }
}
