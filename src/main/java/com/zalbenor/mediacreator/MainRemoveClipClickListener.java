/*
 * Removes the clip selected in the main layout and moves the selection to its left neighbour. If
 * no clip is selected, it shows the no-clip-selected error instead.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.widget.VideoClipView;

class MainRemoveClipClickListener implements View.OnClickListener {
    private final MainActivity activity;

    MainRemoveClipClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        VideoClipView clip = this.activity.clipLayout.getCurrentVideoClipView();
        if (clip != null) {
            // The index is read before removal, because afterwards the clip is no longer in the
            // layout.
            int index = this.activity.clipLayout.indexOfClip(clip);
            this.activity.clipLayout.removeClip(this.activity.clipLayout.getCurrentVideoClipView());
            // Removing the clip at index 2 selects index 1, and removing the first clip selects
            // whatever now sits at index 0.
            if (index > 0) {
                this.activity.clipLayout.selectClip(index - 1);
            } else {
                this.activity.clipLayout.selectClip(0);
            }
        } else {
            this.activity.showErrorDialog(
                    this.activity.getResources().getString(
                            R.string.common_nonClipSelectedErrorMessage));
        }
    }
}
