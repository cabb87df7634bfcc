/*
 * One listener per FontButton in SubtitleItemActivity: a click copies that button's font into the
 * activity's fontInfo and makes the button the single selected one, tracked in the activity's
 * fontButton field.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.widget.FontButton;

class SubtitleFontButtonClickListener implements View.OnClickListener {

    final SubtitleItemActivity activity;
    final FontButton button;

    SubtitleFontButtonClickListener(SubtitleItemActivity activity, FontButton button) {
        this.activity = activity;
        this.button = button;
    }

    /**
     * The font is copied into fontInfo first, then the selection mark moves from the old
     * fontButton to this one.
     */
    public void onClick(View v) {
        this.activity.fontInfo.setFontName(this.button.getFontName());
        // The label field is filled from the button's font path, not from its font name.
        this.activity.fontInfo.setLabel(this.button.getFontPath());
        this.activity.fontInfo.setTypeface(this.button.getTypeface());
        this.activity.fontInfo.setStyle(this.button.getFontStyle());
        // fontButton is null until the first pick, so on that click there is no old mark to clear.
        if (this.activity.fontButton != null) {
            this.activity.fontButton.setSelected(false);
            this.activity.fontButton.invalidate();
        }
        // SubtitleItemConfirmListener reads fontButton on confirm, so it must point at the chosen
        // button.
        this.activity.fontButton = this.button;
        this.activity.fontButton.setSelected(true);
        this.activity.fontButton.invalidate();
    }
}
