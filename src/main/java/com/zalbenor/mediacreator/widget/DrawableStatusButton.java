/*
 * Shows one drawable chosen by an integer status from a status-to-drawable map. The drawable is
 * centered as a square whose side is buttonWidth. Callers register drawables with putDrawable,
 * then set the status and the button width. onDraw looks up the current status on each draw. The
 * setters do not invalidate.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class DrawableStatusButton extends View{

    public DrawableStatusButton(Context context)
    {
        this(context, null);
    }

    public DrawableStatusButton(Context context, AttributeSet attrs)
    {
        this(context, attrs,  0);
    }

    public DrawableStatusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Map<Integer, Drawable> drawables = new HashMap<Integer, Drawable>();
    /**
     * Icon side in pixels; the default of 0 gives zero-area bounds, so nothing is visible.
     */
    private int buttonWidth = 0 ;

    public void putDrawable(int status, Drawable drawable)
    {
        this.drawables.put(status, drawable);
    }

    protected void drawStatusIcon(Canvas canvas) {
        Drawable drawable = null;
        // A status with no entry, or one mapped to null, leaves drawable null, and nothing is
        // drawn. A null status never matches, because putDrawable only adds int keys.
        if(drawables.containsKey(this.status))
        {
            drawable = drawables.get(this.status);
        }
        if(drawable!=null)
        {
            int width = getWidth();
            int height = getHeight();

            // In a 100 by 80 view with buttonWidth 60, the bounds are (20, 10, 80, 70); a
            // buttonWidth larger than the view spills past its edges.
            drawable.setBounds((width-this.buttonWidth)/2, (height-this.buttonWidth)/2, (width+this.buttonWidth)/2, (height+this.buttonWidth)/2);
            drawable.draw(canvas);
        }
    }

    public int getButtonWidth() {
        return this.buttonWidth;
    }

    /**
     * Boxed so that it can serve directly as the map key.
     */
    private Integer status = 0;

    public Integer getStatus() {
        return status;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawStatusIcon(canvas);
    }

    public void setButtonWidth(int width) {
        this.buttonWidth = width ;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
