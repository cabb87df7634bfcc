/*
 * Draws video frames onto a SurfaceHolder's canvas as ARGB bitmaps, with an optional overlay
 * bitmap drawn on top at its own position. drawBuffer fills a black buffer the size of the
 * viewport and has drawFrameInfo crop, rotate and scale the source into it. On the NV12 path
 * drawFrameInfo then runs the time-windowed filters, and drawBuffer posts the result. drawFrame
 * posts pixels already held in a RenderFrame, whose size and viewport reference come from
 * submitFrame. The crop region persists across frames: setCrop or reset write it, and
 * drawFrameInfo fills it in and clamps it on the next frame.
 */
package com.zalbenor.mediacreator.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import com.zalbenor.mediacreator.filters.video.IVideoFilter;
import com.zalbenor.mediacreator.helper.FilterInfo;
import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.VideoFrame;
import com.zalbenor.mediacreator.transfer.impl.BlackPadBuffer;

import java.util.Vector;

/**
 * Renderer that draws frames directly onto a SurfaceHolder canvas.
 */
public class CanvasFrameRenderer implements Renderer {
	/**
	 * Crop rectangle in cropped-source coordinates, and the object getViewport returns. A width of
	 * 0 marks it unset.
	 */
	private Viewport region = new Viewport();
    /**
     * Size of the output pixel buffer and the canvas position where the frame bitmap is drawn.
     */
    private Viewport viewport = new Viewport();
	private Viewport overlayRegion = new Viewport();
    private Bitmap overlay = null;
    /**
     * Filters run in insertion order on every NV12 frame whose timestamp falls inside each
     * filter's window.
     */
    private Vector<FilterInfo> filters = new Vector<FilterInfo>();

	@Override
	public Viewport getViewport() {
		return region;
	}
	
	/**
	 * Start and end are compared with the buffer timestamp in applyFilters. A negative start or
	 * end leaves that side of the window open.
	 */
	public FilterInfo addFilter(IVideoFilter aFilter, long aStart, long aEnd) {
	    FilterInfo wrapper = new FilterInfo();
	    wrapper.setFilter(aFilter);
	    wrapper.setStartTime(aStart);
	    wrapper.setEndTime(aEnd);
	    filters.add(wrapper);
	    return wrapper;
	}
	
	/**
	 * Stores the caller's object itself, so later changes the caller makes to it affect rendering.
	 */
	public FilterInfo addFilterInfo(FilterInfo aFilter) {
        filters.add(aFilter);
        return aFilter;
    }
	
	/**
	 * Only the first filter is replaced and any later ones stay. An empty list gets a new entry
	 * instead.
	 */
	public FilterInfo replaceFilter(IVideoFilter aFilter, long aStart, long aEnd) {
        FilterInfo wrapper;
        if (filters.size()==0) {
            wrapper = addFilter(aFilter, aStart, aEnd);
        } else {
            wrapper = filters.elementAt(0);
            wrapper.setFilter(aFilter);
            wrapper.setStartTime(aStart);
            wrapper.setEndTime(aEnd);
        }
        return wrapper;
    }
	
    public void clearFilters() {
        filters.clear();
    }
	
	/**
	 * Later drawBuffer and submitFrame calls size their pixel buffers from these values.
	 */
	@Override
    public void setViewport(int aX, int aY, int aWidth, int aHeight) {
        viewport.offsetX = aX;
        viewport.offsetY = aY;
        viewport.width = aWidth;
        viewport.height = aHeight;
    }
    
    /**
     * As in drawFrame, offsetX/offsetY hold the overlay position. The previous bitmap is recycled
     * (unless it is given again, to move it), so the renderer owns the overlay. Null removes it.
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
	public void drawFrame(SurfaceHolder aHolder, RenderFrame aFrame, long aTimestamp) {
		if (aHolder!=null) {
			// lockCanvas returns null when the surface is not available, and the frame is then
			// dropped without posting.
			Canvas canvas = aHolder.lockCanvas();
			
			if (canvas!=null) {
				Paint paint = new Paint();
				// Builds a bitmap from aFrame.pixels at aFrame's size, so the array needs at least
				// frameWidth*frameHeight entries.
				Bitmap bitmap = Bitmap.createBitmap(aFrame.pixels, aFrame.frameWidth, aFrame.frameHeight, Bitmap.Config.ARGB_8888);
				if (bitmap!=null) {
					canvas.drawBitmap(bitmap, viewport.offsetX, viewport.offsetY, paint);
				}
        		// Drawn after the frame so the overlay sits on top of it.
        		if (overlay!=null) {
                	canvas.drawBitmap(overlay, overlayRegion.offsetX, overlayRegion.offsetY, paint);
        		}
				// Posts the canvas and releases the lock taken by lockCanvas. Each successful lock
				// needs this call.
				aHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

    /**
     * Clears the crop, so the next frame sets it from its own size.
     */
    @Override
    public void reset() {
        setCrop(0, 0, 0, 0);
    }
    
