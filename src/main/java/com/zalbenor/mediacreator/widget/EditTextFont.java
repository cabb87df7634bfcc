/*
 * Stacks a TextView and an EditText at the same centered spot inside a RelativeLayout. Every style
 * and text setter applies the same value to both children, while the getters read only from the
 * EditText. The children are built in the constructor, so they are non-null from then on. Edits
 * made in the EditText are passed to a ForwardingTextWatcher that holds this view.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

public class EditTextFont extends RelativeLayout {
    public EditTextFont(Context context) {
        this(context, null, 0);
    }

    public EditTextFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    TextView textView = null;
    EditText editText = null;
    Vector<TextWatcher> textWatchers = new Vector<>();
    private void initViews(Context context)
    {
        // The layout itself asks for wrap-content size in both directions.
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Both children share this one params object, so a rule added to it later affects both.
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // CENTER_IN_PARENT already covers the two centering rules above.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        textView = new TextView(context);
        editText = new EditText(context);

        // Children draw in the order they are added, so the EditText is drawn on top of the
        // TextView at the same position.
        this.addView(textView);
        this.addView(editText);

        textView.setLayoutParams(layoutParams);
        editText.setLayoutParams(layoutParams);

        editText.addTextChangedListener(new ForwardingTextWatcher(this));
    }

    public int getCurrentTextColor() {
        return editText.getCurrentTextColor();
    }

    /**
     * Returns the EditText's live Editable; typing changes this, not the TextView.
     */
    public Editable getText() {
        return editText.getText();
    }

    public float getTextSize() {
        return editText.getTextSize();
    }

    public Typeface getTypeface()
    {
        return editText.getTypeface();
    }

    public void setPaintStrokeWidth(float width) {
        textView.getPaint().setStrokeWidth(width);
        editText.getPaint().setStrokeWidth(width);
    }

    public void setPaintStyle(Paint.Style style) {
        textView.getPaint().setStyle(style);
        editText.getPaint().setStyle(style);
    }

    public void setSingleLine(boolean value) {
        textView.setSingleLine(value);
        editText.setSingleLine(value);
    }

    public void setText(String value) {
        textView.setText(value);
        editText.setText(value);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        editText.setTextColor(color);
    }

    /**
     * TextView.setTextSize(float) takes sp, while getTextSize returns pixels. A value read back
     * differs from the one set unless the scaled density is 1.
     */
    public void setTextSize(float size) {
        textView.setTextSize(size);
        editText.setTextSize(size);
    }

    public void setTypeface(Typeface tf) {
        textView.setTypeface(tf);
        editText.setTypeface(tf);
    }

    /**
     * Also passes the visibility to both children, so they match this layout.
     */
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        textView.setVisibility(visibility);
        editText.setVisibility(visibility);
    }
}
