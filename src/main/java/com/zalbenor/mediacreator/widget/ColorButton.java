/*
 * Draws a swatch for a stored colour value: grey fills the whole view, and the colour fills it
 * inset by 4 px, leaving a grey border. getColor returns the value exactly as stored, alpha
 * included.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colour swatch: a rectangle filled with the colour, framed in grey. A click opens the picker
 * through the listener its owner sets.
 */
public class ColorButton extends View {
    public ColorButton(Context context)
    {
        this(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private int color = Color.BLACK;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int getColor() {
        return color;
    }

    /**
     * Stores the colour; invalidate() shows it.
     */
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // OR-ing in 0xff000000 forces full alpha, so a translucent stored colour is still drawn
        // solid.
        paint.setColor(color | 0xff000000);
        canvas.drawRect(4, 4, getWidth() - 4, getHeight() - 4, paint);
    }
}
