/*
 * Resizes the crop rectangle from its top-left handle, keeping the bottom-right corner fixed and
 * the controller's aspect ratio. Moves are clamped to the left and top edges of the scaled
 * content, and the span to the bottom-right handle is trimmed to the ratio. This handle, the
 * bottom-left x and the top-right y are then updated and the mask redraws.
 */
package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

class TopLeftResizeListener implements View.OnTouchListener {
    final CropController owner;
    private float downX;
    private float downY;

    TopLeftResizeListener(CropController owner) {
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
                // Coordinates here are relative to the handle, which is repositioned under the
                // finger, so this down point stays a valid reference for the whole drag.
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                float handleX = owner.topLeftHandle.getX() + deltaX;
                float handleY = owner.topLeftHandle.getY() + deltaY;
                // Handle origins sit handleSize before the corner, so these clamps keep the corner
                // at or inside the content's left and top edges.
                if (handleX < containerLeft - owner.handleSize) {
                    handleX = (float) containerLeft - owner.handleSize;
                }
                if (handleY < containerTop - owner.handleSize) {
                    handleY = (float) containerTop - owner.handleSize;
                }
                deltaX = owner.bottomRightHandle.getX() - handleX;
                deltaY = owner.bottomRightHandle.getY() - handleY;
                // A non-positive span means the handle was pushed past the fixed corner, and
                // nothing moves.
                if (deltaX > 0 && deltaY > 0) {
                    // E.g. at 16:9 with a 300 by 100 span, 3 exceeds 1.78, so the width becomes
                    // 16*100/9, about 177.8.
                    if (deltaX / deltaY > owner.aspectWidth / owner.aspectHeight) {
                        deltaX = owner.aspectWidth * deltaY / owner.aspectHeight;
                    } else {
                        deltaY = owner.aspectHeight * deltaX / owner.aspectWidth;
                    }
                    // The new corner is derived back from the fixed corner, so the bottom-right
                    // handle never moves.
                    handleX = owner.bottomRightHandle.getX() - deltaX;
                    handleY = owner.bottomRightHandle.getY() - deltaY;
                    owner.topLeftHandle.setX(handleX);
                    owner.topLeftHandle.setY(handleY);
                    owner.bottomLeftHandle.setX(handleX);
                    owner.topRightHandle.setY(handleY);
                    owner.maskView.invalidate();
                }
                break;
        }
        return true;
    }
}
