/*
 * Reduces SurfaceHolder to what a drawing test needs: an implementer supplies only lockCanvas(),
 * unlockCanvasAndPost and getSurfaceFrame, the dirty-rectangle lock ignores its rectangle and
 * locks the whole canvas, callbacks and format or size requests are dropped, and getSurface
 * returns null.
 */
package com.zalbenor.mediacreator;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/** A test's SurfaceHolder: it only locks and posts its canvas and gives its frame; the rest does nothing. */
interface CanvasSurfaceHolder extends SurfaceHolder {
    @Override default Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    @Override default void addCallback(Callback callback) { }
    @Override default void removeCallback(Callback callback) { }
    @Override default boolean isCreating() { return false; }
    @Override default void setType(int type) { }
    @Override default void setFixedSize(int width, int height) { }
    @Override default void setSizeFromLayout() { }
    @Override default void setFormat(int format) { }
    @Override default void setKeepScreenOn(boolean screenOn) { }
    @Override default Surface getSurface() { return null; }
}
