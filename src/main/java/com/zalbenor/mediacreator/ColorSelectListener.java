/*
 * Applies a colour picked in the dialog to the item reached through the click listener. It stores
 * an opaque copy in the font info, tints the name text, and asks the overlay editor to restyle.
 */
package com.zalbenor.mediacreator;

import android.graphics.Color;

import com.zalbenor.mediacreator.ui.colorpicker.ColorPickerDialog;

class ColorSelectListener implements ColorPickerDialog.ColorChangeListener {

	final ColorPickerClickListener clickListener;

	ColorSelectListener(ColorPickerClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onColorChanged(int color) {
		clickListener.itemView.fontInfo.setColor(Color.rgb(Color.red(color),
				Color.green(color), Color.blue(color)));
		// The name text gets the colour as passed, alpha included, while the stored copy has alpha
		// forced to 255.
		clickListener.itemView.nameText.setTextColor(color);
		clickListener.itemView.activity.textOverlayEditor.refreshStyle();
	}

}
