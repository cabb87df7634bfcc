/*
 * Contract for a named subtitle effect that draws one FontInfo onto a canvas of the given size at
 * a position within a duration; implementations are Serializable.
 */
package com.zalbenor.mediacreator.animation.subtitle;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalbenor.mediacreator.helper.FontInfo;

import java.io.Serializable;

public interface ISubtitleAnimation extends Serializable {
    /**
     * Render subtitle
     */
    public void draw(FontInfo fontInfo, Canvas canvas, Paint p, int width, int height, double position, double duration);

    /**
     * Return the animation name.
     */
    public String getName();
}
