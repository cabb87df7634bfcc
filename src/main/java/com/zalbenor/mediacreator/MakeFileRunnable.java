/*
 * Shows the completion dialog for an output file. It sets the confirm text, a FileShareCallback
 * and a dismiss listener that finishes the activity, then shows the dialog. A null or empty path
 * does nothing, so the screen stays open.
 */
package com.zalbenor.mediacreator;

class MakeFileRunnable implements Runnable {

    final MakeActivity activity;
    final String path;

    MakeFileRunnable(MakeActivity activity, String path){
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        if(path != null && !path.isEmpty()){
            String text;

            text = activity.getResources().getString(R.string.text_confirm_preview_release);

            activity.messageDialog.setMessage(text);
            // The callback gets this runnable, so it can reach both activity and path.
            activity.messageDialog.setListener(new FileShareCallback(this));
            activity.messageDialog.setOnDismissListener(new MakeDismissListener(this));
            activity.messageDialog.show();
        }
    }
}
