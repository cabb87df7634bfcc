/*
 * Abandons the text being edited in a TextOverlayEditor. The current font is read and handed to
 * the discard listener before it is removed from the clip sequence. The player gets the sequence
 * only after that callback, and removal happens last, even when there is no font or no listener.
 */
package com.zalbenor.mediacreator.widget;

import android.view.View;

import com.zalbenor.mediacreator.helper.FontInfo;

/**
 * 放弃按钮的点击监听器
 * 隐藏所有覆盖视图，触发字体更新回调，并重置当前编辑状态
 */
class DiscardClickListener implements View.OnClickListener {
    final TextOverlayEditor sticker;

    DiscardClickListener(TextOverlayEditor sticker) {
        this.sticker = sticker;
    }

    /**
     * 执行放弃操作，隐藏所有覆盖视图，触发字体更新回调
     * 并重置当前编辑状态
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        // The views are hidden whether or not a font is present.
        sticker.hideViews();

        // 返回当前选择的字体
        FontInfo font = sticker.clipSequence.getCurrentFont();
        // The listener is notified only when a current font exists, and the player is updated only
        // when a listener is set.
        if (font != null) {
            if (sticker.listener != null) {
                sticker.listener.onFontDiscarded(font);

                // 这里更新播放器的ClipInfo
                if(sticker.player != null)
                    sticker.player.setClipInfo(sticker.clipSequence);
            }
        }

        // 清空当前的保存字体
        sticker.clipSequence.removeCurrentFont();
    }
}
