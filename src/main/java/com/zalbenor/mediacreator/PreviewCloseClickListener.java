/*
 * Stops playback before closing the preview screen.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class PreviewCloseClickListener implements View.OnClickListener {

	final PreviewActivity activity;

	PreviewCloseClickListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.stopPlayback();
		activity.finish();
	}

}
