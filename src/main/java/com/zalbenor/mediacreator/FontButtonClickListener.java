/*
 * Handles a tap on a font button in one of two ways. While the clip sequence is editing a font, it
 * restyles the current overlay. Otherwise it creates a new overlay: it places the overlay editor
 * over the drawn video picture and gives it placeholder text and a start and end time. It then
 * registers a matching FontInfo in the clip sequence, lays the timing editor over the progress
 * bar's track, adds a list row and moves the selection to that row.
 */
package com.zalbenor.mediacreator;

import android.graphics.Rect;
import android.view.View;

import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.widget.FontButton;

class FontButtonClickListener implements View.OnClickListener {

	final VideoFontActivity activity;
	final FontButton button;

	FontButtonClickListener(VideoFontActivity activity, FontButton button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		if (activity.clipSequence.getStatus() == ClipSequenceInfo.STATUS.EDITING_FONT) {
			activity.textOverlayEditor.applyFont(button.getTypeface(),
					button.getFontStyle(), button.getFontName(), button.getFontPath());
		} else {
			Rect picture = activity.player.videoRect;
			// The overlay origin is the surface view's position plus the picture's offset inside
			// it. A surface at (0, 100) with a video rect whose left is 20 and top is 30 gives
			// (20, 130).
			activity.textOverlayEditor.setBounds(activity.surfaceView.getX() + picture.left,
					activity.surfaceView.getY() + picture.top,
					picture.width(),
					picture.height());
			activity.textOverlayEditor.applyText(
					"\u8f93\u5165\u6587\u5b57",
					60.0F,
					button.getFontName(),
					button.getFontPath(),
					button.getTypeface(),
					button.getFontStyle());
			activity.textOverlayEditor.setStartTime(activity.position);
			// The default span is 4,000,000 position units after the start, clamped to the
			// sequence length. A start of 8,000,000 in a 10,000,000-long sequence ends at
			// 10,000,000, not 12,000,000.
			long end = activity.position + 4000000L;
			if (end > activity.clipSequence.getTotalDuration()) {
				end = activity.clipSequence.getTotalDuration();
			}
			activity.textOverlayEditor.setEndTime(end);
			// prepareNewFont is called before addNewFont, which returns the FontInfo that the
			// following lines fill in.
			activity.clipSequence.prepareNewFont();
			FontInfo fontInfo = activity.clipSequence.addNewFont();
			fontInfo.setContent("\u8f93\u5165\u6587\u5b57");
			fontInfo.setColor(VideoFontActivity.defaultTextColor);
			fontInfo.setStartTime(activity.position);
			fontInfo.setStyle(button.getFontStyle());
			// The end is taken from the editor so it matches the clamped overlay end.
			fontInfo.setEndTime(activity.textOverlayEditor.getEndTime());
			// The padding is excluded from both the x origin and the width, so the timing editor
			// spans only the bar's track.
			activity.timingEditor.setOrigin(
					activity.progressBar.getX() + activity.progressBar.getPaddingLeft(),
					activity.progressBar.getY(),
					activity.progressBar.getWidth()
							- activity.progressBar.getPaddingLeft()
							- activity.progressBar.getPaddingRight(),
					activity.progressBar.getHeight());
			// The range is read back from the overlay editor, so it uses the clamped end.
			activity.timingEditor.setRange(
					activity.textOverlayEditor.getStartTime(),
					activity.textOverlayEditor.getEndTime(),
					activity.progressBar.getProgress(),
					activity.progressBar.getBackgroundWidth());
			activity.progressBar.invalidate();
			VideoFontActivity.FontItemView itemView = activity.new FontItemView(activity);
			itemView.setFontInfo(fontInfo);
			activity.fontListLayout.addView(itemView);
			itemView.setOnRemoveListener(new FontViewRemoveListener(this));
			// updateHighlight runs on the previous item while it is still selectedItem, and on the
			// new item once it has become selectedItem.
			if (activity.selectedItem != null) {
				activity.selectedItem.updateHighlight();
			}
			activity.selectedItem = itemView;
			activity.selectedItem.updateHighlight();
		}
	}
}
