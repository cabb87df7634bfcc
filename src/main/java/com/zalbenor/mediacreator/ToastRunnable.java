/*
 * Shows a short toast with the load-failed text, using the loader's host as the context. It must
 * run on a thread with a Looper, such as the UI thread it is posted to.
 */
package com.zalbenor.mediacreator;

import android.widget.Toast;

class ToastRunnable implements Runnable {

    final MainActivity.PickedVideoLoader loader;

    ToastRunnable(MainActivity.PickedVideoLoader loader){
        this.loader = loader;
    }

    @Override
    public void run() {
        Toast.makeText(
                loader.host,
                loader.host.getResources()
                        .getString(R.string.text_load_failed),
                Toast.LENGTH_SHORT).show();
    }
}
