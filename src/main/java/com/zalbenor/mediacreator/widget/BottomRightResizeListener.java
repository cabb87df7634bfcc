/*
 * Resizes the crop rectangle from its bottom-right handle, keeping the top-left corner fixed and
 * the width-to-height ratio at aspectWidth to aspectHeight. A move is clamped to the right and
 * bottom edges of the scaled content, and the span to the top-left handle is trimmed to the ratio.
 * This handle, the bottom-left y and the top-right x are then updated before the mask redraws.
 */
package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

class BottomRightResizeListener implements View.OnTouchListener {
    final CropController owner;
    private float downX;
    private float downY;

    BottomRightResizeListener(CropController owner) {
        this.owner = owner;
        downX = downY = -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // E.g. a 1000-wide container showing 1920-wide content at scale 0.5 leaves 40 pixels
        // spare, so the content starts 20 in.
        double containerLeft = (owner.containerWidth - (owner.contentWidth * owner.scale)) / 2.0;
        double containerRight = containerLeft + owner.contentWidth * owner.scale;
        double containerTop = (owner.containerHeight - (owner.contentHeight * owner.scale)) / 2.0;
        double containerBottom = containerTop + owner.contentHeight * owner.scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                float handleX = owner.bottomRightHandle.getX() + deltaX;
                float handleY = owner.bottomRightHandle.getY() + deltaY;
                // A handle's origin is handleSize before its corner, so this stops the corner at
                // the content's right edge.
                if (handleX > containerRight - owner.handleSize) {
                    handleX = (float) containerRight - owner.handleSize;
                }
                if (handleY > containerBottom - owner.handleSize) {
                    handleY = (float) containerBottom - owner.handleSize;
                }
                deltaX = handleX - owner.topLeftHandle.getX();
                deltaY = handleY - owner.topLeftHandle.getY();
                // Dragging up or left past the fixed corner gives a non-positive span, and the
                // move is skipped.
                if (deltaX > 0 && deltaY > 0) {
                    if (deltaX / deltaY > owner.aspectWidth / owner.aspectHeight) {
                        deltaX = owner.aspectWidth * deltaY / owner.aspectHeight;
                    } else {
                        // With 9:16 and a 90 by 200 span, 90/200 is below 9/16, so the height
                        // becomes 16*90/9 = 160.
                        deltaY = owner.aspectHeight * deltaX / owner.aspectWidth;
                    }
                    handleX = owner.topLeftHandle.getX() + deltaX;
                    handleY = owner.topLeftHandle.getY() + deltaY;
                    owner.bottomRightHandle.setX(handleX);
                    owner.bottomRightHandle.setY(handleY);
                    owner.bottomLeftHandle.setY(handleY);
                    owner.topRightHandle.setX(handleX);
                    owner.maskView.invalidate();
                }
                break;
        }
        return true;
    }
}
