/*
 * On a tap on a subtitle row, records the row's position and font in the activity, then opens the
 * subtitle item editor with that font, expecting a result.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SubtitleItemClickListener implements AdapterView.OnItemClickListener {
	
	SubtitleActivity activity;
	
	SubtitleItemClickListener(SubtitleActivity activity){
		this.activity=activity;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    	
		// The row position indexes the sequence's font list directly, so list rows must follow
		// that list's order.
		activity.selectedIndex=position;
		activity.selectedFont=activity.clipSequence.getFonts().get(position);
    	
        Intent intent = new Intent(activity,SubtitleItemActivity.class);
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SUBTITLE", activity.selectedFont);       
        // Request code 1 is shared with SubtitleListCallback.onPreview, which opens the same
        // editor.
        activity.startActivityForResult(intent,1); 
    }
}
