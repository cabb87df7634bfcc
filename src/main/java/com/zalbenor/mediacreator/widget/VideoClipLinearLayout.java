/*
 * Shows a horizontal strip of clips: a nested LinearLayout holds VideoClipView children in
 * timeline order, and an AddButton drawn as a gray framed plus sign follows it. Every constructor
 * calls initViews, so the container and button exist before any clip method runs. addClip and
 * insertClip place a clip, make it the selected one and attach a selection listener that holds
 * this layout. selectClip moves the selection by index and notifies the OnClipChangedListener.
 * getVideoClipInfoVector reads each clip's ClipInfo in child order, so its result matches the
 * on-screen order.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalbenor.mediacreator.helper.ClipInfo;

import java.util.Vector;

public class VideoClipLinearLayout extends LinearLayout 
{
	class AddButton extends View
	{
		public AddButton(Context context) {
			this(context, null);
		}

		public AddButton(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public AddButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // At densityDpi 480, dpToPx(50) gives 50 * 480 / 160 = 150 px, and dpToPx(6.6) gives
            // 19.8, which is truncated to 19.
            layoutParams.width = dpToPx(50);
            layoutParams.height = dpToPx(50);
            layoutParams.setMargins(dpToPx(6.6), 0, dpToPx(6.6), 0);
            setLayoutParams(layoutParams);
		}

		/**
		 * The arms span the middle half of each axis: on a 150 px view each arm runs from 150 / 4
		 * = 37 to 450 / 4 = 112.
		 */
		protected void drawPlusIcon(Canvas canvas) {
			Paint paint = new Paint();

			int width = getWidth();
			int height = getHeight();
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dpToPx(4));
			paint.setColor(Color.GRAY);
			
			Rect rect = new Rect(0, 0, width, height);
            canvas.drawRect(rect, paint);
            
            canvas.drawLine(width / 4, height / 2, width * 3 / 4, height / 2, paint);
            canvas.drawLine(width / 2, height / 4, width / 2, height * 3 / 4, paint);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			drawPlusIcon(canvas);
		}
	}
	
	/**
	 * Every index and info method casts each child to VideoClipView, so a child of any other type
	 * makes them throw ClassCastException.
	 */
	private LinearLayout clipContainer = null;
	private AddButton addButton = null;
	/**
	 * The clip marked selected. It is null before the first add and after any removeClip.
	 */
	VideoClipView currentClipView = null;
	OnAddClipListener addClipListener = null;
	OnClipChangedListener clipChangedListener = null;
	
	public interface OnClipChangedListener
	{
		void onClipChanged();
	}
	
	public interface OnAddClipListener
	{
		void onAddClip();
	}
	
	public VideoClipLinearLayout(Context context) {
		super(context);
		
		initViews(context);
	}

	public VideoClipLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	
		initViews(context);
	}
	
	public VideoClipLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	
		initViews(context);
	}

	/**
	 * Scales by densityDpi over the 160 dpi baseline and truncates toward zero.
	 */
	protected int dpToPx(double dp) {
		int density = super.getContext().getResources().getDisplayMetrics().densityDpi;
		return (int) (dp * density / DisplayMetrics.DENSITY_DEFAULT);
	}

	public void onAddRequested() {
		
	}
	
	/**
	 * An index past the last clip leaves the current clip unchanged, but the change listener is
	 * still notified. The previous current clip is deselected first, so only one stays selected.
	 */
	public synchronized void selectClip(int index) {
		if (clipContainer.getChildCount() > index) {
			if (currentClipView != null) {
				currentClipView.setSelected(false);
			}
			currentClipView = (VideoClipView) clipContainer.getChildAt(index);
			currentClipView.setSelected(true);
		}

		if (clipChangedListener != null) {
			clipChangedListener.onClipChanged();
		}		
	}
	
	/**
	 * The container is added before the button, and clips go into the container rather than into
	 * this layout, so the button stays at the trailing end as clips are added.
	 */
	public void initViews(Context context) {
		clipContainer = new LinearLayout(context);
		clipContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(clipContainer);
		
		addButton = new AddButton(context);
		addView(addButton);
		
		addButton.setOnClickListener(new AddClipClickListener(this));
	}
	
	/**
	 * The previous current clip is deselected before the new one is selected, so the old and new
	 * clip are never both marked.
	 */
	public synchronized void addClip(VideoClipView clipView) {
		clipContainer.addView(clipView);
		if (currentClipView != null) {
			currentClipView.setSelected(false);
		}
		currentClipView = clipView;
		currentClipView.setSelected(true);
		
		clipView.setOnSelectListener(
				new VideoClipSelectionListener(this));
	}
		
	/**
	 * The selection steps match the appending overload. ViewGroup.addView appends for index -1 and
	 * throws for an index above the child count.
	 */
	public void addClip(VideoClipView clipView, int index) {
		clipContainer.addView(clipView, index);
		if (currentClipView != null) {
			currentClipView.setSelected(false);
		}
		currentClipView = clipView;
		currentClipView.setSelected(true);
		
		clipView.setOnSelectListener(new ClipSelectionListener(this));
	}

	/**
	 * Delegates to the indexed addClip, so the inserted clip also becomes the current one.
	 */
	public void insertClip(VideoClipView clipView, int index) {
		addClip(clipView, index);
	}
	
	/**
	 * Matches by reference rather than equals. It returns -1 for a view that is not in the
	 * container, including null.
	 */
	public int indexOfClip(VideoClipView clipView) {
		for (int i = 0; i < clipContainer.getChildCount(); i++) {
			VideoClipView clipCursor = (VideoClipView) clipContainer.getChildAt(i);
			if (clipCursor == clipView)
			{
				return i;
			}
		}
		return -1;
	}	
	
	/**
	 * currentClipView becomes null whichever clip is removed. A null argument changes nothing.
	 */
	public synchronized void removeClip(VideoClipView clipView) {
		if (clipView != null) {
			currentClipView = null;
			clipContainer.removeView(clipView);
		}
	}
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return super.checkLayoutParams(p);
	}

	public VideoClipView getCurrentVideoClipView() {
		return currentClipView;
	}

	public OnAddClipListener getOnAddClipListener() {
		return addClipListener;
	}
	
	public OnClipChangedListener getOnClipChangedListener() {
		return clipChangedListener;
	}

	/**
	 * Builds a new Vector on each call, so a caller can change it without affecting the
	 * container's children.
	 */
	public synchronized Vector<ClipInfo> getVideoClipInfoVector() {
		Vector<ClipInfo> clipList = new Vector<ClipInfo>();
		for (int i = 0; i < clipContainer.getChildCount(); i++) {
			VideoClipView clipView = (VideoClipView) clipContainer.getChildAt(i);
			clipList.add(clipView.getVideoClipInfo());			
		}
		return clipList;
	}

	/**
	 * Only replaces the reference. Unlike selectClip, it neither changes any view's selected state
	 * nor notifies the listener.
	 */
	public void setCurrentVideoClipView(VideoClipView currentVideoClipView) {		
		currentClipView = currentVideoClipView;
	}

	public void setOnAddClipListener(OnAddClipListener addClipListener) {
		this.addClipListener = addClipListener;
	}
		
	public void setOnClipChangedListener(OnClipChangedListener clipChangedListener) {
		this.clipChangedListener = clipChangedListener;
	}	
}
