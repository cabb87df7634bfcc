/*
 * Starts playback from 0 when the surface appears. On a change it re-attaches the display if
 * playing, or otherwise restarts from 0. The first change after creation restarts again unless
 * playback is already running.
 */
package com.zalbenor.mediacreator;

import android.view.SurfaceHolder;

class VelocitySurfaceCallback implements SurfaceHolder.Callback {

	final VideoVelocityActivity activity;

	VelocitySurfaceCallback(VideoVelocityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (activity.player.isPlaying()) {
			activity.player.setDisplay(holder);
		} else {
			activity.startPlayback(0);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		activity.startPlayback(0);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

}
