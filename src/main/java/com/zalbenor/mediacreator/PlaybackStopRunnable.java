package com.zalbenor.mediacreator;

class PlaybackStopRunnable implements Runnable {

	VideoMainActivity activity;
	
	PlaybackStopRunnable(VideoMainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void run() {
		try {
			// An interrupt is swallowed so the surface still stops.
			activity.player.stop();
		} catch (InterruptedException e) {
		}
		activity.getSurfaceViewLayout().showPausedState();
	}
}
