/*
 * Receives the colour picked in the dialog and applies it to SubtitleItemActivity, reaching the
 * activity through the click listener that opened the dialog; the choice lands in fontInfo at
 * once, with no confirm step here.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.ui.colorpicker.ColorPickerDialog;

class SubtitleColorSelectListener implements ColorPickerDialog.ColorChangeListener {

    final SubtitleColorPickerClickListener owner;

    SubtitleColorSelectListener(SubtitleColorPickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onColorChanged(int color) {
        // The colour is stored in fontInfo and shown on colorButton. invalidate redraws the button
        // at once.
        this.owner.activity.fontInfo.setColor(color);
        this.owner.activity.colorButton.setColor(color);
        this.owner.activity.colorButton.invalidate();
    }
}
