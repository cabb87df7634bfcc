/*
 * Stores the font size chosen in a spinner on the subtitle being edited.
 */
package com.zalbenor.mediacreator;

import android.view.View;
import android.widget.AdapterView;

import com.zalbenor.mediacreator.helper.FontInfo;

class FontSizeSpinnerListener implements AdapterView.OnItemSelectedListener {

    final SubtitleItemActivity activity;
    final FontInfo.FontSize[] sizes;

    FontSizeSpinnerListener(SubtitleItemActivity activity, FontInfo.FontSize[] sizes) {
        this.activity = activity;
        this.sizes = sizes;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the sizes array given at construction, so that array must list
        // sizes in the spinner's order. An array shorter than the spinner throws an index
        // exception on the later positions.
        this.activity.fontInfo.setFontSize(this.sizes[position]);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }


}
