/*
 * Resizes the crop rectangle from its bottom-left handle while the top-right corner stays fixed
 * and the controller's aspect ratio is kept. Each move clamps the proposed position to the left
 * and bottom edges of the scaled content and trims the longer side to the ratio. It then moves
 * this handle and the two neighbours that share its x or y, and asks the mask to redraw.
 */
package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

class BottomLeftResizeListener implements View.OnTouchListener {
    final CropController owner;
    private float downX;
    private float downY;

    BottomLeftResizeListener(CropController owner) {
        this.owner = owner;
        downX = downY = -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The content is drawn centred at the controller's scale, so each of its on-screen edges
        // sits half the spare container space in from the container's side.
        double containerLeft = (owner.containerWidth - (owner.contentWidth * owner.scale)) / 2.0;
        double containerRight = containerLeft + owner.contentWidth * owner.scale;
        double containerTop = (owner.containerHeight - (owner.contentHeight * owner.scale)) / 2.0;
        double containerBottom = containerTop + owner.contentHeight * owner.scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Event coordinates are local to this handle, which follows the finger, so the
                // offset from this down point is the drift since the last repositioning.
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                float handleX = owner.bottomLeftHandle.getX() + deltaX;
                float handleY = owner.bottomLeftHandle.getY() + deltaY;
                // Handles sit handleSize before their corner, so this keeps the corner on or to
                // the right of the content's left edge.
                if (handleX < containerLeft - owner.handleSize) {
                    handleX = (float) containerLeft - owner.handleSize;
                }
                if (handleY > containerBottom - owner.handleSize) {
                    handleY = (float) containerBottom - owner.handleSize;
                }
                deltaX = owner.topRightHandle.getX() - handleX;
                deltaY = handleY - owner.topRightHandle.getY();
                // A span of zero or less means the handle reached the fixed corner, and the move
                // is ignored.
                if (deltaX > 0 && deltaY > 0) {
                    // E.g. at 16:9 with a 200 by 90 span, 200/90 exceeds 16/9, so the width
                    // shrinks to 16*90/9 = 160.
                    if (deltaX / deltaY > owner.aspectWidth / owner.aspectHeight) {
                        deltaX = owner.aspectWidth * deltaY / owner.aspectHeight;
                    } else {
                        deltaY = owner.aspectHeight * deltaX / owner.aspectWidth;
                    }
                    handleX = owner.topRightHandle.getX() - deltaX;
                    handleY = owner.topRightHandle.getY() + deltaY;
                    owner.bottomLeftHandle.setX(handleX);
                    owner.bottomLeftHandle.setY(handleY);
                    owner.topLeftHandle.setX(handleX);
                    owner.bottomRightHandle.setY(handleY);
                    owner.maskView.invalidate();
                }
                break;
        }
        return true;
    }
}
