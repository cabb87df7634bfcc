package com.zalbenor.mediacreator;

/**
 * Posted from onEnd. Stops the player, ignoring an interrupt, then resets the layout
 * and shows the controls.
 */
class PreviewPlaybackTask implements Runnable {

	final PreviewActivity activity;

	PreviewPlaybackTask(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.player.stop();
		} catch (InterruptedException e) {
		}
		activity.getSurfaceViewLayout().showPausedState();
		activity.showControls();
	}
}
