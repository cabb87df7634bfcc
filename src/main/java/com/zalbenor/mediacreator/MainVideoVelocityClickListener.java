/*
 * Opens the speed screen for the clip selected in the main layout, passing the screen orientation
 * and that clip's info. Playback stops and the surface hides first. If no clip is selected, it
 * shows the no-clip error instead.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.view.View;

import com.zalbenor.mediacreator.widget.VideoClipView;

class MainVideoVelocityClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int orientation;

    MainVideoVelocityClickListener(MainActivity activity, int orientation) {
        this.activity = activity;
        this.orientation = orientation;
    }

    @Override
    public void onClick(View view) {
        VideoClipView clip = this.activity.clipLayout.getCurrentVideoClipView();
        if (clip != null) {
            // Stopping and hiding first keeps the main player from running while the speed screen
            // is in front.
            this.activity.stopPlayback();
            this.activity.getSurfaceLayout().hide();
            Intent intent = new Intent(this.activity, VideoVelocityActivity.class);
            intent.putExtra("com.zalbenor.mediacreator.ORIENTATION", this.orientation);
            intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP", clip.getVideoClipInfo());
            // Request code 4 tags the speed screen's reply for the activity's result handling.
            this.activity.startActivityForResult(intent, 4);
        } else {
            this.activity.showErrorDialog(
                    this.activity.getResources().getString(
                            R.string.common_nonClipSelectedErrorMessage));
        }
    }
}
