/*
 * Gathers the editor's current inputs into its font info, returns that info to the caller as an OK
 * result, then closes the editor.
 */
package com.zalbenor.mediacreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalbenor.mediacreator.animation.subtitle.SubtitleAnimationRegistry;
import com.zalbenor.mediacreator.helper.FontInfo;

class SubtitleItemConfirmListener implements View.OnClickListener {

    final SubtitleItemActivity activity;

    SubtitleItemConfirmListener(SubtitleItemActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Content, animation, font and size are all read again from the widgets here, so the
        // result matches what is shown even if no selection event has fired.
        this.activity.fontInfo.setContent(this.activity.subtitleText.getText().toString());
        this.activity.fontInfo.setAnimation(SubtitleAnimationRegistry.getInstance(this.activity).getAnimations()[this.activity.animationSpinner.getSelectedItemPosition()]);
        this.activity.fontInfo.setFontName(this.activity.fontButton.getFontName());
        this.activity.fontInfo.setLabel(this.activity.fontButton.getFontPath());
        this.activity.fontInfo.setTypeface(this.activity.fontButton.getTypeface());
        this.activity.fontInfo.setStyle(this.activity.fontButton.getFontStyle());
        // The size comes from the enum's declared order, while FontSizeSpinnerListener indexes its
        // own sizes array. The two choices agree only if that array is in the enum's order.
        this.activity.fontInfo.setFontSize(FontInfo.FontSize.values()[this.activity.sizeSpinner.getSelectedItemPosition()]);
        Intent intent = new Intent();
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SUBTITLE", this.activity.fontInfo);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }


}
