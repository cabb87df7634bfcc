/*
 * Renders video frames into ARGB buffers the size of the clip and blends an optional overlay
 * bitmap into them. Each frame is then converted to a YUV 4:2:0 byte frame (a full Y plane
 * followed by interleaved U/V pairs) and written to a MediaWriter with its timestamp. setClip
 * fixes the frame size and setYuvOutput the writer, and drawing writes to that writer. drawBuffer
 * builds the frame through drawFrameInfo (crop, rotation, scaling, then filters on the NV12 path).
 * drawFrame instead uses pixels already in a RenderFrame sized by submitFrame. The crop region,
 * the overlay and the reused YUV byte buffer all persist from frame to frame.
 */
package com.zalbenor.mediacreator.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import com.zalbenor.mediacreator.helper.FilterInfo;
import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.MediaWriter;
import com.zalbenor.mediacreator.media.VideoFrame;
import com.zalbenor.mediacreator.transfer.impl.BlackPadBuffer;

import java.util.Vector;

public class YuvFrameRenderer implements Renderer {
	private static final double MILLIS_TO_SECONDS = 1.0;
	/**
	 * Fade ramp length in timestamp units. A filter reaches full strength once the nearer window
	 * edge is at least this far away.
	 */
	private static final int FILTER_FADE_DURATION_US = 1000 * 1000;
	/**
	 * Crop rectangle in cropped-source coordinates, returned by getViewport. A width of 0 marks it
	 * unset.
	 */
	private Viewport region = new Viewport();
	/**
	 * Clip size from setClip. It is shared as the viewport of every RenderFrame from submitFrame.
	 */
	private Viewport frameSize = new Viewport();
	private Viewport overlayRegion = new Viewport();
	private Bitmap overlay = null;
    private Vector<FilterInfo> filters = new Vector<FilterInfo>();
    
    @Override
	public Viewport getViewport() {
		return region;
	}
    
    /**
     * Stores the caller's object itself. The filter list has no remove or replace here.
     */
    public FilterInfo addFilter(FilterInfo aFilter) {
        filters.add(aFilter);
        return aFilter;
    }

	/**
	 * Unused here: the frame is written as YUV at the clip size.
	 */
	@Override
	public void setViewport(int aOffsetX, int aOffsetY, int aWidth, int aHeight) {
	}
    
    /**
     * The overlay position goes into offsetX/offsetY and the bitmap size into width/height. The
     * previous bitmap is recycled here (unless it is given again, to move it), so the renderer owns
     * any overlay it is given. Null removes the overlay.
     */
    public void setOverlay(int aX, int aY, Bitmap aOverlay) {
    	overlayRegion.offsetX = aX;
    	overlayRegion.offsetY = aY;
    	if (aOverlay!=null) {
    		overlayRegion.width = aOverlay.getWidth();
    		overlayRegion.height = aOverlay.getHeight();
    	} else {
    		overlayRegion.width = 0;
    		overlayRegion.height = 0;
    	}
    	if (this.overlay!=null && this.overlay!=aOverlay) {
    		this.overlay.recycle();
    		this.overlay = null;
    	}
    	this.overlay = aOverlay;
    }

    @Override
    public void drawBuffer(SurfaceHolder aHolder, VideoFrame aBuffer,
			long aTimestamp, MediaParams aSrcParams, boolean aAllowScaleUp) {
		// frameSize.width/height hold the clip size set by setClip. The buffer starts black so
		// areas the scaled source does not cover stay black.
		int length = frameSize.width * frameSize.height;
		int pixels[] = new int[length];
		BlackPadBuffer.fillBlack(pixels, 0, pixels.length);
		
		// Passing region lets drawFrameInfo fill in and clamp the crop in place, so the result
		// carries over to later frames.
		drawFrameInfo(region, aBuffer, aTimestamp, aSrcParams, aAllowScaleUp, pixels, frameSize.width, frameSize.height);

		if (overlay!=null) {
            // Blended into the ARGB pixels before conversion, so the overlay ends up in the
            // written YUV frame.
            overlayBitmap(overlay, overlayRegion.offsetX, overlayRegion.offsetY, pixels, frameSize.width, frameSize.height);
		}
		
		emitYuvFrame(pixels, frameSize.width, frameSize.height, aTimestamp);
		
	}
		
