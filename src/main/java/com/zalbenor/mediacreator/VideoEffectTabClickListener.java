/*
 * Handles the tab button that removes every filter on the effect screen. It moves the highlight to
 * this button, clears filters from both the stored sequence and the player, then calls
 * toggleAfterStart.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.widget.BoxDrawableButton;

class VideoEffectTabClickListener implements View.OnClickListener {
    private final VideoEffectActivity activity;
    private final BoxDrawableButton button;

    VideoEffectTabClickListener(VideoEffectActivity activity, BoxDrawableButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The null check covers the first selection, when no button has been highlighted yet.
        if (this.activity.selectedFilterButton != null) {
            this.activity.selectedFilterButton.setSelected(false);
            this.activity.selectedFilterButton.invalidate();
        }
        this.activity.selectedFilterButton = this.button;
        this.activity.selectedFilterButton.setSelected(true);
        this.activity.selectedFilterButton.invalidate();
        // Both the sequence and the player are cleared, so the returned result and the preview
        // stay in agreement.
        this.activity.clipSequence.clearFilters();
        this.activity.player.clearFilters();
        this.activity.toggleAfterStart();
    }
}
