/*
 * Tints every pixel with one fixed colour using an overlay-style blend per channel, pulling dark
 * channels down toward the tint and bright ones up toward it. Progress matters only through its
 * sign, so any value of zero or more applies the full effect, and applyToBitmap routes the
 * bitmap's pixels through applyToPixels.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;
import android.graphics.Color;

public class VideoFilterColorLeak implements IVideoFilter {

	private int leakColor;
	private String filterName;

	public VideoFilterColorLeak(int leakColor, String name) {
		this.leakColor = leakColor;
		this.filterName = name;
	}

	@Override
	public String getFilterType() {
		return "color_leak";
	}

	@Override
	public void setMask(Bitmap mask) {
	}

	@Override
	public boolean applyToBitmap(Bitmap bm, long currentTime, double progress) {
		int[] pixels = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		if (applyToPixels(pixels, bm.getWidth(), bm.getHeight(), currentTime, progress)) {
			bm.setPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
			return true;
		}
		return false;
	}

	@Override
	public boolean applyToPixels(int[] pixels, int width, int height, long currentTime, double progress) {
		if (progress < 0.0)
			return true;
		int maskR = Color.red(leakColor);
		int maskG = Color.green(leakColor);
		int maskB = Color.blue(leakColor);
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				// Rows run 0..height and columns 0..width, so the array must hold at least
				// width*height pixels.
				int index = i * width + j;
				int r = Color.red(pixels[index]);
				int g = Color.green(pixels[index]);
				int b = Color.blue(pixels[index]);
				// At or below 128 the channel is scaled by tint/128, so 64 with tint 200 gives
				// 100; above it the inverse is scaled, so 192 gives 255 - (55*63)/128 = 228.
				r = r <= 128 ? (r * maskR) / 128 : 255 - ((255 - maskR) * (255 - r)) / 128;
				g = g <= 128 ? (g * maskG) / 128 : 255 - ((255 - maskG) * (255 - g)) / 128;
				b = b <= 128 ? (b * maskB) / 128 : 255 - ((255 - maskB) * (255 - b)) / 128;
				r = Math.min(255, Math.max(0, r));
				g = Math.min(255, Math.max(0, g));
				b = Math.min(255, Math.max(0, b));
				pixels[index] = Color.rgb(r, g, b);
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
