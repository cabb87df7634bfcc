/*
 * Posterizes each colour channel separately by mapping it through a table of output levels,
 * applied in place once progress reaches 1.0; applyToBitmap copies the bitmap into an array,
 * filters it and copies it back.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;
import android.graphics.Color;

public class VideoFilterColorSpand implements IVideoFilter {

	private int[] levels = null;
	private int levelStep;
	private String filterName;

	public VideoFilterColorSpand(String name, int[] levels) {
		this.filterName = name;
		this.levels = levels;
		// Band width for each table entry: three levels give 255/3 = 85, so channel values 0..84
		// use entry 0.
		levelStep = 255 / levels.length;
	}

	private int lookupLevel(int channel) {
		// A channel of 255 with step 85 gives index 3, which is clamped to the last entry, 2.
		int index = channel / levelStep;
		if (index < 0)
			index = 0;
		else if (index >= levels.length)
			index = levels.length - 1;
		return levels[index];
	}

	@Override
	public String getFilterType() {
		return "color_spand";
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
			for (int i = 0; i < data.length; ++i) {
				data[i]= Color.rgb(lookupLevel(Color.red(data[i])), lookupLevel(Color.green(data[i])), lookupLevel(Color.blue(data[i])));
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
