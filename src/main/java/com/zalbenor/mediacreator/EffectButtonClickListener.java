/*
 * Opens the effect panel and makes this listener's button the highlighted tool. Before the new
 * button is recorded in the shared toolButton field, the previously recorded button is deselected
 * and redrawn.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.widget.DrawableButton;

class EffectButtonClickListener implements View.OnClickListener {

    final VideoMainActivity activity;

    final DrawableButton button;

    EffectButtonClickListener(VideoMainActivity activity, DrawableButton button) {
        this.activity = activity;
        this.button = button;
    }

    public void onClick(View view) {
        this.activity.showPanel(VideoMainActivity.ShowType.EFFECT);
        // toolButton can be null when no tool has been chosen yet, so it is checked before it is
        // cleared.
        if (this.activity.toolButton != null) {
            this.activity.toolButton.setSelected(false);
            this.activity.toolButton.invalidate();
        }
        this.activity.toolButton = this.button;
        this.activity.toolButton.setSelected(true);
        this.activity.toolButton.invalidate();
    }


}
