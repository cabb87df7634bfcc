/*
 * Leaves the font screen without a result: playback stops, the current font, if there is one, is
 * removed from the text overlay editor, and the activity finishes.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class FontCloseListener implements View.OnClickListener {

    final VideoFontActivity activity;

    FontCloseListener(VideoFontActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopPlayback();
        if(activity.clipSequence.getCurrentFont() != null){
            activity.textOverlayEditor.removeFont(activity.clipSequence.getCurrentFont());
        }
        activity.finish();
    }
}
