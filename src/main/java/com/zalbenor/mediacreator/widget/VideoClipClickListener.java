/*
 * Handles a tap on a VideoClipView by passing that clip view to its selectionCallback; it does
 * nothing when no callback is set.
 */
package com.zalbenor.mediacreator.widget;

import android.view.View;

class VideoClipClickListener implements View.OnClickListener {
    final VideoClipView clipView;

    VideoClipClickListener(VideoClipView clipView) {
        super();
        this.clipView = clipView;
    }

    @Override
    public void onClick(View v) {
        if(clipView.selectionCallback!=null)
        {
            clipView.selectionCallback.onViewSelected(clipView);
        }

    }
}
