/*
 * Asks the player to replace its filter with this one; only when filter details come back are they
 * stored in the clip sequence, the selected mark moved to this button and toggleAfterStart called.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.filters.video.IVideoFilter;
import com.zalbenor.mediacreator.helper.FilterInfo;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;

class FilterApplyClickListener implements View.OnClickListener{

	VideoMainActivity activity;
	IVideoFilter filter;
	BoxDrawableButton button;
	
	FilterApplyClickListener(VideoMainActivity activity,IVideoFilter filter,BoxDrawableButton button){
		this.activity=activity;
		this.filter=filter;
		this.button=button;
	}
	
	@Override
	public void onClick(View v) {	
		
		// A null result leaves the sequence, the selection and playback untouched.
		FilterInfo filterInfo=activity.player.replaceFilter(filter,-1,-1);		
		if(filterInfo!=null){
			activity.clipSequence.setFilter(filterInfo);
			//选中的按钮效果
			activity.selectedFilterButton.setSelected(false);
			activity.selectedFilterButton.invalidate();
			
			activity.selectedFilterButton=button;
		    activity.selectedFilterButton.setSelected(true);
		    activity.selectedFilterButton.invalidate();

		    activity.toggleAfterStart();
		}
	}
}
