/*
 * Drag handler for the trim end handle. It accepts only positions right of the start handle whose
 * time does not exceed limit, the duration given at construction, and it keeps accepted times in
 * the owner's endPosition.
 */
package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 结束时间把手的触摸监听器，负责拖拽修改结束时间
 * RightHandleListener 继承 DragTouchListener，重写 onDragMove、onDragStart、onDragEnd 方法
 */
class RightHandleListener extends TrimRangeController.DragTouchListener {

    final long limit;
    final TrimRangeController owner;

    RightHandleListener(TrimRangeController owner, long duration) {
        owner.super();
        this.owner = owner;
        limit = duration;
    }

    /**
     * 监听开始拖拽事件，调用监听器接口通知开始拖拽
     */
    @Override
    protected void onDragStart(View v, MotionEvent ev) {
        if (owner.listener != null) {
            owner.listener.onTouchDown();
        }
    }

    /**
     * 监听拖拽中事件，判断把手是否在开始把手右侧，如果是则更新结束时间
     */
    @Override
    protected boolean onDragMove(float x, float y) {
        if (x > owner.startHandle.getX()) {
            long times = owner.pixelToTime((int) (x + 48 - owner.originX));
            // Example with position 0, width 1000, scale 100, duration 10,000,000 and originX 0:
            // handle X 502 gives pixel 550, so the time is (550 - 500) * 10,000,000 / 100 =
            // 5,000,000.
            if (times > limit) {
                return false;
            }
            owner.endPosition = times;
            return true;
        }
        return false;
    }

    /**
     * 监听拖拽结束事件，计算最终结束时间并通知监听器，再调用监听器接口通知停止拖拽
     */
    @Override
    protected void onDragEnd(View v, MotionEvent ev) {
        if (owner.listener != null) {
            // As for the start handle, the final time comes from the last accepted X.
            owner.listener.onEndChanged(owner.pixelToTime((int) (v.getX() + 48 - owner.originX)));
            owner.listener.onTouchUp();
        }
    }
}
