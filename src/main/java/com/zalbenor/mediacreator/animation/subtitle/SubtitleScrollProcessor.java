/*
 * Draws subtitle text whose vertical position moves over play time, optionally fading lines away
 * from the vertical middle. render goes straight to drawScroll, which interpolates a position,
 * sets up the paint, and calls drawMultiline once or twice depending on the font style.
 * drawMultiline shifts the centred text block to that position and draws each line.
 */
package com.zalbenor.mediacreator.animation.subtitle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalbenor.mediacreator.helper.FontInfo;

/**
 * 处理字幕的滚动
 */
public class SubtitleScrollProcessor implements ISubtitleCanvasRender {

    /**
     * Centre positions in canvas heights. At 0.5 the block stays on its unshifted baseline h, and
     * each 0.1 more moves it a tenth of the height further down the canvas.
     */
    private double startValue, endValue;
    private boolean fade;

    public SubtitleScrollProcessor(double startValue, double endValue,boolean fade){
        this.startValue = startValue;
        this.endValue = endValue;
        this.fade = fade;
    }

    private void drawMultiline(Canvas canvas, String text, float h,
                               Paint paint,double distance,int height) {
        String[] texts = text.split("\n");
        float center = (float) (distance * height);
        float half = height * 0.5f;
        float baseline = h + (center - half);
        float interval = paint.getTextSize() * 1.2f;
        float top = baseline - (float) texts.length * interval / 2
                + interval
                / 2;
        // The first line's position relative to the target centre: centre minus half the span
        // between the first and last baselines, advanced one interval per line.
        float offset = center - (baseline - top);
        for (int i = 0; i < texts.length; i++) {
            if (fade) {
                // 行越接近画面垂直中间越不透明，向上下边缘逐渐淡出
                float posA = 1 - Math.abs(offset - half) / half;
                // posA is 1 at half the height and falls to 0 at 0 or the full height. With height
                // 1000, an offset of 750 gives 0.5 and alpha 127. It never exceeds 1, so only the
                // lower bound is clamped.
                if (posA < 0) {
                    posA = 0;
                }
                // This overwrites the caller's alpha, and the last line's value stays on the
                // paint, which is why drawScroll resets alpha before each call.
                paint.setAlpha((int) (posA * 255));
            }
            canvas.drawText(texts[i], 0, top, paint);

            top += interval;
            offset += interval;
        }
    }


    private void drawScroll(FontInfo info, Canvas canvas, Paint paint, int width, int height, long curPlayTime, long duration){
        // No clamping and no end offset: start 1.2, end 0.5, duration 1000 and play time 500 give
        // 0.85. The arithmetic is in double, so a zero duration yields infinity or NaN rather than
        // an exception.
        double distance = startValue + (endValue - startValue) * curPlayTime * 1.0f / duration;
        int h = width > height ? height : width;
        paint.setTextSize(info.getScale() * h);
        paint.setTypeface(info.getTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        int alpha = paint.getAlpha();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float y = (0 + info.getScale() * width
                / 2.0f - fm.bottom - fm.ascent) / 2
                - fm.descent;
        // Each case draws its own passes: STROKE a white outline then a coloured fill, FILL one
        // coloured fill, and other styles a white fill then a coloured outline.
        switch (info.getStyle()) {
            case STROKE:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND); // 使得描边相接处变得平滑
                paint.setStrokeMiter(10);
                float outLineW = paint.getTextSize() / 10;
                paint.setStrokeWidth(outLineW);
                paint.setColor(Color.WHITE);
                paint.setAlpha(alpha);
                drawMultiline(canvas, info.getContent(), y, paint,distance,height);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(info.getColor());
                paint.setAlpha(alpha);
                drawMultiline(canvas, info.getContent(), y, paint,distance,height);
                break;
            case FILL:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(info.getColor());
                paint.setAlpha(alpha);
                drawMultiline(canvas, info.getContent(), y, paint,distance,height);
                break;
            default:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                paint.setAlpha(alpha);
                drawMultiline(canvas, info.getContent(), y, paint,distance,height);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND); // 使得描边相接处变得平滑
                paint.setStrokeMiter(10);
                float w = paint.getTextSize() / 10;
                paint.setStrokeWidth(w);
                paint.setColor(info.getColor());
                paint.setAlpha(alpha);
                drawMultiline(canvas, info.getContent(), y, paint,distance,height);
                break;
        }

    }

    @Override
    public void render(FontInfo info, Canvas canvas, Paint paint, int width, int height, long curPlayTime, long duration) {
        drawScroll(info,canvas,paint,width,height,curPlayTime,duration);
    }

}
