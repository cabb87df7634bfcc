/*
 * Turns the frame into a grey relief in which each pixel shows how much its brightness differs
 * from the pixel before it in array order, scaled by strength and centred on mid-grey 127; the
 * relief is applied once progress reaches 1.0.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;
import android.graphics.Color;

public class VideoFilterEmboss implements IVideoFilter {

	private String filterName;
	private int strength;

	public VideoFilterEmboss(String name, int strength) {
		this.filterName = name;
		this.strength = strength;
	}

	@Override
	public String getFilterType() {
		return "emboss";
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
			int preGray = 0;
			for (int i = 0; i < data.length; ++i) {
				int gray = Color.red(data[i]) + Color.green(data[i]) + Color.blue(data[i]);
				gray /= 3;
				// With strength 2, a grey of 100 after one of 90 gives 127 + 20 = 147; results
				// outside 0..255 are clamped.
				int grayEmboss = 127 + (gray - preGray) * strength;
				if (grayEmboss < 0)
					grayEmboss = 0;
				else if (grayEmboss > 255)
					grayEmboss = 255;
				data[i] = Color.rgb(grayEmboss, grayEmboss, grayEmboss);
				// Stores the original average, not the embossed value, so the next difference uses
				// unfiltered brightness.
				preGray = gray;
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
