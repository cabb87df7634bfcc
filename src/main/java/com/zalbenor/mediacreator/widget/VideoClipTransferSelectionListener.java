/*
 * Keeps a single selection in a VideoClipTransferLinearLayout. It clears the previous currentView,
 * marks the new one selected, and then relays the view to the layout's own onSelectListener if
 * present. Choosing the current view again still relays it.
 */
package com.zalbenor.mediacreator.widget;

class VideoClipTransferSelectionListener implements VideoClipTransferView.OnSelectListener {
    final VideoClipTransferLinearLayout layout;

    VideoClipTransferSelectionListener(VideoClipTransferLinearLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void onSelect(VideoClipTransferView view) {
        if(layout.currentView!=null)
        {
            layout.currentView.setSelected(false);
        }

        layout.currentView = view;

        layout.currentView.setSelected(true);

        if(layout.onSelectListener!=null)
        {
            layout.onSelectListener.onSelect(view);
        }

    }
}
