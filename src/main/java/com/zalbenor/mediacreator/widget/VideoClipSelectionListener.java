/*
 * Keeps a single selection in a VideoClipLinearLayout. It deselects the previous currentClipView,
 * records and selects the new view, then notifies clipChangedListener. Choosing the view that is
 * already current leaves it selected and still fires the notification.
 */
package com.zalbenor.mediacreator.widget;

class VideoClipSelectionListener implements VideoClipView.ClipSelectionCallback {
    final VideoClipLinearLayout layout;

    VideoClipSelectionListener(VideoClipLinearLayout layout) {
        super();
        this.layout = layout;
    }


    @Override
    public void onViewSelected(VideoClipView view) {
        if(layout.currentClipView!=null)
        {
            layout.currentClipView.setSelected(false);
        }

        // The previous view is deselected before this replacement, so at most one clip stays
        // marked selected.
        layout.currentClipView = view;

        layout.currentClipView.setSelected(true);

        if(layout.clipChangedListener!=null)
        {
            layout.clipChangedListener.onClipChanged();
        }
    }
}
