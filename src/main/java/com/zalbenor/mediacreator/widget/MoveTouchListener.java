/*
 * Handles touches on the crop mask. Pressing inside the crop rectangle and moving drags the whole
 * rectangle without resizing it, clamped to the on-screen content, and a short or motionless press
 * is reported to the controller's click listener. Bounds are recomputed from the handle positions
 * on every event, and the drag start point advances after each move because the mask itself stays
 * still.
 */
package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

class MoveTouchListener implements View.OnTouchListener {
    final CropController owner;
    private float tapDownX;
    private float tapDownY;
    private long tapDownTime;

    /**
     * -1 marks a press that began outside the rectangle; moves are then ignored.
     */
    private float dragStartX = -1;
    private float dragStartY = -1;

    MoveTouchListener(CropController owner) {
        this.owner = owner;
        tapDownX = tapDownY = -1;
        tapDownTime = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Crop rectangle in mask-local coordinates, with each corner at handle origin +
        // handleSize.
        float boundsX = owner.topLeftHandle.getX() - v.getX() + owner.handleSize;
        float boundsY = owner.topLeftHandle.getY() - v.getY() + owner.handleSize;
        float boundsWidth = owner.bottomRightHandle.getX() - owner.topLeftHandle.getX();
        float boundsHeight = owner.bottomRightHandle.getY() - owner.topLeftHandle.getY();
        double containerLeft = (owner.containerWidth - (owner.contentWidth * owner.scale)) / 2.0;
        double containerRight = containerLeft + owner.contentWidth * owner.scale;
        double containerTop = (owner.containerHeight - (owner.contentHeight * owner.scale)) / 2.0;
        double containerBottom = containerTop + owner.contentHeight * owner.scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Presses exactly on the rectangle's border count as inside.
                if ((event.getX() < boundsX)
                        || (event.getX() > boundsX + boundsWidth)
                        || (event.getY() < boundsY)
                        || (event.getY() > boundsY + boundsHeight)) {
                    dragStartX = -1;
                    dragStartY = -1;
                } else {
                    dragStartX = event.getX();
                    dragStartY = event.getY();
                }
                // Every press on the mask, inside the rectangle or not, is recorded for click
                // detection.
                tapDownX = event.getX();
                tapDownY = event.getY();
                tapDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragStartX < 0 || dragStartY < 0) break;
                float deltaX = event.getX() - dragStartX;
                float deltaY = event.getY() - dragStartY;
                // Unlike the handles, the mask does not follow the finger, so the reference point
                // is advanced to the current touch to make each delta incremental.
                dragStartX += deltaX;
                dragStartY += deltaY;
                // A move of the rectangle makes the touch a drag, not a short tap.
                if (deltaX != 0 || deltaY != 0) {
                    tapDownTime = 0;
                }
                boundsX = boundsX + deltaX;
                // Clamping keeps the size and slides the rectangle back inside; e.g. with content
                // from 0 to 1080 wide and a 600-wide rectangle, boundsX 500 becomes 1080 - 600 =
                // 480.
                if (boundsX < containerLeft) {
                    boundsX = (float) containerLeft;
                } else if (boundsX + boundsWidth > containerRight) {
                    boundsX = (float) containerRight - boundsWidth;
                }
                boundsY = boundsY + deltaY;
                if (boundsY < containerTop) {
                    boundsY = (float) containerTop;
                } else if (boundsY + boundsHeight > containerBottom) {
                    boundsY = (float) containerBottom - boundsHeight;
                }
                // All four handles are placed from the clamped bounds by adding back the mask's
                // position and subtracting handleSize.
                owner.topLeftHandle.setX(v.getX() + boundsX - owner.handleSize);
                owner.topLeftHandle.setY(v.getY() + boundsY - owner.handleSize);
                owner.bottomLeftHandle.setX(v.getX() + boundsX - owner.handleSize);
                owner.bottomLeftHandle.setY(v.getY() + (boundsY + boundsHeight) - owner.handleSize);
                owner.topRightHandle.setX(v.getX() + (boundsX + boundsWidth) - owner.handleSize);
                owner.topRightHandle.setY(v.getY() + boundsY - owner.handleSize);
                owner.bottomRightHandle.setX(v.getX() + (boundsX + boundsWidth) - owner.handleSize);
                owner.bottomRightHandle.setY(v.getY() + (boundsY + boundsHeight) - owner.handleSize);
                owner.maskView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A short tap, or a longer press released where it started, counts as a click
                if (System.currentTimeMillis() - tapDownTime < 500) {
                    if (owner.clickListener != null) {
                        owner.clickListener.onClick(owner.maskView);
                    }
                } else if (event.getX() == tapDownX && event.getY() == tapDownY && owner.clickListener != null) {
                    owner.clickListener.onClick(owner.maskView);
                }
                break;
        }
        return true;
    }
}
