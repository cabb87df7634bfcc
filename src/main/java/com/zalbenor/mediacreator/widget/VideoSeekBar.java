/*
 * Main seek timeline on the scrolling thumbnail strip. It keeps the base drawClipRects, so clip
 * boundary markers show, and on top of the base drawing it shades each font's time range with
 * half-transparent black at the current scroll offset. setClipSequenceInfo recalculates the
 * sequence duration and sets max from it in milliseconds.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FontInfo;

import java.util.Vector;

public class VideoSeekBar extends VideoScrollBar {
	
	public VideoSeekBar(Context context) {
		this(context, null);
	}

	public VideoSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public ClipSequenceInfo getClipSequenceInfo() {
		return clipSequenceInfo;
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Shading needs the bitmap width as its pixel scale, so nothing is drawn before thumbnails
		// exist.
		if (thumbnails == null) {
			return;
		}
		
		canvas.save();
		// The shading is shifted by the left padding, which the base drawing does not apply.
		canvas.translate(super.getPaddingLeft(), 0);
		
		Paint paint = new Paint();
		paint.setColor(0xFF000000);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAlpha(128);
		
		Vector<FontInfo> fonts = clipSequenceInfo.getFonts();
		int progressOffset = progress * thumbnails.getWidth() / max;
		for (int i = 0; i < fonts.size(); i++) {
			FontInfo font = fonts.elementAt(i);
			
			int startTimeX = timeToPixels(font.getStartTime(), 
					thumbnails.getWidth()) - progressOffset + getWidth() / 2;
			int endTimeX = timeToPixels(font.getEndTime(),
					thumbnails.getWidth()) - progressOffset + getWidth() / 2;
			// After clamping, a range wholly outside the view has left past right and is not
			// drawn.
			if (startTimeX < 0) {
				startTimeX = 0;
			}
			if (endTimeX > getWidth()) {
				endTimeX = getWidth();
			}
			
			// The 160 px height matches the height from onMeasure.
			Rect rectBlack = new Rect(
					startTimeX, 0, 
						endTimeX, 
						160
					);

            canvas.drawRect(rectBlack, paint);
		}
		
		canvas.restore();
	}
	
	@Override
	public void setClipSequenceInfo(ClipSequenceInfo clipSequenceInfo) {
		// A null sequence throws at recalculateDuration. A total of 45,000,000 us gives max 45,000
		// ms, which drops the thumbnails if max changed.
		this.clipSequenceInfo = clipSequenceInfo;
		this.clipSequenceInfo.recalculateDuration();
		setMax((int) (clipSequenceInfo.getTotalDuration() / 1000));
	}
}
