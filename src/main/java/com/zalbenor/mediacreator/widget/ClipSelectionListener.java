/*
 * Keeps a single selected clip in the shared VideoClipLinearLayout: a newly reported view replaces
 * the previous selection, which is deselected first, and then the layout's change listener is
 * notified.
 */
package com.zalbenor.mediacreator.widget;

class ClipSelectionListener implements VideoClipView.ClipSelectionCallback {
    final VideoClipLinearLayout layout;

    ClipSelectionListener(VideoClipLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onViewSelected(VideoClipView clipView) {
        if (layout.currentClipView != null) {
            layout.currentClipView.setSelected(false);
        }
        // Reselecting the current view still deselects it, reselects it and notifies the listener.
        layout.currentClipView = clipView;
        layout.currentClipView.setSelected(true);
        if (layout.clipChangedListener != null) {
            layout.clipChangedListener.onClipChanged();
        }
    }
}
