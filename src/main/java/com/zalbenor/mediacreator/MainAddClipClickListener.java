/*
 * Duplicates the clip selected in the main clip layout and inserts the copy right after it. If no
 * clip is selected, it shows the no-clip-selected error instead.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.widget.VideoClipView;

class MainAddClipClickListener implements View.OnClickListener {
    private final MainActivity activity;

    MainAddClipClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        VideoClipView original = this.activity.clipLayout.getCurrentVideoClipView();
        if (original != null) {
            // Adding one to the original's index places the copy directly after it; an original at
            // index 2 puts the copy at 3.
            int index = this.activity.clipLayout.indexOfClip(original) + 1;
            VideoClipView clip = new VideoClipView(this.activity.clipLayout, this.activity);
            clip.setThumb(original.getThumb());
            // The copy gets a clone of the original's info rather than the same object, while the
            // thumbnail is reused as returned.
            clip.setVideoClipInfo(original.getVideoClipInfo().clone());
            this.activity.clipLayout.addClip(clip, index);
        } else {
            this.activity.showErrorDialog(
                    this.activity.getResources().getString(
                            R.string.common_nonClipSelectedErrorMessage));
        }
    }
}
