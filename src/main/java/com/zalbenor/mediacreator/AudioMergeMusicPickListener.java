/*
 * Click handler that only launches the music picker for AudioMergeActivity; the chosen track never
 * comes back to this listener and arrives later in the activity's own result callback.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

class AudioMergeMusicPickListener implements View.OnClickListener {

    final AudioMergeActivity activity;

    AudioMergeMusicPickListener(AudioMergeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Opens a picker over external audio media. Request code 1 is the one
        // AudioMergeActivity.onActivityResult reads as the audio pick.
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        this.activity.startActivityForResult(intent, 1);
    }


}
