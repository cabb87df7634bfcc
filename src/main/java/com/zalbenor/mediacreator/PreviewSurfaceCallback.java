/*
 * Gives the player the new surface holder on a size or format change, but only once the player is
 * prepared. Surface creation and destruction are ignored.
 */
package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class PreviewSurfaceCallback implements SurfaceHolder.Callback {

	final PreviewActivity activity;

	PreviewSurfaceCallback(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
			int height) {
		if (activity.player.isPrepared()) {
			activity.player.setDisplay(surfaceHolder);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
}
