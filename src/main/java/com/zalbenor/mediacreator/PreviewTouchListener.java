/*
 * Any touch on its views restarts the 3-second hide countdown. It returns false, so the seek bar
 * still handles the touch.
 */
package com.zalbenor.mediacreator;

import android.view.MotionEvent;
import android.view.View;

class PreviewTouchListener implements View.OnTouchListener {

	final PreviewActivity activity;

	PreviewTouchListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.scheduleHide(3000);
		return false;
	}

}
