/*
 * Holds one time value and, when run, writes it formatted through the activity into its time
 * label.
 */
package com.zalbenor.mediacreator;

class AudioTimeUpdater implements Runnable {

	AudioMergeActivity activity;
	double time;
	
	AudioTimeUpdater(AudioMergeActivity activity,double time){
		this.activity=activity;
		this.time=time;
	}
	
	@Override
	public void run() {
		
		activity.timeLabel.setText(activity.formatTime(time));	
	}
}
