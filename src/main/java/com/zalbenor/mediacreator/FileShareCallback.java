/*
 * Confirm handler for a MessageDialog that shares the file a MakeFileRunnable produced; the path
 * is read on confirm, not at construction.
 */
package com.zalbenor.mediacreator;

import java.io.File;

class FileShareCallback implements MessageDialog.ConfirmListener {

    final MakeFileRunnable owner;

    FileShareCallback(MakeFileRunnable owner){
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        // On confirm, shares the file at the runnable's path.
        owner.activity.shareFile(new File(owner.path));
    }
}
