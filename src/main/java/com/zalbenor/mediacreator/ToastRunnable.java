package com.zalbenor.mediacreator;

import android.widget.Toast;

/**
 * Shows a short load-failed toast, using the loader's host as the context.
 */
class ToastRunnable implements Runnable {

    final MainActivity.PhotoThumbnailLoader activity;

    ToastRunnable(MainActivity.PhotoThumbnailLoader activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(
                activity.host,
                activity.host.getResources()
                        .getString(R.string.text_load_failed),
                Toast.LENGTH_SHORT).show();
    }
}