    /**
     * Reads the overlay one row at a time into a row buffer. Rows and columns past the bottom or
     * right edge of the frame are skipped. Pixels with alpha 0 leave the frame untouched, and
     * every blended pixel comes out opaque through Color.rgb.
     */
    private void overlayBitmap(Bitmap aOverlay, int aX, int aY, int aPixels[], int frameWidth, int frameHeight) {
        int width = aOverlay.getWidth();
        int pixels[] = new int[width];

        for (int i = 0; i < aOverlay.getHeight(); i++) {
            if (aY + i >= frameHeight) {
                continue;
            }
            aOverlay.getPixels(pixels, 0, pixels.length, 0, i, pixels.length, 1);
            for (int j = 0; j < pixels.length; j++) {
                if (j + aX >= frameWidth) {
                    continue;
                }
                // Masking with 0xFF removes the sign bits that the arithmetic shift copies in for
                // alpha of 128 or more.
                int alpha = pixels[j] >> 24 & 0xFF;
                if (alpha > 0) {
                    int position = (aY + i) * frameWidth + (aX + j);
                    int sourcePixel = aPixels[position];
                    int overlayPixel = pixels[j];
                    // Weighted mix divided by 256. Example: alpha 128, source red 100 and overlay
                    // red 200 give (12700+25600)>>8 = 149.
                    int red = (Color.red(sourcePixel) * (255 - alpha) + Color.red(overlayPixel) * alpha) >> 8;
                    int green = (Color.green(sourcePixel) * (255 - alpha) + Color.green(overlayPixel) * alpha) >> 8;
                    int blue = (Color.blue(sourcePixel) * (255 - alpha) + Color.blue(overlayPixel) * alpha) >> 8;
                    aPixels[position] = Color.rgb(red, green, blue);
                }
            }
        }
    }

    public void setClip(MediaParams aSrcParams) {
    	// offsetX/offsetY are zeroed so submitFrame's padding term adds nothing and frames are
    	// exactly the clip size.
    	frameSize.offsetX = 0;
    	frameSize.offsetY = 0;
    	// This size also fixes the YUV byte buffer length in emitYuvFrame.
    	frameSize.width = aSrcParams.getWidth();
    	frameSize.height = aSrcParams.getHeight();
	}

    @Override
    public void reset() {
        // Width 0 makes the next drawFrameInfo reset the crop to the whole cropped source.
        setCrop(0, 0, 0, 0);
    }
    
    @Override
	public void submitFrame(RenderFrame aFrame) {
		// With offsetX/offsetY zeroed by setClip, this equals the clip size. aFrame.viewport shares
		// frameSize rather than copying it.
		aFrame.frameWidth = frameSize.width + (frameSize.offsetX * 2);
		aFrame.frameHeight = frameSize.height + (frameSize.offsetY * 2);
		aFrame.pixels = new int[aFrame.frameWidth * aFrame.frameHeight];
		aFrame.viewport = frameSize;
	}

	@Override
	public void drawFrame(SurfaceHolder aHolder, RenderFrame aFrame, long aTimestamp) {
		// Subtitles are blended here too, as drawBuffer does.
		if (overlay!=null) {
			// The blend changes aFrame.pixels in place. aHolder is not used on this path.
			overlayBitmap(overlay, overlayRegion.offsetX, overlayRegion.offsetY, aFrame.pixels, aFrame.frameWidth, aFrame.frameHeight);
		}
		emitYuvFrame(aFrame.pixels, aFrame.frameWidth, aFrame.frameHeight, aTimestamp);
	}
    
    private void emitYuvFrame(int aPixels[], int width, int height, long aTimestamp) {
		// The buffer is sized from the frame (width*height*3/2, so 640x480 gives 460800 bytes), and
		// later frames reuse it until setClip changes the size.
		int size = (width * height * 3) / 2;
		if (yuvBuffer == null || yuvBuffer.length != size) {
			yuvBuffer = new byte[size];
		}
		for (int y = 0; y < height; y++) {
			// Each row is converted on its own. Passing width as the stride assumes rows are
			// packed with no padding.
			convertRowToYuv(aPixels, y * width, y, width, height, width, yuvBuffer);
		}
		// yuvOutput is null until setYuvOutput is called.
		yuvOutput.writeVideo(yuvBuffer, aTimestamp);
	}

