/*
 * Applies drags on the time range handles to the current font. Touch down pauses playback. Start
 * and end changes update both the font info and the overlay editor, then redraw the progress bar.
 * Touch up refreshes the list rows for that font.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.widget.TrimRangeController;

class FontTimingListener implements TrimRangeController.TrimRangeListener {

    final VideoFontActivity activity;

    FontTimingListener(VideoFontActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTouchDown() {
        activity.pausePlayback();
    }

    @Override
    public void onStartChanged(long start) {
        // getCurrentFont must not be null while a handle is dragged, or this line throws
        // NullPointerException.
        activity.clipSequence.getCurrentFont().setStartTime(start);
        activity.textOverlayEditor.setStartTime(start);
        activity.progressBar.invalidate();
    }

    @Override
    public void onTouchUp() {
        FontInfo fontInfo = activity.clipSequence.getCurrentFont();
        for(int i = 0;i<activity.fontListLayout.getChildCount();i++){
            VideoFontActivity.FontItemView item = (VideoFontActivity.FontItemView)activity.fontListLayout.getChildAt(i);
            // Unlike FontListListener, this loop has no break, so every row holding this same
            // object is refreshed.
            if(item.fontInfo == fontInfo){
                item.refreshLabels();
            }
        }
    }

    @Override
    public void onEndChanged(long end) {
        activity.clipSequence.getCurrentFont().setEndTime(end);
        activity.textOverlayEditor.setEndTime(end);
        activity.progressBar.invalidate();
    }
}
