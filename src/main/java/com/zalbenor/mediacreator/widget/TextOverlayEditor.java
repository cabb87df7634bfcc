/*
 * Runs an on-canvas text editor: an EditText for typing sits over a TextView that mirrors its
 * text, typeface, size, scroll and position, and four corner handle buttons frame the box.
 * createViews must run first, because the other methods that touch the views assume they exist.
 * After that, applyText centres new text, loadFont restores a saved FontInfo, and commitToFont
 * writes the edited state back into the clip sequence's current font and then hides everything.
 * Saved position, text size and box size are fractions of the canvas width; rotation is in degrees
 * on the views and in radians in the rotation field.
 */
package com.zalbenor.mediacreator.widget;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.media.MediaSequencePlayer;

public class TextOverlayEditor {
    private AppCompatActivity activity;
    private TextMoveLayout layout;
    private FontInfo.FontStyle fontStyle;
    private String fontFamily;
    private String fontAssetPath;
    /**
     * offsetX and offsetY locate the canvas inside the layout; saved positions are relative to
     * this corner, so commitToFont subtracts them before dividing.
     */
    private float offsetX;
    private float offsetY;
    /**
     * canvasWidth is the one unit for stored geometry: x, y, text size and box size are divided by
     * it on save and multiplied by it on load, so a zero width turns saved values into Infinity or
     * NaN.
     */
    private float canvasWidth;
    private float canvasHeight;

    /**
     * The handles, editText and textView stay null until createViews builds them, and most methods
     * here use them without a check.
     */
    DrawableButton topLeftButton = null;
    DrawableButton topRightButton = null;
    DrawableButton bottomRightButton = null;
    DrawableButton bottomLeftButton = null;
    EditText editText = null;
    TextView textView = null;
    /**
     * Radians; the views hold the same angle in degrees, and applyText and loadFont convert
     * between the two.
     */
    float rotation = 0.0f;
    /**
     * Copied from the FontInfo by loadFont and written back unchanged by commitToFont.
     */
    private long startTime = 0L;
    private long endTime = 0L;
    /**
     * player is optional and null-checked; clipSequence is not, and must be set before removeFont,
     * refreshStyle or commitToFont runs.
     */
    MediaSequencePlayer player = null;
    ClipSequenceInfo clipSequence = null;
    TextEditListener listener = null;

    /**
     * In this class onClose is raised by hideViews, and onFontSaved by commitToFont after the font
     * has been committed.
     */
    public interface TextEditListener {
        void onClose();

        void onFontDiscarded(FontInfo fontInfo);

        void onFontSaved(FontInfo fontInfo);
    }

    /**
     * Records geometry only; no views exist until createViews is called.
     */
    public TextOverlayEditor(AppCompatActivity app, TextMoveLayout layout, float xOffset, float yOffset, float w, float h) {
        this.activity = app;
        this.layout = layout;
        this.offsetX = xOffset;
        this.offsetY = yOffset;
        this.canvasWidth = w;
        this.canvasHeight = h;
    }

    /**
     * A null typeface keeps the paint's default, so widths match the default font only.
     */
    final float measureText(String text, float textSize, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        return paint.measureText(text);
    }

    /**
     * Starts at 10/11 of the height, so that size plus its size/10 padding fills the height
     * exactly, then shrinks in proportion if the padded width overflows. Example: height 110 gives
     * size 100; if the text measures 500, the padded width is 510, and with width 255 the size
     * becomes 100 * 255 / 510 = 50.
     */
    float fitTextSize(String text, Typeface typeface, double width, double height) {
        float size = (float) height * 10.0f / 11.0f;
        double w = measureText(text, size, typeface) + (size / 10.0f);
        if (w > width) {
            size = (float) (((double) size) * (width / w));
        }
        return size;
    }

    /**
     * Turns the offset from (cx, cy) into polar form, adds angle in radians, multiplies the radius
     * by scale and writes the result into retPoint. Example: a point 10 px right of the centre,
     * with angle π/2 and scale 2, lands 20 px below the centre, since screen y grows downward and
     * positive angles therefore turn clockwise.
     */
    final void rotatePoint(View view, Point point, double angle, double cx, double cy, double scale, Point retPoint) {
        double theta = angle + Math.atan2(((double) point.y) - cy, ((double) point.x) - cx);
        double r = scale * Math.sqrt(((((double) point.x) - cx) * (((double) point.x) - cx)) + ((((double) point.y) - cy) * (((double) point.y) - cy)));
        retPoint.x = (float) (Math.cos(theta) * r + cx);
        retPoint.y = (float) (Math.sin(theta) * r + cy);
    }

