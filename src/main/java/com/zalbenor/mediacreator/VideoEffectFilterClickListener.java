/*
 * Applies one video filter on the effect screen. The player swaps in the filter, and only when
 * that returns a FilterInfo is the result recorded in the shared clip sequence. The highlight then
 * moves to this filter's button and toggleAfterStart runs.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.filters.video.IVideoFilter;
import com.zalbenor.mediacreator.helper.FilterInfo;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;

class VideoEffectFilterClickListener implements View.OnClickListener {
    private final VideoEffectActivity activity;
    private final IVideoFilter filter;
    private final BoxDrawableButton button;

    VideoEffectFilterClickListener(
            VideoEffectActivity activity,
            IVideoFilter filter,
            BoxDrawableButton button
    ) {
        this.activity = activity;
        this.filter = filter;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        FilterInfo effect = this.activity.player.replaceFilter(this.filter, -1, -1);
        // A null result leaves the sequence, the selection and playback untouched.
        if (effect != null) {
            this.activity.clipSequence.setFilter(effect);
            // The previously selected button is used without a null check, so a button must
            // already be selected when this runs.
            this.activity.selectedFilterButton.setSelected(false);
            this.activity.selectedFilterButton.invalidate();
            this.activity.selectedFilterButton = this.button;
            this.activity.selectedFilterButton.setSelected(true);
            this.activity.selectedFilterButton.invalidate();
            this.activity.toggleAfterStart();
        }
    }
}
