/*
 * Copies a spinner choice onto the subtitle's font info. The selected position indexes the
 * animation registry's array, so the spinner's items must be listed in the same order as that
 * array.
 */
package com.zalbenor.mediacreator;

import android.view.View;
import android.widget.AdapterView;

import com.zalbenor.mediacreator.animation.subtitle.SubtitleAnimationRegistry;

class AnimationSpinnerListener implements AdapterView.OnItemSelectedListener {

    final SubtitleItemActivity activity;

    AnimationSpinnerListener(SubtitleItemActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.activity.fontInfo.setAnimation(SubtitleAnimationRegistry.getInstance(this.activity).getAnimations()[position]);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }


}