    /**
     * Scales by densityDpi / 160 and truncates toward zero. Example: 16 dp at 480 dpi gives 48 px.
     */
    protected int dpToPx(double dp) {
        return (int) (this.activity.getResources().getDisplayMetrics().densityDpi * dp / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Views are hidden with GONE rather than removed, so applyText or loadFont can show them
     * again; onClose fires on every call, even if nothing was visible.
     */
    public void hideViews() {
        this.topLeftButton.setVisibility(View.GONE);
        this.topRightButton.setVisibility(View.GONE);
        this.bottomRightButton.setVisibility(View.GONE);
        this.editText.setVisibility(View.GONE);
        this.textView.setVisibility(View.GONE);
        this.bottomLeftButton.setVisibility(View.GONE);
        if (this.listener != null) {
            this.listener.onClose();
        }
    }

    /**
     * Moves nothing on screen; the new bounds only affect later placement and the normalisation in
     * commitToFont.
     */
    public void setBounds(float xOffset, float yOffset, float width, float height) {
        this.offsetX = xOffset;
        this.offsetY = yOffset;
        this.canvasWidth = width;
        this.canvasHeight = height;
    }

    /**
     * Builds the views once, each sized to the canvas through params and then placed with explicit
     * layout calls; left and top are layout pixels, and textSize is in pixels.
     */
    public void createViews(int left, int top, String text, int color, float textSize) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) this.canvasWidth, (int) this.canvasHeight);
        this.textView = new TextView(this.activity);
        // Rebuilding the colour from its red, green and blue parts drops the alpha, so the text is
        // fully opaque.
        this.textView.setTextColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
        this.textView.setSingleLine(true);
        this.textView.setPadding(0, 0, 0, 0);
        // The line (the font's ascent and descent) is taller than the box, so the EditText scrolls
        // its line's bottom onto the box's bottom, where TextOverlay draws it too; the TextView
        // under it keeps to the same line and scroll.
        this.textView.setIncludeFontPadding(false);
        this.textView.setGravity(Gravity.BOTTOM);
        this.layout.addView(this.textView, params);
        this.textView.setText(text);
        // Added after the TextView, so it draws over it; the handles, added later still, draw
        // above both.
        this.editText = new EditText(this.activity);
        this.editText.setTextColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
        this.editText.setSingleLine(true);
        this.editText.setPadding(0, 0, 0, 0);
        this.editText.setIncludeFontPadding(false);
        this.editText.setOnScrollChangeListener((v, x, y, oldX, oldY) -> this.textView.scrollTo(x, y));
        this.layout.addView(this.editText, params);
        Drawable background = this.activity.getResources().getDrawable(R.drawable.text_background);
        this.editText.setBackground(background);
        this.editText.setText(text);
        // The box is the measured width plus textSize / 10 wide, and textSize plus the same
        // padding high. Example: textSize 50 and text 200 px wide give padding 5, so the box is
        // 205 by 55.
        int textWidth = (int) measureText(text, textSize, null);
        int padding = (int) (textSize / 10.0f);
        int right = textWidth + left + padding;
        int bottom = top + ((int) textSize) + padding;
        this.topLeftButton = new DrawableButton(this.activity);
        this.topLeftButton.setImages(this.activity.getResources().getDrawable(R.drawable.move), null, 24);
        this.layout.addView(this.topLeftButton, params);
        this.topRightButton = new DrawableButton(this.activity);
        this.topRightButton.setImages(this.activity.getResources().getDrawable(R.drawable.turnover), null, 24);
        this.layout.addView(this.topRightButton, params);
        this.bottomRightButton = new DrawableButton(this.activity);
        this.bottomRightButton.setImages(this.activity.getResources().getDrawable(R.drawable.rotatestop), null, 24);
        this.layout.addView(this.bottomRightButton, params);
        this.bottomLeftButton = new DrawableButton(this.activity);
        this.bottomLeftButton.setImages(this.activity.getResources().getDrawable(R.drawable.addapp), null, 24);
        this.layout.addView(this.bottomLeftButton, params);
        this.editText.layout(left, top, right, bottom);
        // In pixels, so textSize is not scaled by density.
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.textView.layout(left, top, right, bottom);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Each handle is a 32 px square centred on a box corner; these offsets are raw pixels,
        // unlike the dp margin that applyText and loadFont use.
        this.topLeftButton.layout(left - 16, top - 16, left + 16, top + 16);
        this.topRightButton.layout(right - 16, top - 16, right + 16, top + 16);
        this.bottomRightButton.layout(right - 16, bottom - 16, right + 16, bottom + 16);
        this.bottomLeftButton.layout(left - 16, bottom - 16, left + 16, bottom + 16);
        // Each listener gets this editor, so all of them act on the same views and fields that the
        // methods here update.
        this.editText.addTextChangedListener(new RotatedTextWatcher(this));
        this.bottomLeftButton.setOnTouchListener(new GroupMoveTouchListener(this));
        this.bottomRightButton.setOnTouchListener(new RotateScaleTouchListener(this));
        this.topLeftButton.setOnClickListener(new DiscardClickListener(this));
        this.topRightButton.setOnClickListener(new SaveClickListener(this));
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    /**
     * Swaps typeface and style without touching size or position; stroke widths come from the text
     * size at call time, a tenth of it.
     */
    public void applyFont(Typeface font, FontInfo.FontStyle style, String fontName, String label) {
        this.fontFamily = fontName;
        this.fontAssetPath = label;
        this.editText.setTypeface(font);
        // The TextView copies the EditText's resolved typeface, so the two render with the same
        // one.
        this.textView.setTypeface(this.editText.getTypeface());
        this.fontStyle = style;
        switch (this.fontStyle) {
            case FILL:
                this.editText.getPaint().setStyle(Paint.Style.FILL);
                this.textView.getPaint().setStyle(Paint.Style.FILL);
                break;
            case STROKE:
                // In STROKE mode the TextView draws a white outline beneath the EditText's filled
                // text, giving outlined text from two stacked views.
                this.textView.getPaint().setStyle(Paint.Style.STROKE);
                this.textView.setTextColor(Color.WHITE);
                this.textView.getPaint().setStrokeWidth(this.textView.getPaint().getTextSize() / 10.0F);
                this.editText.getPaint().setStyle(Paint.Style.FILL);
                break;
            case STROKE_FILL:
                // STROKE_FILL sets both views to fill and stroke; this branch sets the stroke
                // width on the EditText.
                this.editText.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                this.editText.getPaint().setStrokeWidth(this.editText.getPaint().getTextSize() / 10.0F);
                this.textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }
        this.textView.invalidate();
    }
    public void setClipSequence(ClipSequenceInfo clipSequence) {
        this.clipSequence = clipSequence;
    }

