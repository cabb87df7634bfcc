/*
 * Rotates the canvas linearly from startAngle to endAngle in degrees, as Canvas.rotate takes them,
 * reaching endAngle 33333 units before the duration ends and holding it; at or past the duration
 * it rotates straight to endAngle.
 */
package com.zalbenor.mediacreator.animation.subtitle;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SubtitleRotateProcessor implements ISubtitleCanvasTransform {
    private double startAngle;
    private double endAngle;

    public SubtitleRotateProcessor(double startAngle, double endAngle) {
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    @Override
    public void apply(Canvas canvas, Paint paint, int width, int height, double position, double duration) {
        if (position >= duration) {
            canvas.rotate((float) endAngle);
            return;
        }
        double highEnd = duration - 33333.0;
        float angle = (float) endAngle;
        if (position < highEnd)
            angle = (float) (startAngle + (endAngle - startAngle) / highEnd * position);
        canvas.rotate(angle);
    }
}
