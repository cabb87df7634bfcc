/*
 * Opens VideoFontActivity on a long press, passing the layout's clip sequence under the same extra
 * key that the effect click listener uses.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Intent;
import android.view.View;

import com.zalbenor.mediacreator.VideoFontActivity;

class VideoFontLongClickListener implements View.OnLongClickListener {
    final ImageLayout layout;

    VideoFontLongClickListener(ImageLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onLongClick(View v) {
        Intent intent = new Intent(layout.getContext(), VideoFontActivity.class);
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", layout.getClipSequence());
        layout.getContext().startActivity(intent);
        // Returning false leaves the long press unconsumed, so the view may still treat the
        // release as an ordinary click.
        return false;
    }
}
