package com.zalbenor.mediacreator.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 内部类，用于转发文本变化事件，同时更新文本显示
 */
class ForwardingTextWatcher implements TextWatcher {
    final EditTextFont font;

    ForwardingTextWatcher(EditTextFont font) {
        this.font = font;
    }

    /**
     * 在文本变化后调用，此处实现为转发文本变化事件和显示文本
     * 并转发到所有已注册的外部监听器。最后更新显示文本内容
     * @param editable 修改后的文本内容
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // External watchers run in registration order, before the display copy is refreshed.
        for (TextWatcher watcher : font.textWatchers) {
            watcher.afterTextChanged(editable);
        }
        // textView mirrors editText after every change, so both show the same content.
        font.textView.setText(font.editText.getText());
    }

    /**
     * 在文本变化前调用，此处实现为转发文本变化事件
     * 并转发到所有已注册的外部监听器
     * @param charSequence 修改前的文本内容
     * @param start 文本变化的起始位置
     * @param count 被替换的文本长度
     * @param after 替换的文本长度
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        for (TextWatcher watcher : font.textWatchers) {
            watcher.beforeTextChanged(charSequence, start, count, after);
        }
    }

    /**
     * 在文本变化时调用，此处实现为转发文本变化事件
     * 并转发到所有已注册的外部监听器
     * @param charSequence 修改后的文本内容
     * @param start 文本变化的起始位置
     * @param before 被替换的文本长度
     * @param count 替换的文本长度
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        for (TextWatcher watcher : font.textWatchers) {
            watcher.onTextChanged(charSequence, start, before, count);
        }
    }
}