    @Override
	public void drawBuffer(SurfaceHolder aHolder, VideoFrame aBuffer, long aTimestamp,
			MediaParams aSrcParams, boolean aAllowScaleUp) {
		if (aHolder!=null) {
			Canvas canvas = aHolder.lockCanvas();
			
			if (canvas!=null) {
				Paint paint = new Paint();
				// A new buffer is made for every call. Filling it black keeps any area the scaled
				// source leaves uncovered black.
				int pixels[] = new int[viewport.width * viewport.height];
				BlackPadBuffer.fillBlack(pixels, 0, pixels.length);
				
		        // Passing region lets drawFrameInfo fill in and clamp the crop in place, so the
		        // result carries over to later frames.
		        drawFrameInfo(region, aBuffer, aTimestamp, aSrcParams, aAllowScaleUp, pixels, viewport.width, viewport.height);

				Bitmap bitmap = Bitmap.createBitmap(pixels, viewport.width, viewport.height, Bitmap.Config.ARGB_8888);
				if (bitmap!=null) {
					canvas.drawBitmap(bitmap, viewport.offsetX, viewport.offsetY, paint);
				}
        		if (overlay!=null) {
                	canvas.drawBitmap(overlay, overlayRegion.offsetX, overlayRegion.offsetY, paint);
        		}
				aHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
    
    @Override
	public void submitFrame(RenderFrame aFrame) {
		// Sizes the frame to the viewport and stores the viewport by reference, so a later
		// setViewport also changes aFrame.viewport.
		aFrame.frameWidth = viewport.width;
		aFrame.frameHeight = viewport.height;
		aFrame.pixels = new int[aFrame.frameWidth * aFrame.frameHeight];
		aFrame.viewport = viewport;
	}

    @Override
    public void drawFrameInfo(Viewport aRegion, VideoFrame aBuffer,
            long aTimestamp, MediaParams aParams, boolean aAllowScaleUp,
            int aPixels[], int aFrameWidth, int aFrameHeight) {
        // Visible source size after the stream's own crop. Example: cropLeft 0 and cropRight 1280
        // give 1280.
        int realWidth = aParams.getCropRight() - aParams.getCropLeft();
        int realHeight = aParams.getCropBottom() - aParams.getCropTop();
        // A width of 0 means no crop was set, so the region covers the whole cropped source.
        // The clamps below keep origin plus size inside it.
        if (aRegion.width==0) {
            aRegion.offsetX = 0;
            aRegion.offsetY = 0;
            aRegion.width = realWidth;
            aRegion.height = realHeight;
        }
        if(aRegion.width + aRegion.offsetX > realWidth) {
            aRegion.width = realWidth - aRegion.offsetX;
        } 
        if(aRegion.height + aRegion.offsetY > realHeight) {
            aRegion.height = realHeight - aRegion.offsetY;
        }
        // Turns negative angles into their positive form, so -90 becomes 270.
        if (aParams.rotation<0) {
            aParams.rotation = aParams.rotation+360;
        }
        
        // ARGB-pixel frames skip the filters. Only NV12 frames reach applyFilters, timed by the
        // buffer's timestamp.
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
     * Each filter is tested against aElapsed in four cases. A closed window fades both ways, an
     * open start fades out only, an open end fades in only, and both open gives full strength.
     * Both window checks are strict, so a frame exactly at start or end is not filtered.
     */
    public void applyFilters(int pixels[], int viewportWidth, int viewportHeight, int aStride, long aElapsed) {
	    int i = 0;
	    
	    while (i < filters.size()) {
	        FilterInfo filterInfo = filters.elementAt(i);
	        if ((filterInfo.getStartTime()>=0) && (filterInfo.getStartTime()<aElapsed) && (filterInfo.getEndTime()>aElapsed)) {
	            long fadeIn = aElapsed - filterInfo.getStartTime();
	            long fadeOut = filterInfo.getEndTime() - aElapsed;
	            // The nearer window edge sets the fade. Example: start 0, end 5,000,000 and
	            // elapsed 250,000 give fade 0.25, and elapsed 3,000,000 gives min 2,000,000, which
	            // yields fade 1.
	            long fadeElapsed = fadeIn<fadeOut?fadeIn:fadeOut;
	            double fade;
	            if (fadeElapsed < 1*1000*1000) {
	                fade = ((double)fadeElapsed*1.0)/1000000d;
	            } else {
	                fade = 1;
	            }
	            filterInfo.getFilter().applyToPixels(pixels, viewportWidth, viewportHeight, aElapsed, fade);
	        } else if ((filterInfo.getStartTime()<0) && (filterInfo.getEndTime()<0)) {
	            filterInfo.getFilter().applyToPixels(pixels, viewportWidth, viewportHeight, aElapsed, 1);
	        } else if ((filterInfo.getStartTime()<0) && (aElapsed<filterInfo.getEndTime())) {
                long fadeOut = filterInfo.getEndTime() - aElapsed;
                double fade;
                if (fadeOut < 1*1000*1000) {
                    fade = ((double)fadeOut*1.0)/1000000d;
                } else {
                    fade = 1;
                }
                filterInfo.getFilter().applyToPixels(pixels, viewportWidth, viewportHeight, aElapsed, fade);
            } else if ((filterInfo.getEndTime()<0) && (aElapsed>filterInfo.getStartTime())) {
                long fadeIn = aElapsed - filterInfo.getStartTime();
                double fade;
                if (fadeIn < 1*1000*1000) {
                    fade = ((double)fadeIn*1.0)/1000000d;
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

}
