/*
 * Custom View that paints the whole cell in onDraw from four fields; each setter stores its value
 * and calls invalidate so the next draw shows it, and onMeasure makes the cell as tall as it is
 * wide.
 */
package com.zalbenor.mediacreator.activity.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * One square cell of the album grid: the video thumbnail (grey until it is loaded), the duration
 * in the lower right corner and, when checkable, a check mark in the upper right corner.
 */
public class PhotoGridItem extends View {
    private Bitmap bitmap = null;
    private long duration = 0;
    private boolean checkable = true;
    private boolean checked = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PhotoGridItem(Context context) {
        super(context);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * The duration in milliseconds, as MediaStore gives it.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored and the width copied, so a 200 px grid column gives a 200 by
        // 200 cell.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Rect bounds = new Rect(0, 0, width, height);

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(bounds, paint);
        }

        // Milliseconds become minutes:seconds, e.g. 125000 ms gives 125 s and the text 2:05; parts
        // of a second are dropped.
        long seconds = duration / 1000;
        String text = String.format("%d:%02d", seconds / 60, seconds % 60);
        // The box behind the text is a seventh of the cell plus 8 px tall, with the text 4 px in
        // from its left and right edges and its baseline 8 px above the bottom.
        paint.setTextSize(height / 7f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        float textWidth = paint.measureText(text);
        canvas.drawRect(width - textWidth - 8, height - height / 7f - 8, width, height, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, width - textWidth - 4, height - 8, paint);

        if (checkable) {
            // The check circle's radius is a tenth of the width, and it sits 4 px in from the top
            // and right edges.
            float radius = width / 10f;
            float cx = width - radius - 4;
            float cy = radius + 4;
            paint.setColor(checked ? 0xff009a00 : 0x88000000);
            canvas.drawCircle(cx, cy, radius, paint);
            // The same paint is switched to stroke for the ring and the tick; onDraw sets fill
            // again before every fill, so the style left here does not leak into the next draw.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 4);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, paint);
            if (checked) {
                canvas.drawLine(cx - radius / 2, cy, cx - radius / 8, cy + radius / 2, paint);
                canvas.drawLine(cx - radius / 8, cy + radius / 2, cx + radius / 2, cy - radius / 2, paint);
            }
        }
    }
}
