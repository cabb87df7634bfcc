/*
 * Desaturates the frame: below progress 1.0 each pixel is blended toward its channel average with
 * weight progress, and at 1.0 or more it is replaced by that average outright. applyToBitmap
 * copies the pixels into an array, runs applyToPixels and writes them back.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;
import android.graphics.Color;

public class VideoFilterGray implements IVideoFilter {

	private String filterName;

	public VideoFilterGray(String name) {
		this.filterName = name;
	}

	@Override
	public String getFilterType() {
		return "gray";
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
			// The weights sum to 255 and the shift divides by 256: at progress 0.25 factor is 63
			// and compl 192, so red 200 with average 100 gives (38400 + 6300) >> 8 = 174.
			int factor = (int) (progress * 255.0);
			int compl = 255 - factor;
			for (int i = 0; i < data.length; ++i) {
				int r = Color.red(data[i]);
				int g = Color.green(data[i]);
				int b = Color.blue(data[i]);
				int gray = (r + g + b) / 3;
				gray *= factor;
				r = (r * compl + gray) >> 8;
				g = (g * compl + gray) >> 8;
				b = (b * compl + gray) >> 8;
				data[i] = Color.rgb(r, g, b);
			}
		} else {
			for (int i = 0; i < data.length; i++) {
				int gray = Color.red(data[i]) + Color.green(data[i]) + Color.blue(data[i]);
				gray /= 3;
				data[i] = Color.rgb(gray, gray, gray);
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
