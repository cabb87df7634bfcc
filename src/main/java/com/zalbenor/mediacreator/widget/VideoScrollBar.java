/*
 * Draws a timeline: a bitmap of video thumbnails scrolled so the current progress sits under a
 * white center line, with markers and split lines at every clip boundary after the first.
 * generateThumbnails builds that bitmap from clipSequenceInfo at 50 px per second of max, capped
 * at 2000 px, by opening each clip with MediaReader and capturing frames piece by piece. setMax
 * drops the bitmap whenever max changes, so a later generateThumbnails rebuilds it at the new
 * scale. onDraw turns progress into a pixel offset in the bitmap and copies only the slice that
 * fits around the center. setProgress invalidates directly on the constructing thread and posts
 * the redraw from any other thread.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.media.MediaReader;
import com.zalbenor.mediacreator.media.VideoFrame;

import java.util.Vector;

/**
 * Timeline whose thumbnail strip scrolls under a fixed center line. progress and max are in
 * milliseconds; times in microseconds are converted by timeToPixels.
 */
public class VideoScrollBar extends View implements
		PlaybackProgressView, OverlayCallback {
	
	protected int max = 0;
	protected Bitmap thumbnails = null;
	protected int progress = 0;
	/**
	 * Created once and reused, so repeated off-thread setProgress calls post the same runnable.
	 */
	private Runnable progressRunnable = null;
	SeekBar.OnSeekBarChangeListener seekBarListener = null;
	protected ClipSequenceInfo clipSequenceInfo = null;
	/**
	 * Captured while the view is constructed. setProgress compares against it to choose between
	 * invalidate and post.
	 */
	protected long uiThreadId = Thread.currentThread().getId();
	
	public VideoScrollBar(Context context) {
		this(context, null);
	}

	public VideoScrollBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VideoScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setOnTouchListener(new ScrollTouchListener(this));
	}
	
	/**
	 * us is truncated to whole milliseconds before scaling: 2,500 us on 1000 px with max 60 gives 2 *
	 * 1000 / 60 = 33. max 0 throws ArithmeticException.
	 */
	protected int timeToPixels(long us, int width)
	{
		return (int) (us / 1000 * width / max);
	}
	
	/**
	 * Returns at once when a bitmap exists or clipSequenceInfo is null. max must be set first,
	 * because it sizes the bitmap and is the divisor in timeToPixels.
	 */
	public void generateThumbnails() {
		if (thumbnails == null)
		{
			if (clipSequenceInfo != null) {
				int thumbHeight = 160;
				// max 30,000 ms gives 1500 px, and 60,000 ms would give 3000, capped to 2000. A
				// max under 20 gives width 0, which Bitmap.createBitmap rejects with
				// IllegalArgumentException.
				int thumbWidth = 50 * max / 1000;
				if (thumbWidth > 2000) {
					thumbWidth = 2000;
				}
				
				// RGB_565 uses two bytes per pixel and no alpha, so 2000 by 160 takes 640,000
				// bytes.
				thumbnails = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
				
				MediaReader mediaReader = new MediaReader();
				// The total is refreshed because it is the denominator of every clip's share
				// below.
				clipSequenceInfo.recalculateDuration();
				long totalDuration = clipSequenceInfo.getTotalDuration();
								
				Vector<ClipInfo> tempList = new Vector<ClipInfo>();
				// Copies whatever getClips returns so the loop walks a snapshot.
				tempList.addAll(clipSequenceInfo.getClips());
				int thumbnailLeftPixels = 0;
				
				for (int i = 0; i < tempList.size(); i++) 
				{
					ClipInfo videoClipInfo = tempList.elementAt(i);
					
					if (mediaReader.openVideo(videoClipInfo.getFilePath())) {
						
						mediaReader.readVideoFrame(new VideoFrame());
						// The clip's pieces start at its in point, where a transition overlaps it
						// with the clip before.
						thumbnailLeftPixels = timeToPixels(videoClipInfo.getInPoint(), thumbWidth);

						// The clip's share of the bitmap width: thumbWidth 1500 with a span of
						// 10,000,000 out of a total of 30,000,000 gives 500 px, and speed 2 halves
						// it to 250. The long division truncates before the value becomes double.
						double thumbSpan = thumbWidth * 
								(videoClipInfo.getTimelineDuration() - videoClipInfo.getOutPoint()) 
									/ totalDuration;
						int clipThumbWidth = (int) (thumbSpan / videoClipInfo.getSpeed());
						
						// The same share measured in milliseconds of max: 30,000 * 10,000,000 /
						// 30,000,000 = 10,000. It is not divided by speed.
						double fullSpan = max * 
								(videoClipInfo.getTimelineDuration() - videoClipInfo.getOutPoint()) 
								/ totalDuration;
						int clipSpanMs = (int) fullSpan;
						
						int mediaWidth = mediaReader.getParams().getRight() - mediaReader
								.getParams().getLeft();
						int mediaHeight = mediaReader.getParams().getBottom() - mediaReader
								.getParams().getTop();
						
						// rotated by 90 or 270 degrees: width and height swap
						if (videoClipInfo.getRotation() % 180 != 0) {
							mediaHeight = mediaReader.getParams().getRight() - mediaReader
									.getParams().getLeft();
							mediaWidth = mediaReader.getParams().getBottom() - mediaReader
									.getParams().getTop();
						}
						
						// Keeps the frame's aspect at 160 px high: 1920 by 1080 gives 1920 * 160 /
						// 1080 = 284 px. A media height of 0 throws ArithmeticException.
						int thumbPieceWidth = (int) (mediaWidth * thumbHeight / mediaHeight);

						// Rounds up, so a remainder gets its own piece and every opened clip gets at
						// least one piece, but an exact multiple gets none past its width.
						int thumbPieceCount = (clipThumbWidth - 1) / thumbPieceWidth + 1;
						// Time step between captured frames, in microseconds: 10,000 ms over 4
						// pieces gives 2,500,000. The long cast keeps clipSpanMs * 1000 from
						// overflowing int.
						long fullPieceDuration = (long) clipSpanMs 
								* 1000 / thumbPieceCount;
						
						// One buffer sized for a single piece, reused for every piece of this
						// clip.
						int[] colors = new int[thumbPieceWidth * thumbHeight];
											
						for (int j = 0; j < thumbPieceCount; j++) {
							Bitmap frame = mediaReader
									.captureFrame(
											videoClipInfo
													.getOutPoint()
													+ j
													* fullPieceDuration,
											thumbPieceWidth,
											thumbHeight,
											videoClipInfo.getRotation());
	
							// A failed capture leaves that piece's area of the bitmap unwritten;
							// the later pieces keep their own positions.
							if (frame == null) {
								continue;
							}
	
							frame.getPixels(colors, 0, thumbPieceWidth, 0, 0,
									thumbPieceWidth, thumbHeight);
							// Pieces ending before the right edge are copied whole. The piece that
							// reaches the edge is cut to the remaining width minus one column: a
							// piece at 1400 in a 1500 px bitmap writes 99 columns.
							if (thumbnailLeftPixels + j * thumbPieceWidth 
									+ thumbPieceWidth < thumbWidth) {
								thumbnails
										.setPixels(colors, 0, thumbPieceWidth,
												thumbnailLeftPixels + j * thumbPieceWidth,
												0, thumbPieceWidth, thumbHeight);
							} 
							else {
								thumbnails
										.setPixels(
												colors,
												0,
												thumbPieceWidth,
												thumbnailLeftPixels + j * thumbPieceWidth,
												0,
												thumbWidth
														- thumbnailLeftPixels
														- j * thumbPieceWidth - 1,
												thumbHeight);
							}
							
							// A redraw is posted after each piece so the strip fills in as frames
							// arrive.
							post(new Runnable() {
								public void run() {
									invalidate();
									requestLayout();
								}
							});
						}
	
						// The reader is released before the next clip opens it. Clips that fail to
						// open are skipped without a release.
						mediaReader.releaseVideo();
					}
				}
			}			
		}		
	}

	/**
	 * Draws a 20 px filled marker at each clip boundary after the first, at the clip's in point,
	 * shifted so progress sits at centerX.
	 */
	protected void drawClipRects(Canvas canvas, Paint paint, 
			int startX, int progressOffset, int centerX, int bottom) {
		// draw a rect at the start of every clip but the first
		for (int i = 1; i < clipSequenceInfo.getClipCount(); i++) {
			ClipInfo clip = clipSequenceInfo.getClip(i);
			int rectLeft = timeToPixels(clip.getInPoint(), thumbnails.getWidth())
					- progressOffset + centerX;
			int rectRight = rectLeft + 20;
			canvas.drawRect(rectLeft, 0, rectRight, bottom, paint);
		}
	}

	/**
	 * Draws two lines per boundary after the first, 20 px apart, framing the same span that
	 * drawClipRects fills.
	 */
	protected void drawClipLines(Canvas canvas, Paint paint, 
			int startX, int progressOffset, int centerX, int bottom) {

		// draw split lines between clips
		for (int i = 1; i < clipSequenceInfo.getClipCount(); i++) {
			ClipInfo clip = clipSequenceInfo.getClip(i);
			int middleLineX = centerX
					+ (timeToPixels(clip.getInPoint(), thumbnails.getWidth())
							- progressOffset);
			int startY = 0;
			int endY = bottom;
			canvas.drawLine(middleLineX, startY, middleLineX, endY, paint);
			canvas.drawLine(middleLineX + 20, startY, 
					middleLineX + 20, endY, paint);
		}
	}
	
	/**
	 * Uses the same width formula as generateThumbnails, so it gives the bitmap width without
	 * needing the bitmap.
	 */
	public int getBackgroundWidth() {
		return 50 * max / 1000 > 2000 ? 2000 : 50 * max / 1000;
	}
	
	public ClipSequenceInfo getClipSequenceInfo() {
		return clipSequenceInfo;
	}

	public int getMax() {
		return max;
	}

	public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
		return seekBarListener;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		Paint paint = new Paint();

		int width = super.getWidth();
		int height = super.getHeight();

		int middleLineX = width / 2;
		int startY = 0;
		int endY = height;

		// draw background
		if (thumbnails != null) {
			// progress scaled into bitmap pixels: progress 15,000 of max 30,000 on a 1500 px
			// bitmap gives 750, so the strip spans -750 to 750 relative to the center.
			int progressOffset = progress * thumbnails.getWidth() / max;
			int startTimeX = timeToPixels(0, thumbnails.getWidth())
					- progressOffset;
			// The long cast keeps max * 1000 from overflowing int. The result is always the full
			// bitmap width.
			int endTimeX = timeToPixels((long) max * 1000, 
					thumbnails.getWidth()) - progressOffset;
			// Clamps to the half view on each side. With width 1000 (middle 500) in the example
			// above, the strip becomes -500 to 499, so src is 250 to 1249 and dst is 0 to 999.
			if (startTimeX < -middleLineX) {
				startTimeX = -middleLineX;
			}
			if (endTimeX >= middleLineX) {
				endTimeX = middleLineX - 1;
			}		
			
			// src and dst have equal widths, so the bitmap is copied with no horizontal scaling.
			Rect src = new Rect(
					startTimeX + progressOffset, 
						0, 
						endTimeX + progressOffset, 
						endY
					);
			Rect dst = new Rect(
					startTimeX + middleLineX, 
						0, 
						endTimeX + middleLineX, 
						endY
					);
			canvas.drawBitmap(thumbnails, src, dst, paint);
	
			// draw border
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0xFFFFFFFF);
				canvas.drawRect(new Rect(
							startTimeX + middleLineX, 
							0,
							endTimeX + middleLineX,
							endY - 1
						), 
					paint);
	
			// draw clip rects of clips
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF212121);
			drawClipRects(canvas, paint, startTimeX, 
					progressOffset, middleLineX, height + 1);
	
			// draw split lines between clips
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFFFFFFF);
			drawClipLines(canvas, paint, startTimeX, 
					progressOffset, middleLineX, height);
		}
		
		// draw center line
		paint.setStyle(Paint.Style.STROKE);
		// The stroke width is set only here, so the border and split lines above use the default
		// hairline width.
		paint.setStrokeWidth(4);
		paint.setColor(0xFFFFFFFF);
		canvas.drawLine(middleLineX, startY, middleLineX, endY, paint);
	}

	/**
	 * Takes whatever width the parent offers, in every spec mode, and always reports a 160 px
	 * height regardless of the height spec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;
		
		switch (widthSpecMode) {
		default:
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			width = widthSpecSize;
			break;
		}
		
		switch (heightSpecMode) {
		default:
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			height = 160;
		}
		
		setMeasuredDimension(width, height);
	}

	public void setClipSequenceInfo(ClipSequenceInfo clipSequenceInfo) {
		this.clipSequenceInfo = clipSequenceInfo;
	}
	
	/**
	 * Setting the same max keeps the bitmap. A new value drops it so the next generateThumbnails
	 * rebuilds it at the new scale.
	 */
	@Override
	public void setMax(int max) {
		if (this.max != max)
		{
			this.max = max;
			thumbnails = null;
		}
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
		this.seekBarListener = seekBarListener;
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The value is stored before either branch, so a posted redraw reads the newest progress
		// even when several calls post before it runs.
		this.progress = progress;
		if (uiThreadId == Thread.currentThread().getId()) {
			invalidate();
		}
		else {
			if (progressRunnable == null) {
				progressRunnable = new Runnable() {
					public void run() {
						invalidate();
					}
				};
			}
			post(progressRunnable);
		}
	}
}
