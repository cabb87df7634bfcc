/*
 * Opens the system picker over audio in external media storage. The chosen item comes back to the
 * activity's result handler under request code 3.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

class AudioPickClickListener implements View.OnClickListener {
    final VideoMainActivity activity;

    AudioPickClickListener(VideoMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        this.activity.startActivityForResult(intent, 3);
    }
}
