package com.zalbenor.mediacreator;

class PlaybackStopRunnable implements Runnable {

	VideoMainActivity activity;
	
	PlaybackStopRunnable(VideoMainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void run() {
		try {
			// The return value is ignored; an interrupt is swallowed so the surface still stops.
			activity.player.isFinished();
		} catch (InterruptedException e) {
		}
		activity.getSurfaceLayout().stop();
	}
}
