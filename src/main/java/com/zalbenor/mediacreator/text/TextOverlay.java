/*
 * Paints a sequence's texts for one video frame at a time. setFonts shares the sequence's list.
 * draw picks each FontInfo whose span holds the frame's timestamp and paints it, through its
 * animation or through drawText, into one bitmap that is created only when needed and that the
 * frame then carries.
 */
package com.zalbenor.mediacreator.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.media.VideoFrame;

import java.util.Vector;

/**
 * Draws the subtitles and text overlays of a sequence. A FontInfo shows from its startTime to its
 * endTime.
 */
public class TextOverlay {
    private Vector<FontInfo> fonts = null;

    /**
     * Keeps the sequence's own list, so later changes to it show.
     */
    public void setFonts(Vector<FontInfo> fonts) {
        this.fonts = fonts;
    }

    /**
     * Sets frame.bitmap to a new frame.width x frame.height bitmap holding every text visible at
     * frame.timestamp, or to null when none is.
     */
    public void draw(VideoFrame frame) {
        // Cleared first so a frame with no visible text carries no bitmap from an earlier call.
        frame.bitmap = null;
        Vector<FontInfo> list = fonts;
        if (list == null || frame.width <= 0 || frame.height <= 0) {
            return;
        }
        Canvas canvas = null;
        for (int i = 0; i < list.size(); i++) {
            FontInfo font = list.elementAt(i);
            long appear = font.getStartTime();
            long disappear = font.getEndTime();
            // The span is half-open: with startTime 1,000,000 and endTime 3,000,000, a frame at
            // 3,000,000 is already past it.
            if (frame.timestamp < appear || frame.timestamp >= disappear) {
                continue;
            }
            // Created for the first visible text only; every later text draws on the same canvas.
            if (canvas == null) {
                frame.bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(frame.bitmap);
            }
            // A fresh Paint per text keeps one text's size, colour and style out of the next.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (font.getAnimation() != null) {
                // The animation gets the time since the text appeared and the whole span, in the
                // timestamp's units.
                font.getAnimation().draw(font, canvas, paint, frame.width, frame.height, frame.timestamp - appear,
                        disappear - appear);
            } else {
                drawText(font, canvas, paint, frame.width);
            }
        }
    }

    /**
     * A text placed in the editor: size, left and top are fractions of the width, rotation (in
     * strokeSize) in degrees about the top left corner. A line's descent ends 1.1 sizes below its
     * top, on the bottom of the editor's box (the size and a tenth), as the editor shows it.
     */
    private void drawText(FontInfo font, Canvas canvas, Paint paint, int width) {
        if (font.getContent() == null) {
            return;
        }
        // Example: scale 0.05 on a 720-wide frame gives 36 px text.
        float size = font.getScale() * width;
        paint.setTextSize(size);
        paint.setTypeface(font.getTypeface());
        canvas.save();
        // Both offsets scale by the width, so positionY 0.5 on a 720x1280 frame is 360 px down,
        // not 640.
        canvas.translate(font.getPositionX() * width, font.getPositionY() * width);
        canvas.rotate(font.getStrokeSize());
        String[] lines = font.getContent().split("\n");
        FontInfo.FontStyle style = font.getStyle() != null ? font.getStyle() : FontInfo.FontStyle.FILL;
        for (int i = 0; i < lines.length; i++) {
            float y = size * (i + 1.1f) - paint.descent();
            // STROKE: a white outline under the coloured fill; STROKE_FILL: a white fill under a
            // coloured outline, as the subtitle renders draw them.
            if (style == FontInfo.FontStyle.STROKE) {
                drawLine(canvas, paint, lines[i], y, Paint.Style.STROKE, Color.WHITE);
            } else if (style == FontInfo.FontStyle.STROKE_FILL) {
                drawLine(canvas, paint, lines[i], y, Paint.Style.FILL, Color.WHITE);
            }
            drawLine(canvas, paint, lines[i], y, style == FontInfo.FontStyle.STROKE_FILL ? Paint.Style.STROKE
                    : Paint.Style.FILL, font.getColor());
        }
        canvas.restore();
    }

    private void drawLine(Canvas canvas, Paint paint, String line, float y, Paint.Style style, int color) {
        paint.setStyle(style);
        // The outline is a tenth of the text size, 3.6 px for 36 px text.
        paint.setStrokeWidth(paint.getTextSize() / 10);
        paint.setColor(color);
        canvas.drawText(line, 0, y, paint);
    }
}
