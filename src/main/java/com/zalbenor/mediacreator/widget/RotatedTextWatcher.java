/*
 * Resizes the overlay to fit the text after each edit. The measured text width becomes the new box
 * width, and the edit box and display text get that layout. The right-hand corner buttons are then
 * placed from the top-left button along the current rotation, and the display text receives the
 * edited text.
 */
package com.zalbenor.mediacreator.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 在文本变化后，根据文本长度调整编辑框的位置和大小，支持文本旋转后的布局计算
 */
class RotatedTextWatcher implements TextWatcher {
    final TextOverlayEditor sticker;

    RotatedTextWatcher(TextOverlayEditor sticker) {
        this.sticker = sticker;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * 在文本变化时调用，根据文本长度调整编辑框的位置、大小
     * @param editable 修改后的文本内容
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String text = sticker.editText.getText().toString(); // 获取编辑框中的文本
        double radAngle = sticker.editText.getRotation() * Math.PI / 180.0; // 角度制转弧度制

        // 获取编辑框当前的边距
        int left = sticker.editText.getLeft();
        int right = sticker.editText.getRight();
        int top = sticker.editText.getTop();
        int bottom = sticker.editText.getBottom();

        // 计算文本宽度和高度
        float textWidth = sticker.measureText(text,
                sticker.editText.getPaint().getTextSize(),
                sticker.editText.getTypeface());
        // The height is kept, and only the width follows the text, measured with the edit box's
        // current text size and typeface.
        float textHeight = bottom - top;

        // 根据文本宽度调整编辑框边界：朝左的角度保持右侧不变，否则保持左侧不变
        if (radAngle > Math.PI / 2 && radAngle < 3 * Math.PI / 2) {
            left = right - (int) (textWidth);
        } else {
            right = (int) (textWidth) + left;
        }

        // 设置编辑框的位置
        sticker.editText.layout(left, top, right,
                bottom);
        // 设置显示文本视图的位置
        sticker.textView.layout(left, top, right,
                bottom);

        // 根据旋转角度调整右上角和右下角按钮的位置
        sticker.topRightButton.setX(sticker.topLeftButton.getX() + (float) (textWidth * Math.cos(radAngle)));
        // The top edge runs from the top-left button along (cos, sin) of the angle, and the right
        // edge along (-sin, cos). Example: at 0 degrees, width 200 and height 50 put topRight 200
        // px right of topLeft and bottomRight 50 px below topRight.
        sticker.topRightButton.setY(sticker.topLeftButton.getY() + (float) (textWidth * Math.sin(radAngle)));

        sticker.bottomRightButton.setX(sticker.topRightButton.getX() - (float) (textHeight * Math.sin(radAngle)));
        sticker.bottomRightButton.setY(sticker.topRightButton.getY() + (float) (textHeight * Math.cos(radAngle)));

        // 同步更新显示文本内容
        sticker.textView.setText(sticker.editText.getText());
    }
}
