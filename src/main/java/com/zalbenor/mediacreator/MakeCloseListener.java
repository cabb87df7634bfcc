/*
 * Stops the service through the activity's connector before finishing, while the activity is still
 * alive.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class MakeCloseListener implements View.OnClickListener{

    final MakeActivity activity;

    MakeCloseListener(MakeActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.connector.stopService();
        activity.finish();
    }
}
