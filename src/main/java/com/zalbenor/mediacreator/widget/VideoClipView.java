/*
 * One clip cell of a VideoClipLinearLayout. The strip supplies the ClipInfo, and the package's
 * click, long-click and drag listeners drive selection and drag state through the package-visible
 * fields. The thumbnail arrives from a background loader through setThumb, which posts a redraw.
 * onDraw then shows the thumbnail or a dark grey placeholder, with a frame when the cell is
 * selected or another clip is dragged over it.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.media.MediaReader;

/**
 * One clip of the timeline strip: its thumbnail, a green frame while selected and a grey one
 * while another clip is dragged over it. A tap selects it, a long press selects it and starts
 * dragging it (when it belongs to a strip), and a drop on it moves the dragged clip to its slot.
 */
public class VideoClipView extends View {
    public interface ClipSelectionCallback {
        void onViewSelected(VideoClipView clipView);
    }

    /**
     * The drag shadow is the clip's thumbnail at the clip's size.
     */
    public static class VideoClipDragShadow extends View.DragShadowBuilder {
        public VideoClipDragShadow(VideoClipView clipView) {
            super(clipView);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            View view = getView();
            // Android rejects drag shadows with a zero or negative size, so a view not yet laid
            // out still reports at least 1 × 1.
            outShadowSize.set(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
            // The touch point is the shadow's centre, so the shadow stays centred under the
            // finger.
            outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
        }
    }

    ClipSelectionCallback selectionCallback = null;
    VideoClipLinearLayout clipLayout;
    ClipInfo clipInfo = new ClipInfo();
    private Bitmap thumb = null;
    private boolean dragIn = false;
    private final Paint paint = new Paint();

    public VideoClipView(VideoClipLinearLayout clipLayout, Context context) {
        super(context);
        this.clipLayout = clipLayout;

        // Each cell is 50 dp square with 2 dp margins on its sides.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        layoutParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
        setLayoutParams(layoutParams);

        setOnClickListener(new VideoClipClickListener(this));
        setOnLongClickListener(new VideoClipLongClickListener(this));
        setOnDragListener(new VideoClipDragListener(this));
    }

    private int dpToPx(double dp) {
        // Converts dp with densityDpi over the default 160 dpi, truncated; at 480 dpi, 50 dp gives
        // 150 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public ClipInfo getVideoClipInfo() {
        return clipInfo;
    }

    /**
     * A view that has no thumbnail yet gets one made from the clip in the background.
     */
    public void setVideoClipInfo(ClipInfo clipInfo) {
        this.clipInfo = clipInfo;
        // A loader is started only while no thumbnail exists, so assigning a different clip later
        // keeps the existing thumbnail.
        if (thumb == null) {
            new ThumbLoader(this).start();
        }
        invalidate();
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
        postInvalidate();
    }

    public void setVideoRotation(int rotation) {
        clipInfo.setRotation(rotation);
    }

    public void setOnSelectListener(ClipSelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setDragIn(boolean dragIn) {
        this.dragIn = dragIn;
    }

    /**
     * A clip that starts at 0 uses the video's MediaStore thumbnail; otherwise the frame at the
     * clip's start is captured. Null when neither can be had.
     */
    Bitmap createThumbnail(ClipInfo clipInfo, int width, int height) {
        Bitmap clipFrame;
        if (clipInfo.getStartUs() == 0) {
            // Uses MICRO_KIND with the clip's file id; the width and height arguments apply only
            // to the capture branch.
            clipFrame = MediaStore.Video.Thumbnails.getThumbnail(getContext().getContentResolver(), clipInfo.getFileId(), MediaStore.Video.Thumbnails.MICRO_KIND, null);
        } else {
            MediaReader reader = new MediaReader();
            if (reader.openVideo(clipInfo.getFilePath())) {
                clipFrame = reader.captureFrame(clipInfo.getStartUs(), width, height, clipInfo.getVideoRotation());
                // The reader is released only on the branch where openVideo succeeded.
                reader.release();
            } else {
                clipFrame = null;
            }
        }
        return clipFrame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        // setThumb can be called from another thread, so the field is read once and the null check
        // and draw use the same bitmap.
        Bitmap bitmap = thumb;
        if (bitmap != null) {
            // A null source rectangle scales the whole bitmap to the view's bounds, ignoring its
            // aspect ratio.
            canvas.drawBitmap(bitmap, null, bounds, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff444444);
            canvas.drawRect(bounds, paint);
        }
        if (isSelected() || dragIn) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dpToPx(3));
            // The grey drag-over frame takes precedence over the green selection frame when both
            // apply.
            paint.setColor(dragIn ? Color.LTGRAY : 0xff009a00);
            canvas.drawRect(bounds, paint);
        }
    }
}
