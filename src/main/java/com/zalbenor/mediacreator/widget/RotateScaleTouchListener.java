/*
 * Turns a drag on the bottom-right corner button into a rotation and scale of the whole text
 * overlay. Each move compares the button's old and new positions against the centre of the box
 * diagonal. The change of angle is added to the editor's shared rotation, and the ratio of
 * distances scales the other three corners through rotatePoint. The new edge lengths then size and
 * centre the edit box and the display text, which are rotated to match and given a text size
 * fitted to the box.
 */
package com.zalbenor.mediacreator.widget;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 处理区域旋转和缩放的触摸监听器。
 * 监听右下角按钮的拖拽操作，实现文本编辑组件的旋转和缩放功能。
 */
 class RotateScaleTouchListener implements View.OnTouchListener {
    final TextOverlayEditor sticker;
    private float lastY;
    private float lastX;

    RotateScaleTouchListener(TextOverlayEditor sticker) {
        this.sticker = sticker;
        lastX = 0.0F;
        lastY = 0.0F;
    }

    /**
     * 监听拖拽事件，处理旋转和缩放功能。
     * @param view 触摸视图
     * @param e 触摸事件
     * @return true 表示事件已处理
     */
    @Override
    public boolean onTouch(View view, MotionEvent e) {
        // The 16 dp padding is added to the un-rotated top-left corner when placing the edit box
        // and the display text.
        int padding = sticker.dpToPx(16.0); // 预设的额外空间
        switch (e.getAction()) {
            // lastX and lastY are set only here, so every move measures its offset from the press
            // point in the touched view's coordinates.
            case MotionEvent.ACTION_DOWN: {
                // 记录按下时的初始位置
                lastX = e.getX();
                lastY = e.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 计算移动偏移量
                float dx = e.getX() - lastX;
                float dy = e.getY() - lastY;

                // 计算编辑框中心点：左上角与右下角按钮的中点
                float cx = (sticker.topLeftButton.getX() + sticker.bottomRightButton.getX()) / 2;
                float cy = (sticker.topLeftButton.getY() + sticker.bottomRightButton.getY()) / 2;

                // 更新右下角按钮位置（拖拽的按钮）
                float x = sticker.bottomRightButton.getX();
                float y = sticker.bottomRightButton.getY();

                float endX = x + dx;
                float endY = y + dy;

                // 计算起始点和结束点相对于中心点的向量
                double startDistance = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
                double endDistance = Math.sqrt((endX - cx) * (endX - cx) + (endY - cy) * (endY - cy));

                // 计算起始点和结束点的角度
                double startAngle = Math.atan2(y - cy, x - cx);
                double endAngle = Math.atan2(endY - cy, endX - cx);

                // 更新旋转角度，并保持在 0 到 2π 之间
                sticker.rotation = (float) (sticker.rotation + (endAngle - startAngle));
                // Only one turn is added or removed per move, which is enough because atan2 keeps
                // each angle difference within ±2π.
                if (sticker.rotation > 2 * Math.PI) {
                    sticker.rotation -= 2 * Math.PI;
                } else if (sticker.rotation < 0) {
                    sticker.rotation += 2 * Math.PI;
                }

                // 计算缩放比例，两个向量的长度比例
                double scale = endDistance / startDistance;

                // scale is the ratio of distances to the centre. Example: dragging from 100 px to
                // 150 px from the centre gives 1.5. rotated is reused as the output for every
                // rotatePoint call.
                TextOverlayEditor.Point rotated = sticker.new Point();
                // 更新右下角按钮位置
                sticker.bottomRightButton.setX(endX);
                sticker.bottomRightButton.setY(endY);
                TextOverlayEditor.Point corner = sticker.new Point(sticker.topRightButton.getX(), sticker.topRightButton.getY());

                // 旋转并缩放右上角、左上角、左下角按钮的位置
                sticker.rotatePoint(view, corner, endAngle - startAngle, cx, cy, scale, rotated);
                sticker.topRightButton.setX(rotated.x);
                sticker.topRightButton.setY(rotated.y);

                corner = sticker.new Point(sticker.topLeftButton.getX(), sticker.topLeftButton.getY());
                sticker.rotatePoint(view, corner, endAngle - startAngle, cx, cy, scale, rotated);
                sticker.topLeftButton.setX(rotated.x);
                sticker.topLeftButton.setY(rotated.y);

                corner = sticker.new Point(sticker.bottomLeftButton.getX(), sticker.bottomLeftButton.getY());
                sticker.rotatePoint(view, corner, endAngle - startAngle, cx, cy, scale, rotated);
                sticker.bottomLeftButton.setX(rotated.x);
                sticker.bottomLeftButton.setY(rotated.y);

                // 计算新的宽度和高度
                double boxWidth = Math.sqrt((sticker.topLeftButton.getX() - sticker.topRightButton.getX()) *
                        (sticker.topLeftButton.getX() - sticker.topRightButton.getX()) +
                        (sticker.topLeftButton.getY() - sticker.topRightButton.getY()) *
                        (sticker.topLeftButton.getY() - sticker.topRightButton.getY()));

                // boxWidth is the length of the top edge, boxHeight that of the right edge.
                double boxHeight = Math.sqrt((sticker.bottomRightButton.getX() - sticker.topRightButton.getX()) *
                        (sticker.bottomRightButton.getX() - sticker.topRightButton.getX()) +
                        (sticker.bottomRightButton.getY() - sticker.topRightButton.getY()) *
                        (sticker.bottomRightButton.getY() - sticker.topRightButton.getY()));

                // 以编辑框原中心为中心，按新的宽高计算布局位置
                double newLeft = sticker.editText.getLeft() + sticker.editText.getRight();
                // Example: left 100 and right 300 give a centre of 200, and a boxWidth of 300
                // makes newLeft 50, so the box stays centred where it was.
                newLeft = newLeft / 2 - boxWidth / 2;
                double newTop = sticker.editText.getTop() + sticker.editText.getBottom();
                newTop = newTop / 2 - boxHeight / 2;

                // 更新编辑框的布局参数
                sticker.editText.layout((int) newLeft, (int) newTop, (int) (newLeft + boxWidth), (int) (newTop + boxHeight));
                // Radians become degrees for the View API, so a rotation of π/2 gives 90.
                sticker.editText.setRotation((float) (sticker.rotation * 180 / Math.PI)); // 设置旋转角度

                // 将左上角按钮反向旋转，得到未旋转时的位置，用于对齐编辑框
                corner = sticker.new Point(sticker.topLeftButton.getX(), sticker.topLeftButton.getY());
                // Rotating the top-left corner back by the full rotation, with scale 1, gives the
                // un-rotated corner to place the box from. The rotated point is overwritten here
                // and again for the display text.
                sticker.rotatePoint(view, corner, -sticker.rotation,
                        cx, cy, 1, rotated);
                sticker.editText.setX(rotated.x + padding);
                sticker.editText.setY(rotated.y + padding);

                // 更新编辑框字体大小（随着缩放变化）
                if(boxHeight > 0) {
                    // fitTextSize receives the display text's content with the edit box's
                    // typeface. A zero box height falls back to 1 px in the else branch.
                    String text = sticker.textView.getText().toString(); // 获取文本内容
                    float charSize = sticker.fitTextSize(text,
                            sticker.editText.getTypeface(), boxWidth, boxHeight);
                    sticker.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, charSize);
                } else {
                    sticker.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1);
                }

                // The paint's stroke is a tenth of the text size, for example 4 px for 40 px text.
                sticker.editText.getPaint().setStrokeWidth(sticker.editText.getPaint().getTextSize() / 10);

                // 同步更新显示文本的位置和大小
                sticker.textView.layout((int) newLeft, (int) newTop, (int) (newLeft + boxWidth),
                        (int) (newTop + boxHeight));
                // The display text repeats the same layout, rotation and position so it stays over
                // the edit box.
                sticker.textView.setRotation((float) (sticker.rotation * 180 / Math.PI));

                // 将左上角按钮反向旋转，得到未旋转时的位置，用于对齐显示文本
                corner = sticker.new Point(sticker.topLeftButton.getX(), sticker.topLeftButton.getY());
                sticker.rotatePoint(view, corner, -sticker.rotation,
                        cx, cy, 1, rotated);
                sticker.textView.setX(rotated.x + padding);
                sticker.textView.setY(rotated.y + padding);

                // 同步更新显示文本字体大小
                if(boxHeight > 0) {
                    String text = sticker.textView.getText().toString(); // 获取文本内容
                    float charSize = sticker.fitTextSize(text,
                            sticker.editText.getTypeface(), boxWidth, boxHeight);
                    sticker.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, charSize);
                } else {
                    sticker.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1);
                }
            }
        }

        // Actions other than down and move are ignored, but every event is reported as handled.
        return true;
    }
}
