/*
 * Keeps parallel lists of option values and labels plus a selected index, which the package's
 * touch listener changes. onDraw spreads the labels across equal slots and draws the selected one
 * in white and bold.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of options (a value and its label); a horizontal swipe steps the selection, which is drawn
 * highlighted.
 */
public class SpinBar extends View {
    public interface OnValueChangeListener {
        void onValueChanged(double value);
    }

    int selectedIndex = 0;
    List<Double> values = new ArrayList<Double>();
    private List<String> labels = new ArrayList<String>();
    OnValueChangeListener listener = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpinBar(Context context) {
        this(context, null);
    }

    public SpinBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        setOnTouchListener(new SpinBarTouchListener(this));
    }

    public void addOption(double value, String label) {
        values.add(value);
        labels.add(label);
        invalidate();
    }

    public void setCurSel(int index) {
        // Clamped to the list range; with no options the index becomes 0. getValue then needs at
        // least one option to have been added.
        selectedIndex = Math.max(0, Math.min(index, values.size() - 1));
        invalidate();
    }

    public void setCurValue(double value) {
        // indexOf compares boxed doubles by exact equality, so only a value passed to addOption
        // exactly selects anything; other values leave the selection as it is.
        int index = values.indexOf(value);
        if (index >= 0) {
            setCurSel(index);
        }
    }

    public double getValue() {
        return values.get(selectedIndex);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = labels.size();
        // The baseline centres the text vertically in the view.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selectedIndex ? 0xFFFFFFFF : 0xFF808080);
            paint.setFakeBoldText(i == selectedIndex);
            // Each label sits at the centre of its equal slot; three labels in 300 px go at 50,
            // 150 and 250.
            canvas.drawText(labels.get(i), getWidth() * (2 * i + 1) / (2f * count), y, paint);
        }
    }
}