    /**
     * Compares by reference, so only the exact current FontInfo object triggers removal; then the
     * editor hides, the player receives the sequence's font list, and the current font is cleared,
     * in that order.
     */
    public void removeFont(FontInfo font) {
        if (this.clipSequence.getCurrentFont() == font) {
            hideViews();
            if (this.player != null) {
                this.player.setFonts(this.clipSequence.getFonts());
            }
            this.clipSequence.removeCurrentFont();
        }
    }

    public void setPlayer(MediaSequencePlayer player) {
        this.player = player;
    }

    public void setListener(TextEditListener listener) {
        this.listener = listener;
    }

    /**
     * Centres the box on the canvas, which lies at offsetX, offsetY, and resets rotation.
     * Example: canvas 1000x600, textSize 50, text 200 px wide gives a 205x55 box at left
     * 397+offsetX and top 272+offsetY.
     */
    public void applyText(String text, float textSize, String fontName, String label, Typeface typeface, FontInfo.FontStyle fontStyle) {
        int width = (int) this.canvasWidth;
        int height = (int) this.canvasHeight;
        // The handle margin: 16 dp converted to pixels, so 32 px at 320 dpi.
        int margin = dpToPx(16.0d);
        float padding = textSize / 10.0f;
        this.fontFamily = fontName;
        this.fontAssetPath = label;
        this.fontStyle = fontStyle;
        float textWidth = measureText(text, textSize, typeface) + padding;
        float textHeight = textSize + padding;
        int left = (int) ((width - textWidth) / 2.0d) + (int) this.offsetX;
        int top = (int) ((height - textHeight) / 2.0d) + (int) this.offsetY;
        int right = ((int) textWidth) + left;
        int bottom = ((int) textHeight) + top;
        this.rotation = 0.0f;
        // With rotation just reset to 0, this sets both views to 0 degrees.
        this.editText.setRotation((float) (this.rotation * 180.0f / Math.PI));
        this.editText.layout(left, top, right, bottom);
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // setX and setY place the view's on-screen corner at left, top; the handle positions below
        // are read back from these values.
        this.editText.setX((float) left);
        this.editText.setY((float) top);
        this.textView.setRotation((float) (this.rotation * 180.0f / Math.PI));
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.textView.layout(left, top, right, bottom);
        this.textView.setX((float) left);
        this.textView.setY((float) top);
        // Each handle's top-left sits one margin up and left of its box corner, using the
        // unrounded float width and height.
        this.topLeftButton.setX(this.editText.getX() - ((float) margin));
        this.topLeftButton.setY(this.editText.getY() - ((float) margin));
        this.topRightButton.setX((this.editText.getX() - ((float) margin)) + textWidth);
        this.topRightButton.setY(this.editText.getY() - ((float) margin));
        this.bottomRightButton.setX((this.editText.getX() - ((float) margin)) + textWidth);
        this.bottomRightButton.setY((this.editText.getY() - ((float) margin)) + textHeight);
        this.bottomLeftButton.setX(this.editText.getX() - ((float) margin));
        this.bottomLeftButton.setY((this.editText.getY() - ((float) margin)) + textHeight);
        this.topLeftButton.setVisibility(View.VISIBLE);
        this.topRightButton.setVisibility(View.VISIBLE);
        this.bottomRightButton.setVisibility(View.VISIBLE);
        this.bottomLeftButton.setVisibility(View.VISIBLE);
        this.editText.setVisibility(View.VISIBLE);
        this.textView.setVisibility(View.VISIBLE);
        this.editText.setText(text);
        this.editText.setTypeface(typeface);
        this.textView.setTypeface(this.editText.getTypeface());
        this.textView.setText(text);
        // The FontStyle cases mirror applyFont, except that the stroke width is the padding, a
        // tenth of the text size passed in; any other style leaves both paints as they were.
        switch (this.fontStyle) {
            case FILL:
                this.editText.getPaint().setStyle(Paint.Style.FILL);
                this.textView.getPaint().setStyle(Paint.Style.FILL);
                return;
            case STROKE:
                this.textView.getPaint().setStyle(Paint.Style.STROKE);
                this.textView.setTextColor(Color.WHITE);
                this.textView.getPaint().setStrokeWidth(padding);
                this.editText.getPaint().setStyle(Paint.Style.FILL);
                return;
            case STROKE_FILL:
                this.editText.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                this.editText.getPaint().setStrokeWidth(padding);
                this.textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                return;
            default:
                return;
        }
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setStartTime(long t) {
        this.startTime = t;
    }

    /**
     * Restores a saved FontInfo: text, typeface, style, colour, size, position and rotation are
     * scaled back from canvas-width fractions, and the handles are placed on the corners of the
     * rotated box.
     */
    public void loadFont(FontInfo font) {
        int w = (int) this.canvasWidth;
        int h = (int) this.canvasHeight;
        int margin = dpToPx(16.0d);
        this.startTime = font.getStartTime();
        this.endTime = font.getEndTime();
        this.editText.setText(font.getContent());
        this.fontAssetPath = font.getLabel();
        this.fontFamily = font.getFontName();
        // The typeface is created once and cached on the font. An asset path takes priority over
        // the family name.
        if (font.getTypeface() == null) {
            Typeface typeface;
            if (this.fontAssetPath != null) {
                typeface = Typeface.createFromAsset(this.editText.getContext().getAssets(), this.fontAssetPath);
            } else {
                typeface = Typeface.create(this.fontFamily, Typeface.NORMAL);
            }
            font.setTypeface(typeface);
        }
        this.editText.setTypeface(font.getTypeface());
        this.textView.setTypeface(this.editText.getTypeface());
        // fontStyle is taken from the font, so a later refreshStyle reapplies this style.
        this.fontStyle = font.getStyle();
        this.editText.setTextColor(Color.rgb(Color.red(font.getColor()), Color.green(font.getColor()), Color.blue(font.getColor())));
        // Text size is scale times canvas width. Example: width 1000 and scale 0.05 give 50 px.
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * font.getScale());
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * font.getScale());
        this.textView.setTextColor(Color.rgb(Color.red(font.getColor()), Color.green(font.getColor()), Color.blue(font.getColor())));
        switch (this.fontStyle) {
            case FILL:
                this.editText.getPaint().setStyle(Paint.Style.FILL);
                this.textView.getPaint().setStyle(Paint.Style.FILL);
                // FILL also sets a stroke width on the EditText, which only takes effect once a
                // stroking style is used on that paint.
                this.editText.getPaint().setStrokeWidth(this.editText.getPaint().getTextSize() / 10.0F);
                break;
            case STROKE:
                this.textView.getPaint().setStyle(Paint.Style.STROKE);
                this.textView.setTextColor(Color.WHITE);
                this.textView.getPaint().setStrokeWidth(this.textView.getPaint().getTextSize() / 10.0F);
                this.editText.getPaint().setStrokeWidth(this.editText.getPaint().getTextSize() / 10.0F);
                this.editText.getPaint().setStyle(Paint.Style.FILL);
                break;
            case STROKE_FILL:
                this.editText.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                this.editText.getPaint().setStrokeWidth(this.editText.getPaint().getTextSize() / 10.0F);
                this.textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }
        float textSize = w * font.getScale();
        float padding = textSize / 10.0F;
        float textWidth = measureText(font.getContent(), textSize, font.getTypeface()) + padding;
        float textHeight = textSize + padding;
        // These layout bounds give the views their width and height; the setX and setY calls just
        // below then decide where they sit.
        int left = (int) ((w - (double) textWidth) / 2.0d);
        int top = (int) ((h - (double) textHeight) / 2.0d) + (int) this.offsetX;
        int right = ((int) textWidth) + left;
        int bottom = ((int) textHeight) + top;
        this.editText.layout(left, top, right, bottom);
        // Both coordinates are fractions of the canvas width. Example: offsetX 40, width 1000 and
        // positionX 0.2 put the left edge at 240.
        this.editText.setX(this.offsetX + w * font.getPositionX());
        this.editText.setY(this.offsetY + w * font.getPositionY());
        // The font's strokeSize field holds the rotation in degrees, as commitToFont stores it
        // from getRotation.
        this.editText.setRotation(font.getStrokeSize());
        this.textView.layout(left, top, right, bottom);
        this.textView.setX(this.offsetX + w * font.getPositionX());
        this.textView.setY(this.offsetY + w * font.getPositionY());
        this.textView.setRotation(font.getStrokeSize());
        // The same angle in radians; for example, 90 degrees becomes π/2.
        this.rotation = (float) (font.getStrokeSize() * Math.PI / 180.0d);
        // corner handles are placed on the rotated text box around its centre
        double cx = this.offsetX + (double) (font.getPositionX() * w) + textWidth / 2.0d;
        double cy = this.offsetY + (double) (font.getPositionY() * w) + textHeight / 2.0d;
        double s = Math.sin(this.rotation);
        double c = Math.cos(this.rotation);
        // Each corner is the centre plus the half-size offset rotated by the angle; the views
        // rotate about their centre by default, so the handles follow the drawn box. Example: at
        // 90 degrees sin is 1 and cos is 0, so the top-left corner lands at (cx + textHeight/2, cy
        // - textWidth/2), to the right of the centre.
        double topLeftX = cx + textHeight / 2.0d * s - textWidth / 2.0d * c;
        double topLeftY = cy - textHeight / 2.0d * c - textWidth / 2.0d * s;
        double topRightX = cx + textHeight / 2.0d * s + textWidth / 2.0d * c;
        double topRightY = cy - textHeight / 2.0d * c + textWidth / 2.0d * s;
        double bottomRightX = cx - textHeight / 2.0d * s + textWidth / 2.0d * c;
        double bottomRightY = textHeight / 2.0d * c + cy + textWidth / 2.0d * s;
        double bottomLeftX = cx - textHeight / 2.0d * s - textWidth / 2.0d * c;
        double bottomLeftY = cy + textHeight / 2.0d * c - textWidth / 2.0d * s;
        // As in applyText, each handle's top-left is offset one margin up and left of its corner.
        this.topLeftButton.setX((float) (topLeftX - margin));
        this.topLeftButton.setY((float) (topLeftY - margin));
        this.topRightButton.setX((float) (topRightX - margin));
        this.topRightButton.setY((float) (topRightY - margin));
        this.bottomRightButton.setX((float) (bottomRightX - margin));
        this.bottomRightButton.setY((float) (bottomRightY - margin));
        this.bottomLeftButton.setX((float) (bottomLeftX - margin));
        this.bottomLeftButton.setY((float) (bottomLeftY - margin));
        this.topLeftButton.setVisibility(View.VISIBLE);
        this.topRightButton.setVisibility(View.VISIBLE);
        this.bottomRightButton.setVisibility(View.VISIBLE);
        this.bottomLeftButton.setVisibility(View.VISIBLE);
        this.editText.setVisibility(View.VISIBLE);
        this.textView.setVisibility(View.VISIBLE);
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * Reapplies the colour from the clip sequence's current font but takes the style from the
     * editor's own fontStyle field; nothing happens when there is no current font.
     */
    public void refreshStyle() {
        FontInfo font = this.clipSequence.getCurrentFont();
        if (font != null) {
            this.editText.setTextColor(Color.rgb(Color.red(font.getColor()), Color.green(font.getColor()), Color.blue(font.getColor())));
            this.textView.setTextColor(Color.rgb(Color.red(font.getColor()), Color.green(font.getColor()), Color.blue(font.getColor())));
            switch (this.fontStyle) {
                case FILL:
                    this.editText.getPaint().setStyle(Paint.Style.FILL);
                    this.textView.getPaint().setStyle(Paint.Style.FILL);
                    this.editText.getPaint().setStrokeWidth(this.editText.getPaint().getTextSize() / 10.0F);
                    return;
                case STROKE:
                    this.textView.getPaint().setStyle(Paint.Style.STROKE);
                    // STROKE replaces the colour just set on the TextView with white, keeping its
                    // outline look.
                    this.textView.setTextColor(Color.WHITE);
                    this.textView.getPaint().setStrokeWidth(this.textView.getPaint().getTextSize() / 10.0F);
                    this.editText.getPaint().setStrokeWidth(this.editText.getPaint().getTextSize() / 10.0F);
                    this.editText.getPaint().setStyle(Paint.Style.FILL);
                    return;
                case STROKE_FILL:
                    this.editText.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                    this.editText.getPaint().setStrokeWidth(this.editText.getPaint().getTextSize() / 10.0F);
                    this.textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                    return;
                default:
                    return;
            }
        }
    }
    /**
     * Inverse of loadFont: x and y become (view position - canvas offset) / canvasWidth, text size
     * and box size are divided by canvasWidth, and the view's rotation in degrees goes into
     * strokeSize. Example: width 1000, offsetX 40 and an EditText at x 240 store positionX 0.2.
     * Does nothing when there is no current font.
     */
    public void commitToFont() {
        FontInfo font = this.clipSequence.getCurrentFont();
        if (font != null) {
            font.setContent(this.editText.getText().toString());
            font.setStrokeSize(this.editText.getRotation());
            font.setTypeface(this.editText.getTypeface());
            font.setFontName(this.fontFamily);
            font.setLabel(this.fontAssetPath);
            font.setPositionX((this.editText.getX() - this.offsetX) / this.canvasWidth);
            font.setPositionY((this.editText.getY() - this.offsetY) / this.canvasWidth);
            font.setScale(this.editText.getPaint().getTextSize() / this.canvasWidth);
            font.setStartTime(this.startTime);
            font.setEndTime(this.endTime);
            // spacing and lineSpacing receive the box's laid-out width and height as fractions of
            // the canvas width.
            font.setSpacing(((float) this.editText.getWidth()) / this.canvasWidth);
            font.setLineSpacing(((float) this.editText.getHeight()) / this.canvasWidth);
            // The style is read back from the TextView's paint, which the style switches keep
            // distinct for each FontStyle: FILL, FILL_AND_STROKE and STROKE map to FILL,
            // STROKE_FILL and STROKE.
            switch (this.textView.getPaint().getStyle()) {
                case FILL:
                    font.setStyle(FontInfo.FontStyle.FILL);
                    break;
                case FILL_AND_STROKE:
                    font.setStyle(FontInfo.FontStyle.STROKE_FILL);
                    break;
                case STROKE:
                    font.setStyle(FontInfo.FontStyle.STROKE);
                    break;
            }
            int color = this.editText.getCurrentTextColor();
            // Alpha is dropped here as well, so the saved colour is opaque.
            font.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
            // The sequence commits before onFontSaved and the player update, and hideViews, with
            // its onClose, runs before the current font is cleared.
            this.clipSequence.commitFont();
            if (this.listener != null) {
                this.listener.onFontSaved(font);
            }
            if (this.player != null) {
                this.player.setFonts(this.clipSequence.getFonts());
            }
            hideViews();
            this.clipSequence.removeCurrentFont();
        }
    }
    /**
     * A mutable point that rotatePoint fills in as its output; as a non-static inner class, each
     * instance holds a reference to its editor.
     */
    class Point {
        public float x;
        public float y;

        public Point() {
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
