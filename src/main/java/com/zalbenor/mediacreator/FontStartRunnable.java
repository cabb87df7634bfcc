/*
 * Runs FontStartWorker on a new thread, so the thread that runs this runnable does not wait for
 * thumbnail generation.
 */
package com.zalbenor.mediacreator;

class FontStartRunnable implements Runnable {

    final VideoFontActivity activity;

    FontStartRunnable(VideoFontActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        Thread thread = new Thread(new FontStartWorker(this));

        thread.start();
    }
}
