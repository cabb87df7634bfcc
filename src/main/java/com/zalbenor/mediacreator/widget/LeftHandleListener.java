/*
 * Drag handler for the trim start handle. It accepts only positions left of the end handle that
 * map to a non-negative time, and it stores each accepted time in the owner's startPosition while
 * dragging.
 */
package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 开始时间把手的触摸监听器，负责拖拽修改开始时间
 * LeftHandleListener 继承 DragTouchListener，重写 onDragMove、onDragStart、onDragEnd 方法
 */
class LeftHandleListener extends TrimRangeController.DragTouchListener {

    final TrimRangeController owner;

    LeftHandleListener(TrimRangeController owner) {
        owner.super();
        this.owner = owner;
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
     * 监听拖拽中事件，判断把手是否在结束把手左侧，如果是则更新开始时间
     */
    @Override
    protected boolean onDragMove(float x, float y) {
        // 只有在结束把手左侧才允许移动开始把手
        if (x < owner.endHandle.getX()) {
            // 计算当前把手位置对应的开始时间
            long times = owner.pixelToTime((int) (x + 48 - owner.originX));
            // Adding 48 to x moves from the handle's left edge to its centre, because the owner
            // lays handles out 96 px wide. A negative time returns false, so the base listener
            // leaves the handle where it was.
            if (times < 0) {
                return false;
            }
            owner.startPosition = times;
            return true;
        }

        return false;
    }

    /**
     * 监听拖拽结束事件，计算最终开始时间并通知监听器，再调用监听器接口通知停止拖拽
     */
    @Override
    protected void onDragEnd(View v, MotionEvent ev) {
        if (owner.listener != null) {
            // The reported time is recomputed from the handle's final X rather than read from
            // startPosition. With no listener set, nothing is notified.
            owner.listener.onStartChanged(owner.pixelToTime((int) (v.getX() + 48 - owner.originX)));
            owner.listener.onTouchUp();
        }
    }
}
