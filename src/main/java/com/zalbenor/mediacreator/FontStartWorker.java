/*
 * Generates the progress bar's thumbnails, reaching the activity through its FontStartRunnable
 * owner. It runs on the thread that owner starts.
 */
package com.zalbenor.mediacreator;

class FontStartWorker implements Runnable {

    final FontStartRunnable owner;

    FontStartWorker(FontStartRunnable owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.progressBar.generateThumbnails();
    }
}
