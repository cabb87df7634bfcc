package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class PreviewSurfaceCallback implements SurfaceHolder.Callback {

	final PreviewActivity activity;

	PreviewSurfaceCallback(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int width,
			int height) {
		// The display is attached only once the player is prepared. An unprepared player gets no
		// surface here.
		if (activity.player.isPrepared()) {
			activity.player.setDisplay(arg0);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}
}
