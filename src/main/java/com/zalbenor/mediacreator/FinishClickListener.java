/*
 * Closes the subtitle activity on click, without setting any result first.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class FinishClickListener implements View.OnClickListener{

	SubtitleActivity activity;
	
	FinishClickListener(SubtitleActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		
		activity.finish();
	}
}
