/*
 * Shows a modal dialog whose only content is a grid of colour cells drawn by the inner
 * PaletteView. colorAt derives every cell's colour from its grid position, so drawing, framing of
 * the initial colour and hit-testing all agree on one formula. A touch release is mapped to a
 * cell, and pick passes that cell's colour on and dismisses the dialog.
 */
package com.zalbenor.mediacreator.ui.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a palette of hues (columns) by lightness (rows) with a grey row at the bottom.
 * Tapping a cell hands its opaque colour to the listener and closes the dialog. The cell holding
 * the initial colour is framed.
 */
public class ColorPickerDialog extends Dialog {

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    static final int COLUMNS = 12;
    static final int ROWS = 6;

    private final int initialColor;
    private final String title;
    private final ColorChangeListener listener;

    public ColorPickerDialog(Context context, int initialColor, String title, ColorChangeListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.title = title;
        this.listener = listener;
    }

    /**
     * Rows 0..4 go from light to dark at each hue; the last row is grey from white to black.
     */
    static int colorAt(int column, int row) {
        if (row == ROWS - 1) {
            // Steps grey from 255 at column 0 to 0 at the last column by integer division; column
            // 5 gives 255 − 115 = 140.
            int v = 255 - column * 255 / (COLUMNS - 1);
            return Color.rgb(v, v, v);
        }
        // Hue advances 30° per column. Rows 0 and 1 have saturation 0.4 and 0.7 at full value, row
        // 2 is pure, and rows 3 and 4 drop the value to 0.75 and 0.5. For example, column 4, row 3
        // is hue 120 at 75% value.
        float[] hsv = { column * 360f / COLUMNS, row < 2 ? 0.4f + 0.3f * row : 1f,
                row < 2 ? 1f : 1f - 0.25f * (row - 2) };
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        setContentView(new PaletteView(getContext()));
    }

    void pick(int color) {
        if (listener != null) {
            listener.onColorChanged(color);
        }
        dismiss();
    }

    class PaletteView extends View {
        private final Paint paint = new Paint();
        private final int cell;

        PaletteView(Context context) {
            super(context);
            // Each cell is 32 dp, converted to pixels with the screen density.
            cell = (int) (32 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Asks for a 12 × 6 grid of cells within the parent's limits. Drawing and touch
            // handling scale to the actual size, so a stretched or shrunk grid still lines up.
            setMeasuredDimension(resolveSize(cell * COLUMNS, widthMeasureSpec),
                    resolveSize(cell * ROWS, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth() / (float) COLUMNS, h = getHeight() / (float) ROWS;
            for (int row = 0; row < ROWS; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    int color = colorAt(column, row);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color);
                    canvas.drawRect(column * w, row * h, (column + 1) * w, (row + 1) * h, paint);
                    // Palette colours always carry full alpha, so initialColor is made opaque
                    // before the comparison; only an exact match gets a frame.
                    if (color == (initialColor | 0xff000000)) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(4);
                        // A black frame is used on the two light rows and on the lighter half of
                        // the grey row, and a white frame elsewhere, so the frame contrasts with
                        // the cell.
                        paint.setColor(row < 2 || row == ROWS - 1 && column < COLUMNS / 2 ? Color.BLACK : Color.WHITE);
                        canvas.drawRect(column * w + 2, row * h + 2, (column + 1) * w - 2, (row + 1) * h - 2, paint);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
                // For example, a width of 384 and x = 100 give 1200 / 384, which is column 3. The
                // clamps keep releases outside the view on an edge cell.
                int column = Math.min(COLUMNS - 1, Math.max(0, (int) (event.getX() * COLUMNS / getWidth())));
                int row = Math.min(ROWS - 1, Math.max(0, (int) (event.getY() * ROWS / getHeight())));
                pick(colorAt(column, row));
            }
            // Returning true for every event keeps the gesture's later events, including
            // ACTION_UP, coming to this view.
            return true;
        }
    }
}
