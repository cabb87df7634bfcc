/*
 * Stops playback, has the overlay editor commit its edits to the font, and returns clipSequence
 * under the VIDEO_CLIP_SEQUENCE key with RESULT_OK before finishing.
 */
package com.zalbenor.mediacreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FontConfirmListener implements View.OnClickListener {

    final VideoFontActivity activity;

    FontConfirmListener(VideoFontActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopPlayback();
        activity.textOverlayEditor.commitToFont();
        Intent intent = new Intent();
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", activity.clipSequence);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
