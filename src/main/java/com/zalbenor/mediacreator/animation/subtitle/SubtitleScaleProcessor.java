/*
 * Scales the canvas by a factor interpolated over play time, then draws the subtitle text, which
 * may span several lines, centred horizontally on x 0, with fill and outline passes chosen by the
 * font style. render picks the uniform or per-axis path. Both compute a factor, apply it with
 * canvas.scale and hand off to drawStyledText, which sizes the paint and calls drawMultiline. The
 * paint is changed in place, so its style, colour and size carry over to whatever uses it next.
 */
package com.zalbenor.mediacreator.animation.subtitle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalbenor.mediacreator.helper.FontInfo;

/**
 * 处理字幕的缩放
 */
public class SubtitleScaleProcessor implements ISubtitleCanvasRender {

    //初始缩放倍数
    protected double startScale;
    //最终缩放倍数
    protected double endScale;
    //是否等比例
    protected boolean uniform;

    // 非等比例缩放时 X/Y 方向的起始与结束倍数
    protected double fromScaleX;
    protected double fromScaleY;
    protected double toScaleX;
    protected double toScaleY;

    /**
     * 等比例缩放的字幕渲染
     * @param startScale
     *            起始放大或者缩小倍数
     * @param endScale
     *            结束放大或者缩小倍数
     */
    public SubtitleScaleProcessor(double startScale, double endScale) {
        this.startScale = startScale;
        this.endScale = endScale;
        // Selects the uniform path in render.
        uniform = true;
    }

    private void drawMultiline(Canvas canvas, String text, float h,
                               Paint paint) {
        String[] texts = text.split("\n");
        float interval = paint.getTextSize() * 1.2f;
        float top = h - (float) texts.length * interval / 2
                + interval
                / 2;
        for (int i = 0; i < texts.length; i++) {
            canvas.drawText(texts[i], 0, top, paint);
            top += interval;
        }
    }

    private void applyUniformScale(FontInfo info, Canvas canvas, Paint paint, int width, int height, long curPlayTime, long duration){
        // The interpolation finishes 33333 time units before duration, and after that the end
        // scale is used unchanged. If duration is 33333 or less, any non-negative play time goes
        // straight to the end value. Example: start 0, end 1, duration 1033333 and play time
        // 500000 give 500000/1000000, a scale of 0.5.
        double fixedDuration = duration - 33333L;

        double calScale = endScale;
        if (curPlayTime < fixedDuration) {
            calScale = startScale
                    + (endScale - startScale) * curPlayTime * 1.0f
                    / fixedDuration;
        }
        // Scales about the canvas's current origin, where the text is centred, so the text grows
        // or shrinks around that point.
        canvas.scale((float) calScale, (float) calScale);
        drawStyledText(info,canvas,paint,width,height,curPlayTime,duration);
    }

    private void applyNonUniformScale(FontInfo info, Canvas canvas, Paint paint, int width, int height, long curPlayTime, long duration){
        double fixedDuration = duration - 33333L;

        double calScaleX = toScaleX;
        double calScaleY = toScaleY;
        if (curPlayTime < fixedDuration) {
            calScaleX = fromScaleX + (toScaleX-fromScaleX) * curPlayTime * 1.0 / fixedDuration;
            calScaleY = fromScaleY + (toScaleY-fromScaleY) * curPlayTime * 1.0 / fixedDuration;
        }
        canvas.scale((float) calScaleX, (float) calScaleY);
        drawStyledText(info,canvas,paint,width,height,curPlayTime,duration);

    }

    private void drawStyledText(FontInfo info, Canvas canvas, Paint paint, int width, int height, long curPlayTime, long duration) {
        // Text size is the font scale times the shorter canvas side, so 0.1 on 1920x1080 gives
        // 108. It is set after canvas.scale, so the factor multiplies it on screen.
        int h = width > height ? height : width;
        paint.setTextSize(info.getScale() * h);
        paint.setTypeface(info.getTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        // Saved because setColor also replaces the paint's alpha, and each pass restores it.
        int alpha = paint.getAlpha();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float y = (0 + info.getScale() * width
                / 2.0f - fm.bottom - fm.ascent) / 2
                - fm.descent;
        switch (info.getStyle()) {
            // STROKE has no break. It draws a white outline, falls into FILL to switch to fill
            // style, and the coloured pass after the switch fills over it. FILL gets only that
            // coloured pass, and other styles draw a white fill and end with a coloured stroke.
            case STROKE:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND); // 使得描边相接处变得平滑
                paint.setStrokeMiter(10);
                float outLineW = paint.getTextSize() / 10;
                paint.setStrokeWidth(outLineW);
                paint.setColor(Color.WHITE);
                paint.setAlpha(alpha);
                drawMultiline(canvas, info.getContent(), y, paint);
            case FILL:
                paint.setStyle(Paint.Style.FILL);
                break;
            default:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                paint.setAlpha(alpha);
                drawMultiline(canvas, info.getContent(), y, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND); // 使得描边相接处变得平滑
                paint.setStrokeMiter(10);
                float w = paint.getTextSize() / 10;
                paint.setStrokeWidth(w);
                break;
        }
        paint.setColor(info.getColor());
        paint.setAlpha(alpha);
        drawMultiline(canvas, info.getContent(), y, paint);
    }

    @Override
    public void render(FontInfo info, Canvas canvas, Paint paint, int width, int height, long curPlayTime, long duration) {
        if(uniform){
            applyUniformScale(info,canvas,paint,width,height,curPlayTime,duration);
        }else{
            applyNonUniformScale(info,canvas,paint,width,height,curPlayTime,duration);
        }
    }

}
