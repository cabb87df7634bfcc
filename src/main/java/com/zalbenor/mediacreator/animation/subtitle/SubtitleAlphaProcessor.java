/*
 * Sets the paint alpha of a subtitle from its position within a duration, ramping from startAlpha
 * to endAlpha (fractions from 0 to 1, scaled to 0 to 255) either linearly or along a sine curve
 * chosen by alphaType. Each ramp completes 33333 units before the duration ends and holds endAlpha
 * after that, and at or past the duration apply uses endAlpha directly. When the duration is 33333
 * or less, highEnd is not positive, so non-negative positions get endAlpha at once.
 */
package com.zalbenor.mediacreator.animation.subtitle;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SubtitleAlphaProcessor implements ISubtitleCanvasTransform {
    private double startAlpha;
    private double endAlpha;
    private AlphaType alphaType;

    public enum AlphaType {LINE, SIN_LONG, SIN_SHORT}

    ;

    public SubtitleAlphaProcessor(double startAlpha, double endAlpha, AlphaType alphaType) {
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        this.alphaType = alphaType;
    }

    /**
     * Linear ramp: with start 0, end 1 and a duration of 1033333, highEnd is 1000000, and position
     * 500000 gives alpha 0.5, or 127.
     */
    protected int computeLinearAlpha(double position, double duration) {
        double highEnd = duration - 33333.0;
        float alpha = (float) endAlpha;
        if (position < highEnd)
            alpha = (float) (startAlpha + (endAlpha - startAlpha) / highEnd * position);
        return (int) (255.0f * alpha);
    }

    @Override
    public void apply(Canvas canvas, Paint paint, int width, int height, double position, double duration) {
        int alpha;
        if (position < duration) {
            switch (alphaType) {
                case LINE:
                    alpha = computeLinearAlpha(position, duration);
                    break;
                case SIN_LONG:
                    alpha = computeSinLongAlpha(position, duration);
                    break;
                case SIN_SHORT:
                    alpha = computeSinShortAlpha(position, duration);
                    break;
                default:
                    return;
            }
        } else {
            alpha = (int) (endAlpha * 255.0);
        }
        paint.setAlpha(alpha);
    }

    protected int computeSinLongAlpha(double position, double duration) {
        double highEnd = duration - 33333.0;
        double startYaw = Math.asin(startAlpha);
        // invert because it's a sine function
        double endYaw = 3.1415926 - Math.asin(endAlpha);
        float alpha = (float) endAlpha;
        if (position < highEnd)
            alpha = (float) (Math.sin(startYaw + (endYaw - startYaw) / highEnd * position));
        return (int) (255.0f * alpha);
    }

    protected int computeSinShortAlpha(double position, double duration) {
        double highEnd = duration - 33333.0;
        double startYaw = Math.asin(startAlpha);
        // Both angles come from asin, so alpha moves between the two values without overshooting;
        // with start 0 and end 1, mid-ramp is sin(pi/4), about 0.707, or 180.
        double endYaw = Math.asin(endAlpha);
        float alpha = (float) endAlpha;
        if (position < highEnd)
            alpha = (float) (Math.sin(startYaw + (endYaw - startYaw) / highEnd * position));
        return (int) (255.0f * alpha);
    }
}
