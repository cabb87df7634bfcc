/*
 * Opens a colour picker for one font list item when that item has font info: the dialog starts
 * from the item's current colour, and its choice goes to a ColorSelectListener that holds this
 * listener and reaches the item through it.
 */
package com.zalbenor.mediacreator;

import android.graphics.Color;
import android.view.View;

import com.zalbenor.mediacreator.ui.colorpicker.ColorPickerDialog;

class ColorPickerClickListener implements View.OnClickListener {

	final VideoFontActivity.FontItemView	itemView;
	final VideoFontActivity					activity;

	ColorPickerClickListener(VideoFontActivity.FontItemView itemView, VideoFontActivity activity) {
		this.itemView = itemView;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (null != itemView.fontInfo) {
			// The colour is rebuilt from its red, green and blue parts, so the dialog starts from
			// an opaque copy. For example, 0x80FF0000 becomes 0xFFFF0000.
			ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
					itemView.getContext(),
					Color.rgb(Color.red(itemView.fontInfo.getColor()),
							Color.green(itemView.fontInfo.getColor()),
							Color.blue(itemView.fontInfo.getColor())),
					"选择",
					new ColorSelectListener(this));
			colorPickerDialog.show();
		}
	}
}
