/*
 * A background thread that builds the clip's thumbnail by calling createThumbnail with clipInfo
 * and 255, 255, stores it with setThumb, and then posts a ThumbInvalidateRunnable so the redraw is
 * requested on the UI thread.
 */
package com.zalbenor.mediacreator.widget;

import android.graphics.Bitmap;

class ThumbLoader extends Thread {
    final VideoClipView clipView;

    ThumbLoader(VideoClipView clipView) {
        super();
        this.clipView = clipView;
    }

    @Override
    public void run() {
        Bitmap bitmap = clipView.createThumbnail(clipView.clipInfo, 255, 255);
        clipView.setThumb(bitmap);
        clipView.post(new ThumbInvalidateRunnable(this));
    }
}
