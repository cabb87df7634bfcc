/*
 * Handles the font list's row actions: delete removes the font at a position and refreshes the
 * adapter, while preview records the font and opens its editor with request code 1, as a row tap
 * does.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;

import com.zalbenor.mediacreator.b.FontListAdapter;

class SubtitleListCallback implements FontListAdapter.ItemActionListener {

	SubtitleActivity activity;
	
	SubtitleListCallback(SubtitleActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onDelete(int position) {
		activity.clipSequence.getFonts().remove(position);			
		// Notified after removal so the list redraws without the deleted font.
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onPreview(int position) {
		activity.selectedIndex=position;
		activity.selectedFont=activity.clipSequence.getFonts().get(position);
    	
        Intent intent = new Intent(activity,SubtitleItemActivity.class);
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SUBTITLE", activity.selectedFont);
        activity.startActivityForResult(intent,1);  
	}
}
