/*
 * Describes one subtitle: its text, the time span it shows, position, scale, spacing, stroke,
 * color, style, font name and an optional animation. Scale and the FontSize choice are two views
 * of one value: setFontSize stores the size's value divided by 100 and getFontSize multiplies it
 * back. Typeface and preview bitmap are transient, so after deserialization they are null until
 * set again, and copyFrom also clears the typeface.
 */
package com.zalbenor.mediacreator.helper;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.zalbenor.mediacreator.animation.subtitle.ISubtitleAnimation;

import java.io.Serializable;

public class FontInfo implements Serializable {

    public enum FontStyle {
        STROKE, FILL, STROKE_FILL
    }

    public enum FontSize {
        /**
         * Values are percent of the scale: SMALL 5 gives 0.05, MIDDLE 10 gives 0.1, BIG 20 gives
         * 0.2.
         */
        SMALL("小", 5), MIDDLE("中", 10), BIG("大", 20);

        private int value;
        private String label;

        FontSize(String label, int value) {
            this.label = label;
            this.value = value;
        }

        /**
         * Matches on the integer value; anything else, such as 15 from a scale of 0.15, falls back
         * to MIDDLE.
         */
        public static FontSize fromValue(int value) {
            for (FontSize font : FontSize.values()) {
                if (font.getValue() == value) {
                    return font;
                }
            }
            return MIDDLE; //默认中文本
        }

        public String getLabel() {
            return label;
        }

        public float getValue() {
            return value;
        }
    }

    private long startTime;
    private long endTime;
    private String content;// 字幕内容
    /**
     * The default 0.1 matches MIDDLE, so a new font reports FontSize.MIDDLE.
     */
    private float scale = 0.1f; // 大小
    private float positionX; // 渲染位置
    private float positionY;
    private float spacing; // 字间距
    private float lineSpacing; // 行间距
    private float strokeSize; // 描边粗细
    private String fontName;
    private String label;
    private int color; // 颜色
    /**
     * Null until setStyle; copyFrom passes it through as is.
     */
    private FontStyle style; // 描边、填充
    private transient Typeface typeface = null; // 字库
    private transient Bitmap bitmap; // 预览图
    /**
     * Serialized with the font, unlike typeface and bitmap; copyFrom shares the same instance.
     */
    private ISubtitleAnimation animation = null; // 动画

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setAnimation(ISubtitleAnimation animation) {
        this.animation = animation;
    }

    public void setFontSize(FontSize fontSize) {
        // Overwrites any scale set through setScale; BIG gives 20 / 100 = 0.2.
        this.scale = fontSize.getValue() / 100.0f;
    }

    public void setStyle(FontStyle style) {
        this.style = style;
    }

    /**
     * Copies every serializable field from fontInfo; bitmap is left as it is and typeface is set
     * to null, so the copy needs setTypeface before it has a typeface.
     */
    public void copyFrom(FontInfo fontInfo) {
        startTime = fontInfo.getStartTime();
        endTime = fontInfo.getEndTime();
        content = fontInfo.getContent();
        scale = fontInfo.getScale();
        positionX = fontInfo.getPositionX();
        positionY = fontInfo.getPositionY();
        spacing = fontInfo.getSpacing();
        lineSpacing = fontInfo.getLineSpacing();
        strokeSize = fontInfo.getStrokeSize();
        fontName = fontInfo.getFontName();
        label = fontInfo.getLabel();
        typeface = null;
        color = fontInfo.getColor();
        style = fontInfo.getStyle();
        animation = fontInfo.getAnimation();
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setStrokeSize(float strokeSize) {
        this.strokeSize = strokeSize;
    }

    public int getColor() {
        return color;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public String getFontName() {
        return fontName;
    }

    public String getLabel() {
        return label;
    }

    public FontSize getFontSize() {
        // The product is truncated, not rounded, before matching.
        return FontSize.fromValue((int) (scale * 100));
    }

    public float getScale() {
        return scale;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getStrokeSize() {
        return strokeSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public FontStyle getStyle() {
        return style;
    }

    public ISubtitleAnimation getAnimation() {
        return animation;
    }

    public String getContent() {
        return content;
    }

    public float getPositionY() {
        return positionY;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getSpacing() {
        return spacing;
    }
}
