/*
 * Lays out children only at the bounds they already hold, so placement stays with whoever
 * positions them. Measuring still runs for every child, and the container itself takes its spec
 * size.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Container whose children are placed by hand (child.layout, setX/setY): it measures them, and
 * its layout pass lays each again where it is, which ends its layout request (an EditText whose
 * size changed scrolls its line into view only then).
 */
public class TextMoveLayout extends ViewGroup {
    public TextMoveLayout(Context context) {
        this(context, null);
    }

    public TextMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against this layout's own specs so each has a measured size; the
        // layout pass below does not apply it.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize takes the spec size for exact and at-most specs, and the suggested
        // minimum only when the spec is unspecified.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The arguments are ignored; each child is laid out again at its current left, top,
            // right and bottom, so this pass never moves or resizes anything.
            child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        }
    }
}
