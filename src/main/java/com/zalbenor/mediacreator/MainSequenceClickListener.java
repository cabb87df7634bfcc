/*
 * Opens the sequence editor for all clips in the main layout. It packs them into a
 * ClipSequenceInfo whose orientation comes from the screen orientation given at construction.
 * Playback stops and the surface hides before the editor starts for a result. An empty layout
 * shows the no-clip error instead.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;

import java.util.Vector;

class MainSequenceClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int orientation;

    MainSequenceClickListener(MainActivity activity, int orientation) {
        this.activity = activity;
        this.orientation = orientation;
    }

    @Override
    public void onClick(View view) {
        Vector<ClipInfo> clips = this.activity.clipLayout.getVideoClipInfoVector();
        // An empty vector means there is nothing to edit, so no activity starts.
        if (clips.size() > 0) {
            // Any orientation other than portrait becomes VERTICAL. The raw int is also passed on
            // as its own extra.
            ClipSequenceInfo clipSequence = new ClipSequenceInfo();
            clipSequence.setOrientation(this.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ?
                    ClipSequenceInfo.ORIENTATION.HORIZONTAL : ClipSequenceInfo.ORIENTATION.VERTICAL);
            clipSequence.setClips(clips);
            // Playback is stopped and the surface hidden before leaving, so the main player does
            // not keep running behind the editor.
            this.activity.stopPlayback();
            this.activity.getSurfaceLayout().hide();
            Intent intent = new Intent(this.activity, VideoMainActivity.class);
            intent.putExtra("com.zalbenor.mediacreator.ORIENTATION", this.orientation);
            intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", clipSequence);
            // Request code 3 tags the editor's reply for the activity's result handling.
            this.activity.startActivityForResult(intent, 3);
        } else {
            this.activity.showErrorDialog(
                    this.activity.getResources().getString(
                            R.string.common_nonClipSelectedErrorMessage
                    ));
        }
    }
}
