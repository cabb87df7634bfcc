/*
 * Blends each pixel toward a quantized grey: the pixel's channel average is mapped through a small
 * table of grey levels, and progress sets how far the colour moves toward that level.
 * applyToBitmap copies the bitmap's pixels into an array, runs applyToPixels on it and writes the
 * array back.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;
import android.graphics.Color;

public class VideoFilterBlack implements IVideoFilter {

	private int[] levels = null;
	private int levelStep;
	private String filterName;

	public VideoFilterBlack(String name, int[] levels) {
		this.filterName = name;
		this.levels = levels;
		// Splits 0..255 into equal bands, one per table entry; with four levels the step is 63.
		levelStep = 255 / levels.length;
	}

	private int lookupLevel(int gray) {
		// Averages above the last full band clamp to the last entry: with step 63, 255/63 = 4,
		// which becomes index 3.
		int index = gray / levelStep;
		if (index < 0)
			index = 0;
		else if (index >= levels.length)
			index = levels.length - 1;
		return levels[index];
	}

	@Override
	public String getFilterType() {
		return "black";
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
			// Weights run 0..255 and the shift divides by 256: progress 0.5 gives factor 127 and
			// compl 128, so red 200 against level 100 becomes (25600 + 12700) >> 8 = 149.
			int factor = (int) (progress * 255.0);
			int compl = 255 - factor;
			for (int i = 0; i < data.length; ++i) {
				int r = Color.red(data[i]);
				int g = Color.green(data[i]);
				int b = Color.blue(data[i]);
				int gray = (r + g + b) / 3;
				gray = lookupLevel(gray) * factor;
				r = (r * compl + gray) >> 8;
				g = (g * compl + gray) >> 8;
				b = (b * compl + gray) >> 8;
				data[i] = Color.rgb(r, g, b);
			}
		} else {
			// At full progress each pixel is replaced by the grey of its level, with no blending.
			for (int i = 0; i < data.length; ++i) {
				int gray = Color.red(data[i]) + Color.green(data[i]) + Color.blue(data[i]);
				gray /= 3;
				data[i] = Color.rgb(lookupLevel(gray), lookupLevel(gray), lookupLevel(gray));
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
