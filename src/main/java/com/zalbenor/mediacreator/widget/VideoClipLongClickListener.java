/*
 * A long press first selects the clip through selectionCallback. Then, if the clip sits in a
 * clipLayout, it starts a drag carrying the clip label as plain text, a VideoClipDragShadow, and
 * the clip view itself as local state. VideoClipDragListener reads that view back on drop. The
 * method returns startDrag's result, or false when there is no layout.
 */
package com.zalbenor.mediacreator.widget;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.View;

class VideoClipLongClickListener implements View.OnLongClickListener {
    final VideoClipView clipView;

    VideoClipLongClickListener(VideoClipView clipView) {
        super();
        this.clipView = clipView;
    }

    @Override
    public boolean onLongClick(View v) {

        if(clipView.selectionCallback!=null)
        {
            clipView.selectionCallback.onViewSelected(clipView);
        }

        // Selection has already happened even when there is no layout; only the drag is skipped.
        if(clipView.clipLayout==null)
        {
            return false;
        }
        ClipData.Item item = new ClipData.Item(clipView.clipInfo.getLabel());
        // This MIME type must match the check in VideoClipDragListener's ACTION_DRAG_STARTED, or
        // every target refuses the drag.
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData data = new ClipData(clipView.clipInfo.getLabel(), mimeTypes, item);
        View.DragShadowBuilder shadowBuilder = new VideoClipView.VideoClipDragShadow(clipView);
        return v.startDrag(data, shadowBuilder, clipView, 0);
    }
}
