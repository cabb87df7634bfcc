package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.ui.colorpicker.ColorPickerDialog;

class ColorSelectListener2 implements ColorPickerDialog.ColorChangeListener {

    final ColorPickerClickListener2 owner;

    ColorSelectListener2(ColorPickerClickListener2 paramColorPickerClickListener2) {
        this.owner = paramColorPickerClickListener2;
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
