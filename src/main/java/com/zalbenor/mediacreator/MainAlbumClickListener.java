/*
 * When the clip layout asks to add a clip, this stops main playback, hides the preview surface and
 * opens the photo album for a result.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;

import com.zalbenor.mediacreator.activity.album.PhotoAlbumActivity;
import com.zalbenor.mediacreator.widget.VideoClipLinearLayout;

class MainAlbumClickListener implements VideoClipLinearLayout.OnAddClipListener {
    private final MainActivity activity;

    MainAlbumClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddClip() {
        this.activity.stopPlayback();
        this.activity.getSurfaceLayout().hide();
        Intent intent = new Intent(this.activity, PhotoAlbumActivity.class);
        // Request code 5 tags the album's reply for the activity's result handling.
        this.activity.startActivityForResult(intent, 5);
    }
}
