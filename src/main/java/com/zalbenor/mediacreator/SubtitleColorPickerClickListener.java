/*
 * Click handler of SubtitleItemActivity's colour button that opens a ColorPickerDialog; it writes
 * nothing itself, and the picked colour is applied by the select listener it hands to the dialog,
 * which reaches the activity back through this object.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.ui.colorpicker.ColorPickerDialog;

class SubtitleColorPickerClickListener implements View.OnClickListener {

    final SubtitleItemActivity activity;

    SubtitleColorPickerClickListener(SubtitleItemActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The dialog opens on the subtitle's current colour. The chosen colour comes back through
        // SubtitleColorSelectListener.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this.activity, this.activity.fontInfo.getColor(), "选择", new SubtitleColorSelectListener(this));
        colorPickerDialog.show();
    }


}
