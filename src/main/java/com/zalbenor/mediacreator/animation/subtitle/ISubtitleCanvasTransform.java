/*
 * Contract of one transform step: it receives the canvas and paint to alter, the frame size, and a
 * position and duration as doubles.
 */
package com.zalbenor.mediacreator.animation.subtitle;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

/**
 * One canvas transform stage of a subtitle animation (translate, rotate, alpha ...).
 * Serializable because FontInfo carries its animation through Intents.
 */
public interface ISubtitleCanvasTransform extends Serializable {
    void apply(Canvas canvas, Paint paint, int width, int height, double position, double duration);
}
