package com.zalbenor.mediacreator;

import java.io.File;

class FileDeleteCallback implements MessageDialog.ConfirmListener {

    final MakeFileRunnable owner;

    FileDeleteCallback(MakeFileRunnable owner){
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        // On confirm, shares the file at the runnable's path.
        owner.activity.shareFile(new File(owner.path));
    }
}
