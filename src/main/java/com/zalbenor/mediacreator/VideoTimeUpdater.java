/*
 * Holds one time value and, when run, writes it formatted through the video activity into its time
 * text.
 */
package com.zalbenor.mediacreator;

class VideoTimeUpdater implements Runnable {

	VideoMainActivity activity;
	double time;
	
	VideoTimeUpdater(VideoMainActivity activity,double time){
		this.activity=activity;
		this.time=time;
	}
	
	@Override
	public void run() {	 		
		activity.timeText.setText(activity.formatTime(time));
	}
	
	
}
