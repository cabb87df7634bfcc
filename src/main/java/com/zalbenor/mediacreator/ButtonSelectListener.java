/*
 * Makes its button the activity's one selected filter button, clears filters on both the clip
 * sequence and the player, then calls the activity's toggleAfterStart.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.widget.BoxDrawableButton;

class ButtonSelectListener implements View.OnClickListener{

	VideoMainActivity activity;
	BoxDrawableButton button;
	ButtonSelectListener(VideoMainActivity activity,BoxDrawableButton button){
		this.activity=activity;
		this.button=button;
	}
	
	@Override
	public void onClick(View v) {		
		// There may be no earlier selection, so only a present one is unmarked and redrawn.
		if(activity.selectedFilterButton!=null){
			activity.selectedFilterButton.setSelected(false);
			activity.selectedFilterButton.invalidate();	
		}
			
		activity.selectedFilterButton=button;
		activity.selectedFilterButton.setSelected(true);
		// invalidate makes the button redraw so its new selected look shows.
		activity.selectedFilterButton.invalidate();	
		
		activity.clipSequence.clearFilters();
		activity.player.clearFilters();
		
		activity.toggleAfterStart();
	}
}
