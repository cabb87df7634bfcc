/*
 * Opens the clip editor for the clip selected in the main layout, passing the screen orientation
 * and that clip's info. Playback stops and the surface hides first. If no clip is selected, it
 * shows the no-clip error instead.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.view.View;

import com.zalbenor.mediacreator.widget.VideoClipView;

class MainVideoClipClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int orientation;

    MainVideoClipClickListener(MainActivity activity, int orientation) {
        this.activity = activity;
        this.orientation = orientation;
    }

    @Override
    public void onClick(View view) {
        VideoClipView clip = this.activity.clipLayout.getCurrentVideoClipView();
        if (clip != null) {
            // Stopping and hiding first keeps the main player from running while the editor is in
            // front.
            this.activity.stopPlayback();
            this.activity.getSurfaceLayout().hide();
            Intent intent = new Intent(this.activity, VideoClipActivity.class);
            intent.putExtra("com.zalbenor.mediacreator.ORIENTATION", this.orientation);
            // The clip's info is passed as returned, not cloned the way the add-clip listener does
            // it.
            intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP",
                    clip.getVideoClipInfo());
            // Request code 2 tags the editor's reply.
            this.activity.startActivityForResult(intent, 2);
        } else {
            this.activity.showErrorDialog(
                    this.activity.getResources().getString(
                            R.string.common_nonClipSelectedErrorMessage));
        }
    }
}
