/*
 * Posted through View.post by ThumbLoader, so the clip view is invalidated on the UI thread once
 * its thumbnail is set.
 */
package com.zalbenor.mediacreator.widget;

class ThumbInvalidateRunnable implements Runnable {
    final ThumbLoader thumbLoader;

    ThumbInvalidateRunnable(ThumbLoader thumbLoader) {
        super();
        this.thumbLoader = thumbLoader;
    }

    @Override
    public void run() {
        this.thumbLoader.clipView.invalidate();
    }
}
