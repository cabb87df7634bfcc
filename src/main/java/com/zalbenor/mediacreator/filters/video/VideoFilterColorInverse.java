/*
 * Inverts the colour of every pixel once progress reaches 1.0, working on an int array that
 * applyToBitmap copies out of the bitmap and back into it; negative progress leaves the pixels as
 * they are.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;

public class VideoFilterColorInverse implements IVideoFilter {

	private String filterName;

	public VideoFilterColorInverse(String name) {
		this.filterName = name;
	}

	@Override
	public String getFilterType() {
		return "color_inverse";
	}

	public void setMask(Bitmap mask) {
	}

	public boolean applyToBitmap(Bitmap bm, long currentTime, double progress) {
		int[] data = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(data, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		if (applyToPixels(data, bm.getWidth(), bm.getHeight(), currentTime, progress)) {
			bm.setPixels(data, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
			return true;
		}
		return false;
	}

	public boolean applyToPixels(int[] data, int width, int height, long currentTime, double progress) {
		if (progress < 0.0)
			return true;
		if (progress < 1.0) {
		} else {
			for (int i = 0; i < data.length; ++i) {
				// XOR with 0xFFFFFF flips the three colour bytes and keeps the alpha byte, so
				// 0xFF102030 becomes 0xFFEFDFCF.
				data[i] = data[i] ^ 0xFFFFFF;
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
