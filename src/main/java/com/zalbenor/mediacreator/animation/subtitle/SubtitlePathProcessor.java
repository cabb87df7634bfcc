/*
 * Translates the canvas to a point given as fractions of width and height, moving from (startX,
 * startY) toward (endX, endY) over a duration along the path chosen by moveType. apply dispatches
 * to one path method; each computes fractional x and y and then translates by x*width and
 * y*height. Past the duration the canvas goes straight to the end point. cycles sets how many
 * oscillations the shake and sine paths make, and clone copies all six settings into a new
 * instance.
 */
package com.zalbenor.mediacreator.animation.subtitle;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SubtitlePathProcessor implements ISubtitleCanvasTransform {
    public enum MoveType {LINE, SIN_HORIZONTAL, SIN_VERTICAL, SHAKE_HORIZONTAL_IN, SHAKE_VERTICAL_IN, SHAKE_HORIZONTAL_OUT, SHAKE_VERTICAL_OUT}

    ;
    private double startX;
    private double startY;
    private double endX;
    private double endY;
    private MoveType moveType;
    private int cycles;

    public SubtitlePathProcessor(double startX, double startY, double endX, double endY, int cycles, MoveType moveType) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.moveType = moveType;
        this.cycles = cycles;
    }

    /**
     * With start (0, 0.5), end (1, 0.5), duration 100 and position 25, x is 0.25, so on a
     * 1000-pixel width the canvas moves 250 pixels.
     */
    protected void translateLine(Canvas canvas, int width, int height, double position, double duration) {
        float x = (float) (startX + (endX - startX) / duration * position);
        float y = (float) (startY + (endY - startY) / duration * position);
        canvas.translate(x * width, y * height);
    }

    @Override
    public void apply(Canvas canvas, Paint paint, int width, int height, double position, double duration) {
        // The test is strict, so at exactly the duration the selected path formula still runs.
        if (position > duration) {
            canvas.translate((float) endX * width, (float) endY * height);
            return;
        }
        switch (moveType) {
            case LINE:
                translateLine(canvas, width, height, position, duration);
                break;
            case SIN_HORIZONTAL:
                translateSinHorizontal(canvas, width, height, position, duration);
                break;
            case SIN_VERTICAL:
                translateSinVertical(canvas, width, height, position, duration);
                break;
            case SHAKE_HORIZONTAL_IN:
                translateShakeHorizontalIn(canvas, width, height, position, duration);
                break;
            case SHAKE_VERTICAL_IN:
                translateShakeVerticalIn(canvas, width, height, position, duration);
                break;
            case SHAKE_HORIZONTAL_OUT:
                translateShakeHorizontalOut(canvas, width, height, position, duration);
                break;
            case SHAKE_VERTICAL_OUT:
                translateShakeVerticalOut(canvas, width, height, position, duration);
                break;
            default:
        }
    }

    /**
     * x swings around endX by a cosine that completes cycles full periods, and its amplitude
     * shrinks linearly to zero, so the text settles on the end. With startX 0, endX 0.5 and 2
     * cycles at a quarter of the duration, cos is -1 and the amplitude is -0.375, which puts x at
     * 0.875. At position 0, x equals startX.
     */
    protected void translateShakeHorizontalIn(Canvas canvas, int width, int height, double position, double duration) {
        float y = (float) (startY + (endY - startY) / duration * position);
        float distance = (float) (startX - endX);
        double cos = Math.cos(cycles * 6.2831852 * position / duration);
        float amplitude = (float) (distance * (1.0 - position / duration));
        float x = (float) (cos * amplitude + endX);
        canvas.translate(x * width, y * height);
    }

    /**
     * Mirror of the shake-in path: x swings around startX, and its amplitude grows from zero
     * toward the start-to-end distance, while y moves linearly.
     */
    protected void translateShakeHorizontalOut(Canvas canvas, int width, int height, double position, double duration) {
        float y = (float) (startY + (endY - startY) / duration * position);
        float distance = (float) (startX - endX);
        double cos = Math.cos(cycles * 6.2831852 * position / duration);
        float amplitude = (float) (distance * (position / duration));
        float x = (float) (cos * amplitude + startX);
        canvas.translate(x * width, y * height);
    }

    /**
     * Builds a fresh instance from the six fields instead of calling super.clone.
     */
    @Override
    public SubtitlePathProcessor clone() {
        return new SubtitlePathProcessor(startX, startY, endX, endY, cycles, moveType);
    }

    /**
     * Same as translateShakeHorizontalIn with the axes swapped: y shakes around endY with
     * shrinking amplitude, and x moves linearly.
     */
    protected void translateShakeVerticalIn(Canvas canvas, int width, int height, double position, double duration) {
        float x = (float) (startX + (endX - startX) / duration * position);
        float distance = (float) (startY - endY);
        double cos = Math.cos(cycles * 6.2831852 * position / duration);
        float amplitude = (float) (distance * (1.0 - position / duration));
        float y = (float) (cos * amplitude + endY);
        canvas.translate(x * width, y * height);
    }

    /**
     * Same as translateShakeHorizontalOut with the axes swapped: y shakes around startY with
     * growing amplitude, and x moves linearly.
     */
    protected void translateShakeVerticalOut(Canvas canvas, int width, int height, double position, double duration) {
        float x = (float) (startX + (endX - startX) / duration * position);
        float distance = (float) (startY - endY);
        double cos = Math.cos(cycles * 6.2831852 * position / duration);
        float amplitude = (float) (distance * (position / duration));
        float y = (float) (cos * amplitude + startY);
        canvas.translate(x * width, y * height);
    }

    protected void translateSinHorizontal(Canvas canvas, int width, int height, double position, double duration) {
        float x = (float) (startX + (endX - startX) / duration * position);
        double startYaw = Math.asin((startY - 0.5) / 2.0);
        double endYaw = Math.asin((endY - 0.5) / 2.0);
        // y is 0.5 + 0.5*sin, so it always stays between 0 and 1 of the height; the angle sweeps
        // from the start angle to the end angle plus cycles half-turns, giving cycles extra
        // swings.
        float y = (float) (0.5 + 0.5 * Math.sin(startYaw + ((endYaw + cycles * 3.1415926) - startYaw) / duration * position));
        canvas.translate(x * width, y * height);
    }

    protected void translateSinVertical(Canvas canvas, int width, int height, double position, double duration) {
        double startYaw = Math.asin((startX - 0.5) / 2.0);
        double endYaw = Math.asin((endX - 0.5) / 2.0);
        // Vertical counterpart: x follows the sine sweep within 0 to 1 of the width, while y moves
        // linearly.
        float x = (float) (0.5 + 0.5 * Math.sin(startYaw + ((endYaw + cycles * 3.1415926) - startYaw) / duration * position));
        float y = (float) (startY + (endY - startY) / duration * position);
        canvas.translate(x * width, y * height);
    }
}
