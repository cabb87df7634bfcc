/*
 * Render step of a subtitle animation, called with the FontInfo, the canvas and paint, the frame
 * size, and a position and duration given as longs.
 */
package com.zalbenor.mediacreator.animation.subtitle;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalbenor.mediacreator.helper.FontInfo;

import java.io.Serializable;

/**
 * The final stage of a subtitle animation: draws the text of a FontInfo on the transformed canvas.
 * Serializable because FontInfo carries its animation through Intents.
 */
public interface ISubtitleCanvasRender extends Serializable {
    void render(FontInfo info, Canvas canvas, Paint paint, int width, int height, long position, long duration);
}
