/*
 * Shows a fixed-ratio crop rectangle over scaled content inside a layout and writes the chosen
 * region back to a ClipInfo. The constructor builds a dimming mask view and four corner handle
 * views, and gives each a touch listener that reads and changes this controller's package-private
 * fields. It also posts a LayoutRunnable that adds the views and places the handles once the
 * layout has a size. The rectangle lives in the handle positions: the mask draws from them,
 * refreshLayoutOnResize resets them when the layout size changes, and applyCropToClipInfo converts
 * them to content pixels.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbenor.mediacreator.helper.ClipInfo;

public class CropController {
    /**
     * Half the side of each handle view in pixels; the constructor replaces it with 16 dp
     * converted to pixels. Each handle is placed handleSize before its corner, so corner = handle
     * position + handleSize.
     */
    int handleSize = 16;

    /**
     * Ratio the crop rectangle keeps; the constructor sets 16:9 or 9:16 from the orientation.
     */
    public float aspectWidth = 16;
    public float aspectHeight = 9;

    CropMaskView maskView = null;
    DrawableButton topLeftHandle = null;
    DrawableButton topRightHandle = null;
    DrawableButton bottomLeftHandle = null;
    DrawableButton bottomRightHandle = null;

    /**
     * Layout size in pixels; it stays -1 until addViews or refreshLayoutOnResize reads it.
     */
    int containerWidth = -1;
    int containerHeight = -1;

    /**
     * Content size after the rotation swap, in content pixels.
     */
    int contentWidth;
    int contentHeight;

    /**
     * Factor from content pixels to screen pixels: the smaller of the two fit factors, so the
     * whole content fits in the container.
     */
    double scale = 1;
    private AppCompatActivity activity;

    private TextMoveLayout layout;

    private ClipInfo clipInfo = null;

    /**
     * Invoked by MoveTouchListener when a tap on the mask is recognised.
     */
    View.OnClickListener clickListener = null;

    public class CropMaskView extends View {
        public CropMaskView(Context context) {
            super(context);
        }

        /**
         * E.g. at densityDpi 480, 16 dp gives 16*480/160 = 48 px.
         */
        public int dpToPx(double dp) {
            return (int) (dp * this.getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Handles are re-placed first if the layout size changed, so the bands below use
            // current positions.
            refreshLayoutOnResize();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF000000);
            paint.setAlpha(128);
            // Corners relative to the mask: each handle's origin plus handleSize.
            float boundsLeft = topLeftHandle.getX() - this.getX() + handleSize;
            float boundsTop = topLeftHandle.getY() - this.getY() + handleSize;
            float boundsRight = bottomRightHandle.getX() - this.getX() + handleSize;
            float boundsBottom = bottomRightHandle.getY() - this.getY() + handleSize;
            // Four half-transparent black bands cover everything outside the crop rectangle:
            // full-width strips above and below it, then left and right strips between them.
            canvas.drawRect(0, 0, this.getWidth(), boundsTop, paint);
            canvas.drawRect(0, boundsBottom, this.getWidth(), containerHeight, paint);
            canvas.drawRect(0, boundsTop, boundsLeft, boundsBottom, paint);
            canvas.drawRect(boundsRight, boundsTop, containerWidth, boundsBottom, paint);

            paint.setStyle(Paint.Style.STROKE);
            // The color has no alpha byte, so setAlpha is what makes the outline opaque.
            paint.setColor(0xEAEAEA);
            paint.setAlpha(0xFF);
            canvas.drawLine(boundsLeft, boundsTop, boundsRight, boundsTop, paint);
            canvas.drawLine(boundsRight, boundsTop, boundsRight, boundsBottom, paint);
            canvas.drawLine(boundsLeft, boundsBottom, boundsRight, boundsBottom, paint);
            canvas.drawLine(boundsLeft, boundsTop, boundsLeft, boundsBottom, paint);
        }
    }

    public CropController(AppCompatActivity activity, TextMoveLayout layout, ClipInfo clipInfo, int orientation) {
        this.activity = activity;
        this.layout = layout;
        // Any orientation value other than 1 gives the portrait 9:16 ratio.
        if (orientation == 1) {
            aspectWidth = 16;
            aspectHeight = 9;
        } else {
            aspectWidth = 9;
            aspectHeight = 16;
        }
        // clipInfo must be non-null here. For 90 or 270 degree rotation, width and height are read
        // swapped.
        if (clipInfo.getRotation() % 180 == 0) {
            contentWidth = clipInfo.getWidth();
            contentHeight = clipInfo.getHeight();
        } else {
            contentWidth = clipInfo.getHeight();
            contentHeight = clipInfo.getWidth();
        }
        this.clipInfo = clipInfo;
        topLeftHandle = new DrawableButton(activity);
        topLeftHandle.setImages(activity.getResources().getDrawable(2131165331), null, 16);
        topRightHandle = new DrawableButton(activity);
        topRightHandle.setImages(activity.getResources().getDrawable(2131165331), null, 16);
        bottomLeftHandle = new DrawableButton(activity);
        bottomLeftHandle.setImages(activity.getResources().getDrawable(2131165331), null, 16);
        bottomRightHandle = new DrawableButton(activity);
        bottomRightHandle.setImages(activity.getResources().getDrawable(2131165331), null, 16);
        maskView = new CropMaskView(activity);
        this.handleSize = maskView.dpToPx(16);
        maskView.setOnTouchListener(new MoveTouchListener(this));
        topLeftHandle.setOnTouchListener(new TopLeftResizeListener(this));
        topRightHandle.setOnTouchListener(new TopRightResizeListener(this));
        bottomLeftHandle.setOnTouchListener(new BottomLeftResizeListener(this));
        bottomRightHandle.setOnTouchListener(new BottomRightResizeListener(this));
        // The container size is unknown until the layout is measured, so adding the views and
        // placing the handles is posted to run later.
        layout.post(new LayoutRunnable(this));
    }

    /**
     * Places the handles on first layout: the crop rectangle is either the largest ratio-correct
     * region of the content, centred, or the region stored in clipInfo.
     */
    final void layoutHandles() {
        int width = contentWidth;
        int height = contentHeight;
        int fitWidth;
        int fitHeight;
        // Largest area of the content with the requested aspect ratio
        double contentRatio = width * 1.0 / height;
        double containerRatio = aspectWidth / aspectHeight;
        // E.g. 1920x1080 content with 9:16: 1.78 > 0.5625, so the region is 1080*9/16 = 607 by
        // 1080.
        if (contentRatio > containerRatio) {
            fitWidth = (int) (height * aspectWidth / aspectHeight);
            fitHeight = height;
        } else {
            fitWidth = width;
            fitHeight = (int) (width * aspectHeight / aspectWidth);
        }
        width = containerWidth;
        height = containerHeight;
        // Scale at which the whole content fits into the container
        double sx = width * 1.0 / contentWidth;
        double sy = height * 1.0 / contentHeight;
        // E.g. a 1080x1920 container with 1920x1080 content: sx is 0.5625 and sy about 1.78, so
        // scale is 0.5625.
        scale = sx < sy ? sx : sy;
        double boundsLeft = (width - (fitWidth * scale)) / 2.0;
        double boundsTop = (height - (fitHeight * scale)) / 2.0;
        double boundsRight = boundsLeft + fitWidth * scale;
        double boundsBottom = boundsTop + fitHeight * scale;
        // The mask covers the whole container from its origin, so mask-local and container
        // coordinates coincide.
        maskView.layout(0, 0, containerWidth, containerHeight);
        // A stored crop is used only when both trim values are positive; the right edge then lands
        // at content x trimStart and the bottom edge at content y trimEnd.
        if (clipInfo != null && clipInfo.getTrimEnd() > 0 && clipInfo.getTrimStart() > 0) {
            boundsLeft = (containerWidth - (contentWidth * scale)) / 2.0 + clipInfo.getOffsetX() * scale;
            boundsTop = (containerHeight - (contentHeight * scale)) / 2.0 + clipInfo.getOffsetY() * scale;
            boundsRight = boundsLeft + (clipInfo.getTrimStart() - clipInfo.getOffsetX()) * scale;
            boundsBottom = boundsTop + (clipInfo.getTrimEnd() - clipInfo.getOffsetY()) * scale;
        }
        // Truncated to whole pixels; each handle becomes a square of side 2*handleSize centred on
        // its corner.
        int left = (int) boundsLeft;
        int top = (int) boundsTop;
        int right = (int) boundsRight;
        int bottom = (int) boundsBottom;
        topLeftHandle.layout(left - handleSize, top - handleSize, left + handleSize, top + handleSize);
        topRightHandle.layout(right - handleSize, top - handleSize, right + handleSize, top + handleSize);
        bottomLeftHandle.layout(left - handleSize, bottom - handleSize, left + handleSize, bottom + handleSize);
        bottomRightHandle.layout(right - handleSize, bottom - handleSize, right + handleSize, bottom + handleSize);
    }

    /**
     * Repeats the computation in layoutHandles when the layout's size differs from the cached one.
     * It moves the handles with setX/setY instead of layout and leaves the mask's bounds alone.
     */
    private void refreshLayoutOnResize() {
        // Returns at once on every draw where the size is unchanged, which keeps the positions set
        // by dragging.
        if (this.containerHeight == layout.getHeight() && this.containerWidth == layout.getWidth()) {
            return;
        }
        containerWidth = layout.getWidth();
        containerHeight = layout.getHeight();
        int width = contentWidth;
        int height = contentHeight;
        int fitWidth;
        int fitHeight;
        double contentRatio = width * 1.0 / height;
        double containerRatio = aspectWidth / aspectHeight;
        if (contentRatio > containerRatio) {
            fitWidth = (int) (height * aspectWidth / aspectHeight);
            fitHeight = height;
        } else {
            fitWidth = width;
            fitHeight = (int) (width * aspectHeight / aspectWidth);
        }
        width = this.containerWidth;
        height = this.containerHeight;
        double sx = width * 1.0 / contentWidth;
        double sy = height * 1.0 / contentHeight;
        scale = sx < sy ? sx : sy;
        double boundsLeft = (width - (fitWidth * scale)) / 2.0;
        double boundsTop = (height - (fitHeight * scale)) / 2.0;
        double boundsRight = boundsLeft + fitWidth * scale;
        double boundsBottom = boundsTop + fitHeight * scale;
        if (clipInfo != null && clipInfo.getTrimEnd() > 0 && clipInfo.getTrimStart() > 0) {
            boundsLeft = (containerWidth - (contentWidth * scale)) / 2.0 + clipInfo.getOffsetX() * scale;
            boundsTop = (containerHeight - (contentHeight * scale)) / 2.0 + clipInfo.getOffsetY() * scale;
            boundsRight = boundsLeft + (clipInfo.getTrimStart() - clipInfo.getOffsetX()) * scale;
            boundsBottom = boundsTop + (clipInfo.getTrimEnd() - clipInfo.getOffsetY()) * scale;
        }

        topLeftHandle.setX((float) boundsLeft - handleSize);
        topLeftHandle.setY((float) boundsTop - handleSize);
        topRightHandle.setX((float) boundsRight - handleSize);
        topRightHandle.setY((float) boundsTop - handleSize);
        bottomLeftHandle.setX((float) boundsLeft - handleSize);
        bottomLeftHandle.setY((float) boundsBottom - handleSize);
        bottomRightHandle.setX((float) boundsRight - handleSize);
        bottomRightHandle.setY((float) boundsBottom - handleSize);

    }

    /**
     * Must run after the layout is measured, since it caches the layout's size; views added later
     * draw over earlier ones, so the handles sit above the mask.
     */
    public void addViews() {
        containerWidth = layout.getWidth();
        containerHeight = layout.getHeight();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(containerWidth, containerHeight);
        layout.addView(maskView, lp);
        layout.addView(topLeftHandle, lp);
        layout.addView(topRightHandle, lp);
        layout.addView(bottomLeftHandle, lp);
        layout.addView(bottomRightHandle, lp);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Converts the on-screen rectangle back to content pixels by subtracting the content's
     * on-screen offset and dividing by scale. E.g. at scale 0.5, with the content's left edge at
     * 100 and the corner at 300: offsetX = (300-100)/0.5 = 400.
     */
    public void applyCropToClipInfo() {
        float boundsLeft = topLeftHandle.getX() - maskView.getX() + handleSize;
        float boundsTop = topLeftHandle.getY() - maskView.getY() + handleSize;
        // Both handle origins are shifted by the same handleSize, so their difference is the
        // rectangle's size.
        float boundsWidth = bottomRightHandle.getX() - topLeftHandle.getX();
        float boundsHeight = bottomRightHandle.getY() - topLeftHandle.getY();
        boundsLeft -= (float) ((containerWidth - (contentWidth * scale)) / 2.0);
        boundsTop -= (float) ((containerHeight - (contentHeight * scale)) / 2.0);
        // Results are truncated to int; with no clipInfo nothing is stored.
        if (this.clipInfo != null) {
            clipInfo.setOffsetX((int) (boundsLeft / scale));
            clipInfo.setTrimStart((int) ((boundsLeft + boundsWidth) / scale));
            clipInfo.setOffsetY((int) (boundsTop / scale));
            clipInfo.setTrimEnd((int) ((boundsTop + boundsHeight) / scale));
        }
    }
}
