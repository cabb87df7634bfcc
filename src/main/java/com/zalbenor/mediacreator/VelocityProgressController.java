/*
 * Forwards the maximum and current progress straight to the activity's seekBar.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class VelocityProgressController implements PlaybackProgressView {

	final VideoVelocityActivity activity;

	VelocityProgressController(VideoVelocityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void setMax(int max) {
		activity.seekBar.setMax(max);
	}

	@Override
	public void setProgress(int progress) {
		activity.seekBar.setProgress(progress);
	}

}
