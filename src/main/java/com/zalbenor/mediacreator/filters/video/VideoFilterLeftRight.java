/*
 * Mirrors the frame horizontally by swapping pixels across the centre of each row once progress
 * reaches 1.0; negative progress leaves it unchanged. applyToBitmap moves the bitmap's pixels
 * through an array for applyToPixels.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;

public class VideoFilterLeftRight implements IVideoFilter {

	private String filterName;

	public VideoFilterLeftRight(String name) {
		this.filterName = name;
	}

	@Override
	public String getFilterType() {
		return "left_right";
	}

	@Override
	public void setMask(Bitmap mask) {

	}

	@Override
	public boolean applyToBitmap(Bitmap bm, long currentTime, double progress) {
		int[] data = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(data, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		if (applyToPixels(data, bm.getWidth(), bm.getHeight(), currentTime, progress)) {
			bm.setPixels(data, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
			return true;
		}
		return false;
	}

	@Override
	public boolean applyToPixels(int[] data, int width, int height, long currentTime, double progress) {
		if (progress < 0.0)
			return true;
		if (progress < 1.0) {
		} else {
			int leftIndex;
			int rightIndex;
			int color;
			for (int y = 0; y < height; y++) {
				int offset = y * width;
				// Only the left half is walked, so each pair is swapped once; with width 5 the
				// pairs are 0-4 and 1-3, and column 2 stays where it is.
				for (int x = 0; x < width / 2; x++) {
					leftIndex = offset + x;
					color = data[leftIndex];
					rightIndex = offset + width - x - 1;
					data[leftIndex] = data[rightIndex];
					data[rightIndex] = color;
				}
			}
		}
		return true;
	}

	@Override
	public String getName() {
		return filterName;
	}

	@Override
	public void reset() {

	}

}
