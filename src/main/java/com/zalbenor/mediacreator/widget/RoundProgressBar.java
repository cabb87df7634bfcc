/*
 * Draws a grey ring whose size follows the view's smaller side, with the progress arc drawn over
 * it in the same stroke and the percentage text centred. The setters store under the instance lock
 * and post a redraw, and onDraw reads progress and max under the same lock.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress indicator: a grey ring with the done part drawn over it as an arc, starting
 * at the top and running clockwise, and the percentage in the middle. setProgress may be called
 * from any thread.
 */
public class RoundProgressBar extends View {

	protected int max = 100;
	protected int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		// For a 120 px view the ring is 10 px wide, and the radius is 60 − 10 = 50, keeping the
		// stroke inside the view.
		float ringWidth = size / 12f;
		float radius = size / 2f - ringWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);

		int percent = 0;
		synchronized (this) {
			if (max > 0) {
				// The long arithmetic keeps progress × 100 from overflowing int. Values are
				// clamped to 0..100, and a max of 0 or less shows 0%. For example, progress 50 of
				// max 200 gives 25%, a 90° arc.
				percent = (int) Math.min(100, Math.max(0, (long) progress * 100 / max));
			}
		}
		paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
		canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(size / 6f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Subtracting half of ascent + descent moves the baseline so the text is centred
		// vertically on cy.
		canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
