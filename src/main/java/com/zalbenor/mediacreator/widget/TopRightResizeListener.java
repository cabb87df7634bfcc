/*
 * Resizes the crop rectangle from its top-right handle while the bottom-left corner stays fixed
 * and the controller's aspect ratio holds. A move is clamped to the right and top edges of the
 * scaled content and the spans are trimmed to the ratio. This handle, the top-left y and the
 * bottom-right x are then updated before the mask redraws.
 */
package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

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
                // Event coordinates are local to this handle, which moves under the finger, so
                // offsets from this point track the finger's drift.
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                float handleX = owner.topRightHandle.getX() + deltaX;
                float handleY = owner.topRightHandle.getY() + deltaY;
                // Because a handle sits handleSize before its corner, this keeps the corner at or
                // left of the content's right edge.
                if (handleX > containerRight - owner.handleSize) {
                    handleX = (float) containerRight - owner.handleSize;
                }
                if (handleY < containerTop - owner.handleSize) {
                    handleY = (float) containerTop - owner.handleSize;
                }
                // Width is measured from the top-left handle and height from the bottom-right one;
                // these share x and y with the fixed bottom-left corner.
                deltaX = handleX - owner.topLeftHandle.getX();
                deltaY = owner.bottomRightHandle.getY() - handleY;
                if (deltaX > 0 && deltaY > 0) {
                    // E.g. at 9:16 with a 100 by 400 span, 0.25 is below 0.5625, so the height
                    // shrinks to 16*100/9, about 177.8.
                    if (deltaX / deltaY > owner.aspectWidth / owner.aspectHeight) {
                        deltaX = owner.aspectWidth * deltaY / owner.aspectHeight;
                    } else {
                        deltaY = owner.aspectHeight * deltaX / owner.aspectWidth;
                    }
                    handleX = owner.topLeftHandle.getX() + deltaX;
                    handleY = owner.bottomRightHandle.getY() - deltaY;
                    owner.topRightHandle.setX(handleX);
                    owner.topRightHandle.setY(handleY);
                    owner.topLeftHandle.setY(handleY);
                    owner.bottomRightHandle.setX(handleX);
                    owner.maskView.invalidate();
                }
                break;
        }
        return true;
    }
}
