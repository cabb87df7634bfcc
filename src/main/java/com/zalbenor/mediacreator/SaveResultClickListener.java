/*
 * Returns the edited clip sequence to the caller as an OK result, then closes the subtitle
 * activity.
 */
package com.zalbenor.mediacreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class SaveResultClickListener implements View.OnClickListener{
	SubtitleActivity activity;
	
	SaveResultClickListener(SubtitleActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {		
		//保存数据并返回
		Intent intent = new Intent();      
		intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", activity.clipSequence);            
		// The result is set before finish so that it reaches the calling activity.
		activity.setResult(Activity.RESULT_OK, intent);  
		activity.finish();
	}
}
