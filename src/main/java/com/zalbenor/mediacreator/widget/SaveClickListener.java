/*
 * Click handler that passes the button press to the shared TextOverlayEditor's commitToFont and
 * keeps no state of its own.
 */
package com.zalbenor.mediacreator.widget;

import android.view.View;

/**
 * 动作按钮的点击监听器
 */
class SaveClickListener implements View.OnClickListener {
    final TextOverlayEditor sticker;

    SaveClickListener(TextOverlayEditor sticker) {
        this.sticker = sticker;
    }

    /**
     * 执行动作操作
     * @param view 动作按钮视图
     */
    @Override
    public void onClick(View view) {
        sticker.commitToFont();
    }
}
