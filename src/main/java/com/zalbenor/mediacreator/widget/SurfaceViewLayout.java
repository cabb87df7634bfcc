/*
 * Stacks a VideoSurfaceView filling the layout with a centred play icon, added second so it draws
 * on top. The methods only switch visibility: the surface between visible and invisible, and the
 * icon between shown and gone.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbenor.mediacreator.R;

/**
 * Player area: a VideoSurfaceView filling the layout, with a play mark over it while playback is
 * paused.
 */
public class SurfaceViewLayout extends FrameLayout {
    private VideoSurfaceView surfaceView = null;
    private ImageView pausedMark = null;

    public SurfaceViewLayout(Context context) {
        this(context, null);
    }

    public SurfaceViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new VideoSurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pausedMark = new ImageView(context);
        pausedMark.setImageResource(R.drawable.ic_play_arrow_black_18dp);
        pausedMark.setVisibility(View.GONE);
        addView(pausedMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public SurfaceHolder getHolder() {
        return surfaceView.getHolder();
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void show() {
        surfaceView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the surface's space in the layout; the paused icon is also taken down so
        // it does not show over an empty area.
        surfaceView.setVisibility(View.INVISIBLE);
        pausedMark.setVisibility(View.GONE);
    }

    public void showPlayingState() {
        pausedMark.setVisibility(View.GONE);
    }

    public void showPausedState() {
        pausedMark.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the paused mark off the video, so a text can be edited over the frame.
     */
    public void clearOverlay() {
        pausedMark.setVisibility(View.GONE);
    }
}
