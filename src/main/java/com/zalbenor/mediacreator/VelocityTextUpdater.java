/*
 * When run, sets the activity's time text to formatTime of the stored seconds.
 */
package com.zalbenor.mediacreator;

class VelocityTextUpdater implements Runnable {

	final VideoVelocityActivity activity;
	final double time;

	VelocityTextUpdater(VideoVelocityActivity activity, double time) {
		this.activity = activity;
		this.time = time;
	}

	@Override
	public void run() {
		activity.timeText.setText(activity.formatTime(time));
	}

}