	/**
	 * Integer RGB to YUV. The Y weights sum to 256, so white (255,255,255) gives Y 255 and Y never
	 * leaves 0..255. U and V are centered on 128 and clamped. Example: pure red gives Y
	 * (77*255)>>8 = 76, U (-76*126>>8)+128 = 90, and V (179*225>>8)+128 = 285, which is clamped to
	 * 255.
	 */
	private static void writeYuvPixel(int aR, int aG, int aB, int aIndexY, int aIndexU, int aIndexV, byte[] aData) {
		int y = (77 * aR + 151 * aG + 28 * aB) >> 8;
		int u = ((aB - y) * 126 >> 8) + 128;
		int v = ((aR - y) * 225 >> 8) + 128;
		if (u > 255) {
			u = 255;
		} else if (u < 0) {
			u = 0;
		}
		if (v > 255) {
			v = 255;
		} else if (v < 0) {
			v = 0;
		}
		aData[aIndexY] = (byte) y;
		aData[aIndexU] = (byte) u;
		aData[aIndexV] = (byte) v;
	}

	/**
	 * Each 2x2 pixel block shares one U/V pair. Rows run top to bottom and x runs upward, so the
	 * block's bottom-right pixel writes last and sets its chroma. Example: 640x480 with x=3, y=5
	 * gives Y index 3203, U 308482 and V 308483.
	 */
	private void writeYuvPixelAt(int aRgb, int aWidth, int aHeight, int aX, int aY, byte[] aData) {
		// The alpha byte is dropped. YUV carries only color.
		int r = (aRgb & 0x00FF0000) >> 16;
		int g = (aRgb & 0x0000FF00) >> 8;
		int b = (aRgb & 0x000000FF);
		
		int indexY = aY * aWidth + aX;
		int indexU = aHeight * aWidth + aY / 2 * aWidth + aX / 2 * 2;
		int indexV = aHeight * aWidth + aY / 2 * aWidth + aX / 2 * 2 + 1;
		
		writeYuvPixel(r, g, b, indexY, indexU, indexV, aData);
	}
	
	private void convertRowToYuv(int aPixels[], int aPixelOffset, int aY, int aWidth, int aHeight, int aWidthStride, byte aData[]) {
		for (int x = 0; x < aWidth; x++) {
			int rgb = aPixels[aPixelOffset + x];
			writeYuvPixelAt(rgb, aWidth, aHeight, x, aY, aData);
		}
	}

    @Override
    public void drawFrameInfo(Viewport aRegion, VideoFrame aBuffer,
	        long aTimestamp, MediaParams aParams, boolean aAllowScaleUp,
	        int aPixels[], int aFrameWidth, int aFrameHeight) {
    	// Visible source size after the stream's own crop, as cropRight - cropLeft and cropBottom
    	// - cropTop.
    	int realWidth = aParams.getCropRight() - aParams.getCropLeft();
    	int realHeight = aParams.getCropBottom() - aParams.getCropTop();
    	// A width of 0 means no crop was set. The region then covers the whole cropped source
    	// from origin 0,0.
    	if (aRegion.width==0) {
    		aRegion.offsetX = 0;
    		aRegion.offsetY = 0;
    		aRegion.width = realWidth;
    		aRegion.height = realHeight;
    	}
        // Keeps origin plus size inside the source by shrinking the size. Example: realWidth 640
        // and offsetX 100 turn a width of 600 into 540.
        if(aRegion.width + aRegion.offsetX > realWidth) {
            aRegion.width = realWidth - aRegion.offsetX;
        } 
        if(aRegion.height + aRegion.offsetY > realHeight) {
            aRegion.height = realHeight - aRegion.offsetY;
        }
        // Negative angles become positive, so -90 becomes 270 and matches a case below.
        if (aParams.rotation<0) {
        	aParams.rotation = aParams.rotation+360;
        }
        
        // Frames with ARGB pixels and no NV12 data are scaled directly and skip applyFilters.
        // Filters run only on the NV12 path, timed by the buffer's own timestamp rather than
        // aTimestamp.
        if(aBuffer.pixels != null && aBuffer.data==null) {
        	aBuffer.scalePixels(aParams, aRegion.offsetX,
	                aRegion.offsetY, aRegion.width, aRegion.height, aFrameWidth, aFrameHeight, aPixels);
        } else {
	        // A rotation other than 0, 90, 180 or 270 matches no case and leaves aPixels as passed
	        // in, though the filters still run.
	        switch (aParams.rotation) {
			case 0:
		        aBuffer.scaleNv12Normal(aParams, aRegion.offsetX,
		                aRegion.offsetY, aRegion.width, aRegion.height, aFrameWidth, aFrameHeight, aPixels);
				break;
			case 90:
		        aBuffer.scaleNv12Rotated270(aParams, aRegion.offsetX,
		                aRegion.offsetY, aRegion.width, aRegion.height, aFrameWidth, aFrameHeight, aPixels);
				break;
			case 180:
		        aBuffer.scaleNv12Rotated180(aParams, aRegion.offsetX,
		                aRegion.offsetY, aRegion.width, aRegion.height, aFrameWidth, aFrameHeight, aPixels);
				break;
			case 270:
		        aBuffer.scaleNv12Rotated90(aParams, aRegion.offsetX,
		                aRegion.offsetY, aRegion.width, aRegion.height, aFrameWidth, aFrameHeight, aPixels);
				break;
			}
	        applyFilters(aPixels, aFrameWidth, aFrameHeight, aFrameWidth, aBuffer.timestamp);
        }
    }

