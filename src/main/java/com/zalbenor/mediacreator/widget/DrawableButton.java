/*
 * Draws one of two drawables depending on a selected flag, with an optional caption below.
 * setImages stores both drawables and an icon size converted from dp. onDraw picks
 * selectedDrawable when selected and normalDrawable otherwise, then hands it to drawIcon. drawIcon
 * centers the icon in the area above a fixed caption strip. The setters do not invalidate, so the
 * caller triggers redraws.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class DrawableButton extends View{
    public DrawableButton(Context context)
    {
        this(context, null);
    }

    public DrawableButton(Context context, AttributeSet attrs)
    {
        this(context, attrs,  0);
    }

    public DrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Converts dp to pixels by multiplying by densityDpi and dividing by 160, truncating the
     * result.
     */
    protected int dpToPx(double dp) {
        int screenDpi = super.getContext().getResources().getDisplayMetrics().densityDpi;
        double result = dp * screenDpi;
        result /= DisplayMetrics.DENSITY_DEFAULT;
        return (int)result;
    }

    private Drawable normalDrawable = null;
    private Drawable selectedDrawable = null;
    /**
     * Icon side in pixels. 0, the default or any dp that truncates below one pixel, means the
     * drawable fills the whole area instead.
     */
    private int size = 0;
    private String text = null;
    /**
     * Created lazily on the first caption draw and reused afterwards.
     */
    private Paint textPaint = null;
    protected void drawIcon(Canvas canvas, Drawable drawable) {
        // A null drawable draws nothing at all, and the caption is skipped too, since it is drawn
        // only inside this branch.
        if(drawable!=null)
        {
            int width = getWidth();
            int height = getHeight();

            if(text!=null)
            {
                // Reserves a fixed 40 px strip at the bottom for the caption, which matches the 40
                // px text size below; it is not scaled for density.
                height -= 40;
            }

            if(size > 0)
            {
                // Centers a size-by-size square; a width of 200, a remaining height of 160 and a
                // size of 96 give bounds (52, 32, 148, 128).
                drawable.setBounds((width-size)/2, (height-size)/2, (width+size)/2, (height+size)/2);
            }
            else
            {
                drawable.setBounds(0, 0, width, height);
            }
            drawable.draw(canvas);

            if(text!=null)
            {
                if(textPaint==null)
                {
                    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setColor(Color.GRAY);
                    // STROKE style draws the glyph outlines rather than filled letters.
                    textPaint.setStyle(Paint.Style.STROKE);
                    textPaint.setTextSize(40);
                }

                float textWidth = textPaint.measureText(text);
                // With the default left alignment, x is centered by hand from the measured width;
                // the baseline sits 20 px into the 40 px strip.
                canvas.drawText(text, (width-textWidth)/2, height+20, textPaint);
            }
        }
    }

    public void setImages(Drawable normalDrawable, Drawable selectedDrawable, double dp)
    {
        this.normalDrawable = normalDrawable;
        this.selectedDrawable = selectedDrawable;
        this.size = dpToPx(dp);
    }

    public String getText() {
        return text;
    }

    private boolean selected = false;

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Whichever drawable the current state selects may be null, and then nothing is drawn.
        drawIcon(canvas, selected ? selectedDrawable : normalDrawable);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }
}
