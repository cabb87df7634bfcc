/*
 * Shows one bitmap centered at its natural pixel size, without scaling, and paints the space
 * around it with the view's paint. With no bitmap, the whole view is filled black. setImageBitmap
 * swaps in the bitmap and invalidates, so the next onDraw uses it. The handler field holds a
 * RedrawHandler bound to this view from construction on.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class GraphicsView extends View {

    public GraphicsView(Context context)
    {
        super(context);
        // Field initializers run right after super(), so the null initializer on paint runs first
        // and does not undo this assignment.
        paint = new Paint();
    }

    public GraphicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public GraphicsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    private Paint paint = null;
    Bitmap bitmap = null;
    Handler handler = new RedrawHandler(this);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        if(bitmap!=null)
        {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();

            // Padding goes negative when the bitmap is larger, so the bitmap is drawn offset and
            // cropped evenly; a 100 px wide view with a 140 px bitmap draws from x = -20 and shows
            // the middle 100 px.
            int paddingHorizontal = (width-bmpWidth)/2;
            int paddingVertical = (height-bmpHeight)/2;

            // Bands are drawn only when there is free space: top and bottom bands here, and
            // full-height left and right bands below.
            if(paddingVertical>0)
            {
                canvas.drawRect(0,0,width,paddingVertical, paint);
                canvas.drawRect(0,paddingVertical+bmpHeight,width,height, paint);
            }
            if(paddingHorizontal>0)
            {
                canvas.drawRect(0,0,paddingHorizontal,height, paint);
                canvas.drawRect(paddingHorizontal+bmpWidth,0,width,height, paint);
            }

            canvas.drawBitmap(bitmap, paddingHorizontal, paddingVertical,paint);
        }
        else
        {
            // No bitmap: the view is filled with opaque black.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff000000);
            canvas.drawRect(0, 0, width, height, paint);
        }

    }

    public void setImageBitmap(Bitmap bm)
    {
        this.bitmap = bm;
        invalidate();
    }


}
