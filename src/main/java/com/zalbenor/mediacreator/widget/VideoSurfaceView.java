/*
 * SurfaceView for video output that loads a black fill paint and a placeholder drawable when
 * constructed and returns its holder's Surface.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {
	private boolean initialized = false;
	private Drawable placeholder = null;
	private Paint paint = new Paint();

	public VideoSurfaceView(Context context) {
		this(context, null);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		initResources();
	}

	private void initResources() {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF000000);		
		// Loaded during construction, so the context's resources must already hold this drawable.
		placeholder = getContext().getResources().getDrawable(2131165403);
	}
	
	public Surface getSurface() {
		SurfaceHolder holder = getHolder();
		// Returns null only without a holder. The Surface itself is usable only after the holder
		// reports it created.
		if (holder != null) {
			return holder.getSurface();
		}
		return null;
	}
}
