package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the top-right corner. The bottom-left corner, taken from topLeftHandle's x and
 * bottomRightHandle's y, stays fixed, and the aspect ratio is kept.
 */
class TopRightResizeListener implements View.OnTouchListener {
    final CropController owner;
    private float downX;
    private float downY;

    TopRightResizeListener(CropController owner) {
        this.owner = owner;
        downX = downY = -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        double containerLeft = (owner.containerWidth - (owner.contentWidth * owner.scale)) / 2.0;
        double containerRight = containerLeft + owner.contentWidth * owner.scale;
        double containerTop = (owner.containerHeight - (owner.contentHeight * owner.scale)) / 2.0;
        double containerBottom = containerTop + owner.contentHeight * owner.scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Kept for the whole drag. Coordinates are relative to the moving handle, so the
                // offset from this point is the handle's own displacement.
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                float centerX = owner.topRightHandle.getX() + deltaX;
                float centerY = owner.topRightHandle.getY() + deltaY;
                // Only the right and top edges can leave the content here, so only they are
                // clamped.
                if (centerX > containerRight - owner.handleSize) {
                    centerX = (float) containerRight - owner.handleSize;
                }
                if (centerY < containerTop - owner.handleSize) {
                    centerY = (float) containerTop - owner.handleSize;
                }
                deltaX = centerX - owner.topLeftHandle.getX();
                deltaY = owner.bottomRightHandle.getY() - centerY;
                // A drag past the fixed corner leaves every handle where it was.
                if (deltaX > 0 && deltaY > 0) {
                    // The longer side is cut to the ratio. For example, at 9:16 a drag of 90 by
                    // 320 becomes 90 by 160.
                    if (deltaX / deltaY > owner.aspectWidth / owner.aspectHeight) {
                        deltaX = owner.aspectWidth * deltaY / owner.aspectHeight;
                    } else {
                        deltaY = owner.aspectHeight * deltaX / owner.aspectWidth;
                    }
                    centerX = owner.topLeftHandle.getX() + deltaX;
                    centerY = owner.bottomRightHandle.getY() - deltaY;
                    owner.topRightHandle.setX(centerX);
                    owner.topRightHandle.setY(centerY);
                    // topLeftHandle shares this y, and bottomRightHandle shares this x.
                    owner.topLeftHandle.setY(centerY);
                    owner.bottomRightHandle.setX(centerX);
                    owner.maskView.invalidate();
                }
                break;
        }
        return true;
    }
}
