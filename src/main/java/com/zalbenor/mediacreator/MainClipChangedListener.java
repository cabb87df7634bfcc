/*
 * Keeps MainActivity's preview in step with its clip strip: each change of clip selection either
 * restarts playback on the newly selected clip or hides the preview surface when nothing is
 * selected.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.widget.VideoClipLinearLayout;

class MainClipChangedListener implements VideoClipLinearLayout.OnClipChangedListener {
    private final MainActivity activity;

    MainClipChangedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClipChanged() {
        // A loaded clip is always stopped first. If a clip is selected, it then restarts from
        // position zero. Otherwise the surface hides.
        if (this.activity.player.isLoaded()) {
            this.activity.stopPlayback();
        }
        if (this.activity.getClipInfo() != null) {
            this.activity.playbackPosition = 0;
            this.activity.startPlayback();
            this.activity.getSurfaceLayout().show();
        } else {
            // The position is cleared here too, so a later start does not resume at an offset left
            // over from the previous clip.
            this.activity.playbackPosition = 0;
            this.activity.getSurfaceLayout().hide();
        }
    }
}
