/*
 * Deletes a font list row. The row's font is removed from the overlay editor, then the row goes to
 * its remove listener. Without a listener the row stays in the list.
 */
package com.zalbenor.mediacreator;

import android.view.View;

class FontDeleteClickListener implements View.OnClickListener {

	final VideoFontActivity.FontItemView itemView;
	final VideoFontActivity activity;

	FontDeleteClickListener(VideoFontActivity.FontItemView itemView, VideoFontActivity activity) {
		this.itemView = itemView;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		itemView.activity.textOverlayEditor.removeFont(itemView.fontInfo);
		if (itemView.removeListener != null) {
			itemView.removeListener.onItemRemove(itemView);
		}
	}
}