	/**
	 * Same four window cases as the canvas renderer. Example: start -1, end 400,000 and elapsed
	 * 100,000 fall in the open-start case, so fadeOut 300,000 gives fade 0.3. An elapsed exactly
	 * equal to start or end matches no case and the filter is skipped.
	 */
	public void applyFilters(int pixels[], int viewportWidth, int viewportHeight, int aStride, long aElapsed) {
		int i = 0;
		
		while (i < filters.size()) {
			FilterInfo filterInfo = filters.elementAt(i);
			if ((filterInfo.getStartTime()>=0) && (filterInfo.getStartTime()<aElapsed) && (filterInfo.getEndTime()>aElapsed)) {
        		long fadeIn = aElapsed - filterInfo.getStartTime();
				long fadeOut = filterInfo.getEndTime() - aElapsed;
        		long fadeElapsed = Math.min(fadeIn, fadeOut);
        		double fade;
        		if (fadeElapsed < FILTER_FADE_DURATION_US) {
        			fade = ((double) fadeElapsed * MILLIS_TO_SECONDS) / 1000000.0;
        		} else {
        			fade = 1;
        		}
        		filterInfo.getFilter().applyToPixels(pixels, viewportWidth, viewportHeight, aElapsed, fade);
	        } else if ((filterInfo.getStartTime()<0) && (filterInfo.getEndTime()<0)) {
        		filterInfo.getFilter().applyToPixels(pixels, viewportWidth, viewportHeight, aElapsed, 1);
	        } else if ((filterInfo.getStartTime()<0) && (aElapsed<filterInfo.getEndTime())) {
				long fadeOut = filterInfo.getEndTime() - aElapsed;
				double fade;
				if (fadeOut < FILTER_FADE_DURATION_US) {
					fade = ((double) fadeOut * MILLIS_TO_SECONDS) / 1000000.0;
				} else {
					fade = 1;
				}
				filterInfo.getFilter().applyToPixels(pixels, viewportWidth, viewportHeight, aElapsed, fade);
			} else if ((filterInfo.getEndTime()<0) && (aElapsed>filterInfo.getStartTime())) {
				long fadeIn = aElapsed - filterInfo.getStartTime();
				double fade;
				if (fadeIn < FILTER_FADE_DURATION_US) {
					fade = ((double) fadeIn * MILLIS_TO_SECONDS) / 1000000.0;
				} else {
					fade = 1;
				}
				filterInfo.getFilter().applyToPixels(pixels, viewportWidth, viewportHeight, aElapsed, fade);
			}
			i++;
		}
	}

	/**
	 * Passing a width of 0 makes the next drawFrameInfo reset the region to the whole cropped
	 * source.
	 */
	@Override
	public void setCrop(int aOffsetX, int aOffsetY, int aWidth, int aHeight) {
		region.offsetX = aOffsetX;
		region.offsetY = aOffsetY;
		region.width = aWidth;
		region.height = aHeight;
	}
	
    private MediaWriter yuvOutput = null;
	int pendingFrames = 0;
	/**
	 * Reused between frames and reallocated only when the frame's byte size changes.
	 */
	byte yuvBuffer[] = null;

	/**
	 * Must be set before any drawBuffer or drawFrame call, which write each frame here.
	 */
	public void setYuvOutput(MediaWriter aOut) {
		yuvOutput = aOut;
	}

}
