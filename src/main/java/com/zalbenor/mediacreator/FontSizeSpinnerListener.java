package com.zalbenor.mediacreator;

import android.view.View;
import android.widget.AdapterView;

import com.zalbenor.mediacreator.helper.FontInfo;

class FontSizeSpinnerListener implements AdapterView.OnItemSelectedListener {

    final SubtitleItemActivity activity;
    final FontInfo.FontSize[] sizes;

    /**
     * sizes must follow the spinner's item order, since positions index it directly.
     */
    FontSizeSpinnerListener(SubtitleItemActivity paramSubtitleItemActivity, FontInfo.FontSize[] sizes) {
        this.activity = paramSubtitleItemActivity;
        this.sizes = sizes;
    }

    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        this.activity.fontInfo.setFontSize(this.sizes[paramInt]);
    }

    public void onNothingSelected(AdapterView<?> paramAdapterView) {
    }


}
