/*
 * Keeps the font list rows in step with the text overlay editor. A discarded font removes its row
 * and clears selectedItem if that row was selected. A saved font refreshes its row's labels.
 * Closing the editor hides the timing handles and redraws the progress bar. Rows are found by
 * object identity, not equals.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.widget.TextOverlayEditor;

class FontListListener implements TextOverlayEditor.TextEditListener {

    final VideoFontActivity activity;

    FontListListener(VideoFontActivity activity){
        this.activity = activity;
    }

    @Override
    public void onFontDiscarded(FontInfo font) {
        for(int i = 0;i<activity.fontListLayout.getChildCount();i++){
            VideoFontActivity.FontItemView item = (VideoFontActivity.FontItemView)activity.fontListLayout.getChildAt(i);
            if(item.getFontInfo() == font){
                // Removing a child shifts the later ones down. The break just after keeps the
                // index loop from reading a shifted child.
                activity.fontListLayout.removeView(item);
                if(activity.selectedItem == item){
                    activity.selectedItem = null;
                }
                break;
            }
        }
    }

    @Override
    public void onFontSaved(FontInfo font) {
        for(int i = 0;i<activity.fontListLayout.getChildCount();i++){
            VideoFontActivity.FontItemView item = (VideoFontActivity.FontItemView)activity.fontListLayout.getChildAt(i);
            if(item.getFontInfo() == font){
                item.refreshLabels();
                break;
            }
        }
    }

    @Override
    public void onClose() {
        activity.timingEditor.hideHandles();
        activity.progressBar.invalidate();
    }
}
