/*
 * Pixelates the frame by filling square cells of cellSize pixels with the colour of each cell's
 * centre pixel. Full cells are done first, then the strip left over at the bottom, the strip at
 * the right and the corner where both meet, each filled with the colour at its own centre.
 * Progress is ignored, except that a negative value skips the effect.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;

public class VideoFilterMosaic implements IVideoFilter {

	private String filterName;
	private int cellSize;

	public VideoFilterMosaic(String name, int cellSize) {
		this.filterName = name;
		this.cellSize = cellSize;
	}

	@Override
	public String getFilterType() {
		return "mosaic";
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
		// With width 10 and cellSize 4 there are 2 full cell columns and a right strip 2 pixels
		// wide, whose sample column is 8 + 2/2 = 9.
		int cellWidthCount = width / cellSize;
		int cellHeightCount = height / cellSize;
		int remainHeight = height - cellHeightCount * cellSize;
		int remainWidth = width - cellWidthCount * cellSize;
		for (int i = 0; i < cellWidthCount; ++i) {
			for (int j = 0; j < cellHeightCount; ++j) {
				// 取中间点颜色
				int colorPixel = pixels[(j * cellSize + cellSize / 2) * width + i * cellSize + cellSize / 2];
				for (int k = i * cellSize; k < i * cellSize + cellSize; ++k) {
					for (int v = j * cellSize; v < j * cellSize + cellSize; ++v) {
						pixels[v * width + k] = colorPixel;
					}
				}

			}
		}

		// Leftover rows under the full cells share one sample row for each cell column; the strip
		// and corner samples come from pixels the full-cell pass did not overwrite.
		if (remainHeight > 0) {
			int centerY = cellHeightCount * cellSize + remainHeight / 2;
			for (int i = 0; i < cellWidthCount; ++i) {
				// 取中间点颜色
				int colorPixel = pixels[centerY * width + i * cellSize + cellSize / 2];
				for (int k = i * cellSize; k < i * cellSize + cellSize; ++k) {
					for (int v = cellHeightCount * cellSize; v < cellHeightCount * cellSize + remainHeight; ++v) {
						pixels[v * width + k] = colorPixel;
					}
				}
			}
		}

		if (remainWidth > 0) {
			int centerX = cellWidthCount * cellSize + remainWidth / 2;
			for (int j = 0; j < cellHeightCount; ++j) {
				// 取中间点颜色
				int colorPixel = pixels[(j * cellSize + cellSize / 2) * width + centerX];
				for (int k = cellWidthCount * cellSize; k < cellWidthCount * cellSize + remainWidth; ++k) {
					for (int v = j * cellSize; v < j * cellSize + cellSize; ++v) {
						pixels[v * width + k] = colorPixel;
					}
				}
			}
		}

		// Runs only when both remainders exist, covering the bottom-right block that neither strip
		// reaches.
		if (remainWidth > 0 && remainHeight > 0) {
			// 取中间点颜色
			int colorPixel = pixels[(cellHeightCount * cellSize + remainHeight / 2) * width + cellWidthCount * cellSize
					+ remainWidth / 2];
			for (int k = cellWidthCount * cellSize; k < cellWidthCount * cellSize + remainWidth; ++k) {
				for (int v = cellHeightCount * cellSize; v < cellHeightCount * cellSize + remainHeight; ++v) {
					pixels[v * width + k] = colorPixel;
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
