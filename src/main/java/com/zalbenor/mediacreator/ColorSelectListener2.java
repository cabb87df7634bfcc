package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.ui.colorpicker.ColorPickerDialog;

class ColorSelectListener2 implements ColorPickerDialog.ColorChangeListener {

    final SubtitleColorPickerClickListener owner;

    ColorSelectListener2(SubtitleColorPickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onColorChanged(int paramInt) {
        // The colour is stored in fontInfo and shown on colorButton. invalidate redraws the button
        // at once.
        this.owner.activity.fontInfo.setColor(paramInt);
        this.owner.activity.colorButton.setColor(paramInt);
        this.owner.activity.colorButton.invalidate();
    }
}
