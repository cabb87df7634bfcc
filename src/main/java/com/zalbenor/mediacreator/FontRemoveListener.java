/*
 * On a row's removal, drops its font from the clip sequence and removes the row from the list. If
 * a player exists, it also gets the updated font list.
 */
package com.zalbenor.mediacreator;

class FontRemoveListener implements VideoFontActivity.FontItemRemovedCallback {

	final VideoFontActivity activity;

	FontRemoveListener(VideoFontActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemRemove(VideoFontActivity.FontItemView itemView) {
		activity.clipSequence.removeFont(itemView.fontInfo);
		activity.fontListLayout.removeView(itemView);
		if (activity.player != null) {
			activity.player.setFonts(activity.clipSequence.getFonts());
		}
	}

}
