/*
 * Toggles play and pause on ACTION_DOWN only. It returns false, so the layout's own touch handling
 * still runs.
 */
package com.zalbenor.mediacreator;

import android.view.MotionEvent;
import android.view.View;

class PreviewLayoutTouchListener implements View.OnTouchListener {

	final PreviewActivity activity;

	PreviewLayoutTouchListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.togglePlayPause();
		}
		return false;
	}

}
