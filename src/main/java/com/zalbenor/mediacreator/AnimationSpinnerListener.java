package com.zalbenor.mediacreator;

import android.view.View;
import android.widget.AdapterView;

import com.zalbenor.mediacreator.animation.subtitle.SubtitleAnimationRegistry;

class AnimationSpinnerListener implements AdapterView.OnItemSelectedListener {

    final SubtitleItemActivity activity;

    AnimationSpinnerListener(SubtitleItemActivity paramSubtitleItemActivity) {
        this.activity = paramSubtitleItemActivity;
    }

    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        // The spinner position indexes the registry array directly, so the adapter must list the
        // animations in the same order and count.
        this.activity.fontInfo.setAnimation(SubtitleAnimationRegistry.getInstance(this.activity).getAnimations()[paramInt]);
    }

    public void onNothingSelected(AdapterView<?> paramAdapterView) {
    }


}
