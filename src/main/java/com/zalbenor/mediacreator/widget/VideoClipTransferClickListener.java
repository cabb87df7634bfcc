/*
 * Handles a tap on a VideoClipTransferView by reporting the stored transfer view, not the clicked
 * View argument, to its onSelectListener when one is set.
 */
package com.zalbenor.mediacreator.widget;

import android.view.View;

class VideoClipTransferClickListener implements View.OnClickListener {
    final VideoClipTransferView view;

    VideoClipTransferClickListener(VideoClipTransferView view) {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if(this.view.onSelectListener!=null)
        {
            this.view.onSelectListener.onSelect(view);
        }
    }
}
