/*
 * Forwards a click to the add-clip listener of its VideoClipLinearLayout, read at click time so a
 * listener set after construction is still used.
 */
package com.zalbenor.mediacreator.widget;

import android.view.View;

class AddClipClickListener implements View.OnClickListener {
    final VideoClipLinearLayout layout;

    AddClipClickListener(VideoClipLinearLayout layout) {
        this.layout = layout;
    }

    /**
     * Does nothing when no add-clip listener is set.
     */
    @Override
    public void onClick(View v) {
        if (layout.addClipListener != null) {
            layout.addClipListener.onAddClip();
        }
    }
}
