/*
 * Overlays a mask image on the frame with the same per-channel blend as a fixed-colour leak, but
 * takes the tint from the mask pixel at the same position. setMask stores the mask and drops the
 * cached copy. Each call to applyToPixels first makes sure a copy scaled to the frame's size
 * exists, then blends pixel by pixel.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;
import android.graphics.Color;

public class VideoFilterLightLeak implements IVideoFilter {

	/**
	 * Both bitmaps are transient, so they are not written when the filter is serialized, and a
	 * deserialized filter has no mask until setMask is called again.
	 */
	private transient Bitmap maskBitmap = null;
	private transient Bitmap scaledMask = null;
	private String filterName;

	public VideoFilterLightLeak(String name) {
		this.filterName = name;
	}

	private void ensureScaledMask(int width, int height) {
		if (maskBitmap == null)
			return;
		// Rescales only when the frame size changes, so a run of frames of the same size reuses
		// one scaled mask.
		if (scaledMask == null || scaledMask.getWidth() != width || scaledMask.getHeight() != height) {
			scaledMask = Bitmap.createScaledBitmap(maskBitmap, width, height, false);
		}
	}

	@Override
	public String getFilterType() {
		return "light_leak_mask";
	}

	@Override
	public void setMask(Bitmap mask) {
		this.maskBitmap = mask;
		this.scaledMask = null;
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
		ensureScaledMask(width, height);
		// Without a mask the frame is left as it is and is still reported as processed.
		if (scaledMask == null)
			return true;
		int leakColor[] = new int[width * height];
		scaledMask.getPixels(leakColor, 0, width, 0, 0, width, height);
		for (int i = 0; i < height; ++i) {
			int rowStart, index;
			rowStart = i * width;
			for (int j = 0; j < width; ++j) {
				index = rowStart + j;
				int r = Color.red(data[index]);
				int g = Color.green(data[index]);
				int b = Color.blue(data[index]);
				int maskr = Color.red(leakColor[index]);
				int maskg = Color.green(leakColor[index]);
				int maskb = Color.blue(leakColor[index]);
				r = r <= 128 ? (r * maskr) / 128 : 255 - ((255 - maskr) * (255 - r)) / 128;
				g = g <= 128 ? (g * maskg) / 128 : 255 - ((255 - maskg) * (255 - g)) / 128;
				b = b <= 128 ? (b * maskb) / 128 : 255 - ((255 - maskb) * (255 - b)) / 128;
				r = Math.min(255, Math.max(0, r));
				g = Math.min(255, Math.max(0, g));
				b = Math.min(255, Math.max(0, b));
				data[index] = Color.rgb(r, g, b);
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
