/*
 * Shows a horizontal row holding one VideoClipView and, unless bind is told to skip it, a 24 dp
 * DrawableStatusButton with two drawables for status 0 and 1. The view has no children until bind
 * adds them. Selection is kept in its own field, and setSelected maps it to button status 1 for
 * selected and 0 otherwise. Clicks on the button go to a VideoClipTransferClickListener built with
 * this view.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class VideoClipTransferView extends LinearLayout {
	public interface OnSelectListener
	{
		public void onSelect(VideoClipTransferView v);
	};
	
	private DrawableStatusButton button = null;
	private VideoClipView clipView = null;
	OnSelectListener onSelectListener = null;
	private int index = 0;
	/**
	 * isSelected reads this field, and setSelected never calls the superclass, so the platform's
	 * own selected state is not used.
	 */
	private boolean selected = false;

	public VideoClipTransferView(Context context) {
		this(context, null);
	}

	public VideoClipTransferView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoClipTransferView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected int dpToPx(double dp) {
		int density = super.getContext().getResources()
				.getDisplayMetrics().densityDpi;
		return  (int) (dp * density / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * clip is added as a child, so it must have no parent yet; ViewGroup.addView throws
	 * IllegalStateException for a view that already has one.
	 */
	public void bind(VideoClipView clip, int index, boolean ignoreOrderButton) {
		setOrientation(LinearLayout.HORIZONTAL);
		
		this.clipView = clip;
		this.index = index;
		addView(clipView);
		
		if (!ignoreOrderButton)
		{
			button = new DrawableStatusButton(getContext());
			button.putDrawable(0, 
				getResources()
					.getDrawable(2131165341));
			button.putDrawable(1, 
				getResources()
					.getDrawable(2131165355));
			button.setButtonWidth(72);
	
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	                dpToPx(24),
	                dpToPx(24));
	        // At 480 dpi the button is 72 px square, with 9 px side margins (3.3 * 3 = 9.9,
	        // truncated) and a 39 px top margin.
	        layoutParams.setMargins(dpToPx(3.3), dpToPx(13), dpToPx(3.3), 0);

	        button.setLayoutParams(layoutParams);
	        
			addView(button);
			
			button.setOnClickListener(new VideoClipTransferClickListener(VideoClipTransferView.this));
		}
	}

	public DrawableStatusButton getButton() {
		return button;
	}

	public int getIndex() {
		return index;
	}

	public OnSelectListener getOnSelectListener() {
		return onSelectListener;
	}

	public VideoClipView getVideoClipView() {
		return clipView;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public void setButton(DrawableStatusButton button) {
		this.button = button;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	/**
	 * Without a button this only stores the flag. With one, the status follows the flag and
	 * invalidate redraws the button.
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (button != null) {
			button.setStatus(selected ? 1 : 0);
			button.invalidate();
		}
	}

	/**
	 * Replaces only the reference; the child that bind added stays in the layout.
	 */
	public void setVideoClipView(VideoClipView clip) {
		this.clipView = clip;
	}
}
