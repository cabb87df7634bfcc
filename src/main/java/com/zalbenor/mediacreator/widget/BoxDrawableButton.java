/*
 * Draws a fixed-size tile entirely in onDraw. The top is a square image area whose side equals the
 * view's width, and a caption band fills the rest of the height below it. Callers set the
 * drawable, the caption text, the selected flag and an opaque Serializable value through setters.
 * None of the setters calls invalidate, so the caller must request a redraw for a change to show.
 * All constructors chain to the three-argument one, which installs LinearLayout params of 60 by 90
 * dp with 6 dp side margins.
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
import android.widget.LinearLayout;

import java.io.Serializable;

public class BoxDrawableButton extends View{
    private  String text = null;
    /**
     * Payload carried for the caller; the drawing code never reads it.
     */
    private Serializable value;
    private Drawable drawable = null;
    /**
     * setSelected below stores only into this field and does not call super, so View's own
     * selected state is left unchanged.
     */
    private boolean selected = false;
    private Paint paint = new Paint();

    public BoxDrawableButton(Context context)
    {
        this(context, null);
    }

    public BoxDrawableButton(Context context, AttributeSet attrs)
    {
        this(context, attrs,  0);
    }

    public BoxDrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Scales dp by densityDpi over the 160 dpi baseline and truncates toward zero; for example, 60
     * dp at 480 dpi gives 60 * 480 / 160 = 180 px.
     */
    protected int dpToPx(double dp) {
        int screenDpi = super.getContext().getResources().getDisplayMetrics().densityDpi;
        double result = dp * screenDpi;
        result /= DisplayMetrics.DENSITY_DEFAULT;
        return (int)result;
    }

    protected void initLayout() {
        // These are LinearLayout params, so they fit a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(60), dpToPx(90));
        layoutParams.setMargins(dpToPx(6), 0, dpToPx(6), 0);
        super.setLayoutParams(layoutParams);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getText() {
        return text;
    }

    public Serializable getValue() {
        return value;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // height now becomes the caption band, which is whatever lies below the width-by-width
        // square; a 180 by 270 px view gives a 90 px band and a text size of 36 (0.4 of the band).
        height -= width;
        int textSize = (int)(height*0.4);

        if(drawable==null)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.LTGRAY);
            // The light gray square is painted even when there is no image, so the tile keeps its
            // shape.
            canvas.drawRect(0, 0, width, width, paint);
        }
        else
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.LTGRAY);
            // The gray fill goes down first so that it shows through transparent parts of the
            // drawable.
            canvas.drawRect(0, 0, width, width, paint);

            // The drawable is stretched to the full square, whatever its own aspect ratio.
            drawable.setBounds(0, 0, width, width);
            drawable.draw(canvas);
        }

        if(selected)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff009a00);
            // When selected, the band is filled with the highlight color and a 4 px outline is
            // drawn around the image square; otherwise the band gets the dark fill.
            canvas.drawRect(0, width, width, width+height, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(0xff009a00);
            canvas.drawRect(0, 0, width, width, paint);
        }
        else
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff444444);
            canvas.drawRect(0, width, width, width+height, paint);
        }


        // The paint is reset to fill with stroke width 1, because the selected branch leaves it in
        // stroke mode with width 4.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.CENTER);
        if(text!=null)
        {
            // The baseline sits half of the leftover band space above the band's bottom; with a 90
            // px band and 36 px text that is 180 + 90 - 27 = 243, which roughly centers the text
            // vertically.
            canvas.drawText(text, width/2, width + height - (height-textSize)/2, paint);
        }
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }
}
