/*
 * Opens VideoEffectActivity when clicked, handing it the layout's clip sequence under the same
 * string key that the font long-click listener uses.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Intent;
import android.view.View;

import com.zalbenor.mediacreator.VideoEffectActivity;

class VideoEffectClickListener implements View.OnClickListener {
    final ImageLayout layout;

    VideoEffectClickListener(ImageLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(layout.getContext(), VideoEffectActivity.class);
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", layout.getClipSequence());
        layout.getContext().startActivity(intent);
    }
}
