/*
 * Lays out one VideoClipTransferView per clip, each wrapping a VideoClipView and numbered in the
 * order it was added. The first clip added becomes the current, selected view, and later clips
 * stay unselected. Each wrapper gets a VideoClipTransferSelectionListener built with this layout.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalbenor.mediacreator.helper.ClipInfo;

public class VideoClipTransferLinearLayout extends LinearLayout {
	public interface OnSelectListener
	{
		public void onSelect(VideoClipTransferView v);
	};
	
	VideoClipTransferView currentView = null;
	/**
	 * Only ever incremented, so indices stay unique and follow insertion order: the first clip
	 * gets 0, the second 1.
	 */
	private int nextIndex = 0;
    OnSelectListener onSelectListener = null;

	public VideoClipTransferLinearLayout(Context context) {
		this(context, null);
	}

	public VideoClipTransferLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoClipTransferLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Wraps the ClipInfo in a new VideoClipView built with this layout's context, then follows the
	 * same path as the view overload.
	 */
	public void addClip(ClipInfo clip, boolean ignoreOrderButton) {
		VideoClipView clipView = new VideoClipView(null, super.getContext());
		clipView.setVideoClipInfo(clip);
		addClip(clipView, ignoreOrderButton);
	}
	
	public void addClip(VideoClipView clip, boolean ignoreOrderButton) {
		VideoClipTransferView transferView = new VideoClipTransferView(
				super.getContext());
		transferView.bind(clip, nextIndex++, ignoreOrderButton);
		transferView.setOnSelectListener(new VideoClipTransferSelectionListener(this));
		addView(transferView);
		
		// Once currentView is set, adding more clips leaves the selection alone.
		if (currentView == null) {
			currentView = transferView;
			currentView.setSelected(true);
		}
	}

	public VideoClipTransferView getCurrentView() {
		return currentView;
	}

	public OnSelectListener getOnSelectListener() {
		return onSelectListener;
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
}
