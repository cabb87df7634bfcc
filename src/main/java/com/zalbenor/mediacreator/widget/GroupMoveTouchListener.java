/*
 * Drags the whole text overlay as one unit: each move shifts the edit box, the display text and
 * the four corner buttons of the shared TextOverlayEditor by the same offset. The offset is
 * measured from the previous down or move event, kept in lastX and lastY, so successive moves add
 * up to the finger's total travel.
 */
package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 负责整体拖拽移动的触摸监听器，监听拖拽，移动文本和所有编辑组件
 */
 class GroupMoveTouchListener implements View.OnTouchListener {
    final TextOverlayEditor sticker;
    private float lastY;
    private float lastX;

    GroupMoveTouchListener(TextOverlayEditor sticker) {
        this.sticker = sticker;
        lastX = 0.0F;
        lastY = 0.0F;
    }

    /**
     * 监听拖拽事件，移动文本和所有编辑组件
     * 包括：编辑框、显示文本、四个变换按钮
     * @param view 触摸的视图
     * @param e 触摸事件
     * @return true 表示事件已处理
     */
    @Override
    public boolean onTouch(View view, MotionEvent e) {
        // ACTION_DOWN moves nothing but reaches the update below, so the press point becomes the
        // reference for the first move.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            // Example: a last point of (10, 20) and a current one of (15, 26) give dx 5 and dy 6,
            // applied to all six views alike.
            case MotionEvent.ACTION_MOVE: {
                // 计算移动偏移量
                float dx = e.getX() - lastX;
                float dy = e.getY() - lastY;

                // 移动编辑框
                sticker.editText.setX(sticker.editText.getX() + dx);
                sticker.editText.setY(sticker.editText.getY() + dy);

                // 移动显示文本
                sticker.textView.setX(sticker.textView.getX() + dx);
                sticker.textView.setY(sticker.textView.getY() + dy);

                // 移动4角按钮
                sticker.topLeftButton.setX(sticker.topLeftButton.getX() + dx);
                sticker.topLeftButton.setY(sticker.topLeftButton.getY() + dy);

                sticker.topRightButton.setX(sticker.topRightButton.getX() + dx);
                sticker.topRightButton.setY(sticker.topRightButton.getY() + dy);

                sticker.bottomRightButton.setX(sticker.bottomRightButton.getX() + dx);
                sticker.bottomRightButton.setY(sticker.bottomRightButton.getY() + dy);

                sticker.bottomLeftButton.setX(sticker.bottomLeftButton.getX() + dx);
                sticker.bottomLeftButton.setY(sticker.bottomLeftButton.getY() + dy);

                break;
            }
            // Up, cancel and other actions return early and leave lastX and lastY unchanged until
            // the next down event.
            default:
                // 其他事件不更新最后位置
                return true;
        }
        // 更新最后位置为当前位置
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }
}
