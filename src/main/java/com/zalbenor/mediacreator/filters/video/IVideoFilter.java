/*
 * Contract for the video filters here: a type key and display name, an optional mask, in-place
 * processing of a bitmap or pixel array driven by progress, and reset.
 */
package com.zalbenor.mediacreator.filters.video;

import android.graphics.Bitmap;

import java.io.Serializable;

public interface IVideoFilter extends Serializable {

	public String getFilterType();

	public void setMask(Bitmap mask);

	public boolean applyToBitmap(Bitmap bm, long currentTime, double progress);

	public boolean applyToPixels(int[] data, int width, int height, long currentTime, double progress);

	public String getName();

	public void reset();

}
