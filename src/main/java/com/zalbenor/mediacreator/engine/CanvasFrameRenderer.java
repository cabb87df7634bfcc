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
 * Renderer that draws frames directly onto a SurfaceHolder canvas. In viewport, width/height are
 * the draw position and offsetX/offsetY the frame size in pixels.
 */
public class CanvasFrameRenderer implements Renderer {
	private Viewport region = new Viewport();
    private Viewport viewport = new Viewport();
	private Viewport overlayRegion = new Viewport();
    private Bitmap overlay = null;
    private Vector<FilterInfo> filters = new Vector<FilterInfo>();

	@Override
	public Viewport getViewport() {
		return region;
	}
	
	public FilterInfo addFilter(IVideoFilter aFilter, long aStart, long aEnd) {
	    FilterInfo wrapper = new FilterInfo();
	    wrapper.setFilter(aFilter);
	    wrapper.setStartTime(aStart);
	    wrapper.setEndTime(aEnd);
	    filters.add(wrapper);
	    return wrapper;
	}
	
	public FilterInfo addFilterInfo(FilterInfo aFilter) {
        filters.add(aFilter);
        return aFilter;
    }
	
	/**
	 * Only the first filter is overwritten in place, and any later filters stay. On an empty list
	 * this behaves like addFilter.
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
	
	@Override
    public void setViewport(int aWidth, int aHeight, int aX, int aY) {
        viewport.width = aWidth;
        viewport.height = aHeight;
        viewport.offsetX = aX;
        viewport.offsetY = aY;
    }
    
    /**
     * As in drawFrame, width/height hold the overlay position. The previous bitmap is recycled
     * (unless it is given again, to move it), so the renderer owns the overlay. Null removes it.
     */
    public void setOverlay(int aX, int aY, Bitmap aOverlay) {
        overlayRegion.width = aX;
        overlayRegion.height = aY;
        if (aOverlay!=null) {
            overlayRegion.offsetX = aOverlay.getWidth();
            overlayRegion.offsetY = aOverlay.getHeight();
        } else {
            overlayRegion.offsetX = 0;
            overlayRegion.offsetY = 0;
        }
        if (this.overlay!=null && this.overlay!=aOverlay) {
            this.overlay.recycle();
            this.overlay = null;
        }
        this.overlay = aOverlay;
    }
	@Override
	public void drawFrame(SurfaceHolder aHolder, RenderFrame aFrame, long aTimestamp) {
		// With no holder, or when lockCanvas returns null, nothing is drawn and the frame is
		// dropped.
		if (aHolder!=null) {
			Canvas canvas = aHolder.lockCanvas();
			
			if (canvas!=null) {
				Paint paint = new Paint();
				Bitmap bitmap = Bitmap.createBitmap(aFrame.pixels, aFrame.frameWidth, aFrame.frameHeight, Bitmap.Config.ARGB_8888);
				if (bitmap!=null) {
					canvas.drawBitmap(bitmap, viewport.width, viewport.height, paint);
				}
        		if (overlay!=null) {
                	// Drawn after the frame so the overlay sits on top, unscaled and unfiltered.
                	canvas.drawBitmap(overlay, overlayRegion.width, overlayRegion.height, paint);
        		}
				// Every successful lockCanvas needs this call, or the surface stays locked.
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
		// The frame is only scaled and filtered when a canvas is available, so filters never see
		// frames dropped here.
		if (aHolder!=null) {
			Canvas canvas = aHolder.lockCanvas();
			
			if (canvas!=null) {
				Paint paint = new Paint();
				// Starts black so parts the scaled source does not cover stay black.
				int pixels[] = new int[viewport.offsetX * viewport.offsetY];
				BlackPadBuffer.fillBlack(pixels, 0, pixels.length);
				
		        drawFrameInfo(region, aBuffer, aTimestamp, aSrcParams, aAllowScaleUp, pixels, viewport.offsetX, viewport.offsetY);

				Bitmap bitmap = Bitmap.createBitmap(pixels, viewport.offsetX, viewport.offsetY, Bitmap.Config.ARGB_8888);
				if (bitmap!=null) {
					canvas.drawBitmap(bitmap, viewport.width, viewport.height, paint);
				}
        		if (overlay!=null) {
                	canvas.drawBitmap(overlay, overlayRegion.width, overlayRegion.height, paint);
        		}
				aHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
    
    @Override
	public void submitFrame(RenderFrame aFrame) {
		// aFrame.viewport shares this renderer's viewport object, so later setViewport calls
		// change it too.
		aFrame.frameWidth = viewport.offsetX;
		aFrame.frameHeight = viewport.offsetY;
		aFrame.pixels = new int[aFrame.frameWidth * aFrame.frameHeight];
		aFrame.viewport = viewport;
	}

    @Override
    public void drawFrameInfo(Viewport aRegion, VideoFrame aBuffer,
            long aTimestamp, MediaParams aParams, boolean aAllowScaleUp,
            int aPixels[], int aFrameWidth, int aFrameHeight) {
        int realWidth = aParams.getCropRight() - aParams.getCropLeft();
        int realHeight = aParams.getCropBottom() - aParams.getCropTop();
        // An offsetX of 0 means no crop was set, so the region covers the whole cropped source.
        // The clamps below keep origin plus size inside it.
        if (aRegion.offsetX==0) {
            aRegion.width = 0;
            aRegion.height = 0;
            aRegion.offsetX = realWidth;
            aRegion.offsetY = realHeight;
        }
        if(aRegion.offsetX + aRegion.width > realWidth) {
            aRegion.offsetX = realWidth - aRegion.width;
        } 
        if(aRegion.offsetY + aRegion.height > realHeight) {
            aRegion.offsetY = realHeight - aRegion.height;
        }
        if (aParams.rotation<0) {
            aParams.rotation = aParams.rotation+360;
        }
        
        // ARGB-pixel frames skip the filters. Only NV12 frames reach applyFilters, timed by the
        // buffer's timestamp.
        if(aBuffer.pixels != null && aBuffer.data==null) {
            aBuffer.scalePixels(aParams, aRegion.width,
                    aRegion.height, aRegion.offsetX, aRegion.offsetY, aFrameWidth, aFrameHeight, aPixels);
        } else {
            switch (aParams.rotation) {
            case 0:
                aBuffer.scaleNv12Normal(aParams, aRegion.width,
                        aRegion.height, aRegion.offsetX, aRegion.offsetY, aFrameWidth, aFrameHeight, aPixels);
                break;
            case 90:
                aBuffer.scaleNv12Rotated270(aParams, aRegion.width,
                        aRegion.height, aRegion.offsetX, aRegion.offsetY, aFrameWidth, aFrameHeight, aPixels);
                break;
            case 180:
                aBuffer.scaleNv12Rotated180(aParams, aRegion.width,
                        aRegion.height, aRegion.offsetX, aRegion.offsetY, aFrameWidth, aFrameHeight, aPixels);
                break;
            case 270:
                aBuffer.scaleNv12Rotated90(aParams, aRegion.width,
                        aRegion.height, aRegion.offsetX, aRegion.offsetY, aFrameWidth, aFrameHeight, aPixels);
                break;
            }
            applyFilters(aPixels, aFrameWidth, aFrameHeight, aFrameWidth, aBuffer.timestamp);
        }
    }
    
    /**
     * A negative start or end means open on that side. Fade rises over 1000000 time units from the
     * nearer edge, so 500000 in gives 0.5. The exact start and end times fall outside the window.
     */
    public void applyFilters(int pixels[], int viewportWidth, int viewportHeight, int aStride, long aElapsed) {
	    int i = 0;
	    
	    while (i < filters.size()) {
	        FilterInfo filterInfo = filters.elementAt(i);
	        if ((filterInfo.getStartTime()>=0) && (filterInfo.getStartTime()<aElapsed) && (filterInfo.getEndTime()>aElapsed)) {
	            long fadeIn = aElapsed - filterInfo.getStartTime();
	            long fadeOut = filterInfo.getEndTime() - aElapsed;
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

	@Override
	public void setCrop(int aWidth, int aHeight, int aOffsetX, int aOffsetY) {
		region.width = aWidth;
		region.height = aHeight;
		region.offsetX = aOffsetX;
		region.offsetY = aOffsetY;
	}

}
