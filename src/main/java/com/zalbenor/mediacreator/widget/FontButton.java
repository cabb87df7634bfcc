/*
 * Draws a square font-preview tile. onDraw paints a background whose color depends on the selected
 * flag, then draws the text centered in the chosen Typeface using the FontInfo.FontStyle rendering
 * mode. setFont loads the typeface once, and onDraw reuses it. The constructor installs 60 by 60
 * dp LinearLayout params with 6.6 dp side margins. onDraw passes text straight to drawText, so a
 * caption should be set before the view is first drawn.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.zalbenor.mediacreator.helper.FontInfo;

public class FontButton extends View{
    public FontButton(Context context)
    {
        this(context, null);
    }

    public FontButton(Context context, AttributeSet attrs)
    {
        this(context, attrs,  0);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(60), dpToPx(60));
        layoutParams.setMargins(dpToPx(6.6), 0, dpToPx(6.6), 0);
        super.setLayoutParams(layoutParams);
    }

    /**
     * The result is truncated; for example, 6.6 dp at 480 dpi is 19.8, which gives 19 px.
     */
    protected int dpToPx(double dp) {
        int screenDpi = super.getContext().getResources().getDisplayMetrics().densityDpi;
        double result = dp * screenDpi;
        result /= DisplayMetrics.DENSITY_DEFAULT;
        return (int)result;
    }

    private FontInfo.FontStyle fontStyle = FontInfo.FontStyle.FILL;
    private boolean selected = false;
    private String text = null;
    private Typeface typeface = null;
    private String fontName = null;
    private String fontPath = null;
    private Paint paint = new Paint();

    public void setFont(String fontName, String fontPath, FontInfo.FontStyle fontStyle) {
        this.fontName = fontName;
        this.fontPath = fontPath;

        if(this.fontPath!=null)
        {
            // A non-null path is loaded from the app's assets; fontName is then kept only for
            // getFontName.
            this.typeface = Typeface.createFromAsset(super.getContext().getAssets(), this.fontPath);
        }
        else
        {
            this.typeface = Typeface.create(fontName, Typeface.NORMAL);
        }
        // setFont also replaces the style, while setFontStyle changes only the style.
        this.fontStyle = fontStyle;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontPath() {
        return fontPath;
    }

    public FontInfo.FontStyle getFontStyle() {
        return fontStyle;
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        // The full background is repainted on every draw, so no earlier text is left behind.
        paint.setColor(selected ? 0xff00bb66 : 0xff444444);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setTypeface(this.typeface);
        // The text size is 20 dp in pixels and is reapplied on each draw.
        paint.setTextSize(dpToPx(20));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt(); //计算文字高度
        // top is negative and bottom positive, so this centers the glyph box vertically. With a
        // height of 180, top -40 and bottom 10, the baseline is (180 - 10 + 40) / 2 = 105, using
        // integer division.
        float textY = (height - fm.bottom - fm.top)/2;
        paint.setTextAlign(Paint.Align.CENTER);
        switch (this.fontStyle)
        {
            // One filled pass is drawn, and the early return skips the shared drawText at the end.
            case FILL:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xffffffff);
                canvas.drawText(text, width/2, textY, paint);
                return;
            case STROKE_FILL:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xff000000);
                // The stroke width is set while in FILL mode, so it takes effect in the stroke
                // pass drawn after the break.
                paint.setStrokeWidth(4);
                canvas.drawText(text, width/2, textY, paint);

                // Sets up a light outline that the final drawText lays over the dark fill.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeMiter(10);
                paint.setColor(0xffffffff);
                break;
            // Any other style strokes the outline first, then sets a fill that the final drawText
            // lays on top, covering the inner half of the stroke.
            default:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeMiter(10);
                paint.setStrokeWidth(4);
                paint.setColor(0xffffffff);
                canvas.drawText(text, width / 2, textY, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xff0000ff);
                break;
        }
        // Second pass, shared by the two branches that break out of the switch.
        canvas.drawText(text, width/2, textY, paint);
    }

    public void setFontStyle(FontInfo.FontStyle style)
    {
        this.fontStyle = style;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }
}
