package com.zalbenor.mediacreator.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbenor.mediacreator.R;

/**
 * 裁剪时间范围控制器。
 * 主要功能：提供开始和结束时间把手的UI组件，支持拖拽修改时间范围，管理时间与像素的转换
 * 构造时传入视频总长度，然后调用 setRange 设置开始/结束位置即可使用该控制器
 *
 * 核心概念
 * 像素单位：屏幕像素。用于UI定位和拖拽
 * 缩放比例（scale）：像素与时间的换算关系
 *
 */
public class TrimRangeController {
    /**
     * 视频总长度
     * 在构造函数中设置
     */
    private long videoDuration = 0;

    /**
     * 时间轴缩放比例
     * 通过 setRange 设置
     */
    private int scale = 0;

    /**
     * 视频当前播放位置
     */
    private long currentPosition = 0;

    /**
     * 开始时间
     * 可拖拽设置把手改变
     */
    long startPosition = 0;

    /**
     * 结束时间
     * 可拖拽设置把手改变
     */
    long endPosition = 0;

    /**
     * 拖拽监听器
     * 接收拖拽事件回调
     */
    TrimRangeListener listener = null;


    /**
     * 视频内容起始左x轴坐标
     */
    float originX;
    /**
     * 视频内容起始上y轴坐标
     */
    private float originY;
    private float width;
    private float height;

    /**
     * 开始时间把手按钮
     */
    DrawableButton startHandle;

    /**
     * 结束时间把手按钮
     */
    DrawableButton endHandle;
    private AppCompatActivity activity;
    private TextMoveLayout anchorView;


    /**
     * Creates both handles inside the anchor, centred in a width x height area. videoDuration
     * (microseconds, the unit of the times) must be non-zero, because every time/pixel conversion
     * divides by it.
     */
    public TrimRangeController(AppCompatActivity activity, TextMoveLayout anchor, long videoDuration, float originX, float originY, float width, float height){
        // 保存Activity和容器引用
        this.activity = activity;
        this.anchorView = anchor;

        // 设置视频总时长
        this.videoDuration = videoDuration;

        // 视频内容起始位置和尺寸
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;

        // 创建并配置开始把手按钮；并设置统一的把手图片和大小
        this.startHandle = new DrawableButton(activity);
        this.startHandle.setImages(activity.getResources().getDrawable(R.drawable.btn_trim_start), null, 72); // 设置把手的图片资源和大小

        // 创建并配置结束把手按钮；并设置统一的把手图片和大小
        this.endHandle = new DrawableButton(activity);
        this.endHandle.setImages(activity.getResources().getDrawable(R.drawable.btn_trim_start), null, 72); // 设置把手的图片资源和大小

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) width, (int) height);
        // 将把手按钮添加到容器中
        anchor.addView(startHandle, lp);
        anchor.addView(endHandle, lp);

        // 设置把手按钮初始位置居中
        int middleX = (int) (width / 2);
        int middleY = (int) (height / 2);
        // Each handle is a 96 px square centred on its point; the drag listeners add 48 back to
        // getX() to recover that centre.
        startHandle.layout(middleX - 48, middleY - 48, middleX + 48, middleY + 48);
        endHandle.layout(middleX - 48, middleY - 48, middleX + 48, middleY + 48);

        // 为开始/结束把手按钮设置触摸监听器，负责监听并处理触摸事件，监听拖拽修改时间
        // LeftHandleListener 继承 DragTouchListener，重写 onDragMove、onDragStart、onDragEnd 方法
        startHandle.setOnTouchListener(new LeftHandleListener(this));
        // 为开始/结束把手按钮设置触摸监听器，负责监听并处理触摸事件，监听拖拽修改时间
        // RightHandleListener 继承 DragTouchListener，重写 onDragMove、onDragStart、onDragEnd 方法
        endHandle.setOnTouchListener(new RightHandleListener(this, videoDuration));
    }

    /**
     * 隐藏开始和结束把手
     */
    public void hideHandles() {
        startHandle.setVisibility(View.GONE);
        endHandle.setVisibility(View.GONE);
    }



    /**
     * 设置视频内容的起始位置和尺寸
     * @param originX
     * @param originY
     * @param width
     * @param height
     */
    public void setOrigin(float originX, float originY, float width, float height) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
    }

    public void updateCurrentPosition(long newCurrentPositionMs){
        this.currentPosition = newCurrentPositionMs;

        // Pixel of the playhead on the timeline. Example: position 5000, scale 10, duration 100000
        // gives 5000*10*1000/100000 = 500. A duration of 0 throws ArithmeticException, because
        // this is long division.
        int posX = (int) (this.currentPosition * this.scale * 1000 / this.videoDuration);

        // 计算开始/结束时间相对当前播放位置（currentPosition）的像素位置
        double spx = timeToPixel(startPosition, scale) - posX + width / 2;
        // The playhead is drawn at width/2, so each handle is offset from the centre by its
        // distance from the playhead.
        double epx = timeToPixel(endPosition, scale) - posX + width / 2;

        startHandle.layout((int) spx - 48, (int) (height / 2) - 48, (int) spx + 48, (int) (height / 2) + 48);
        endHandle.layout((int) epx - 48, (int) (height / 2) - 48, (int) epx + 48, (int) (height / 2) + 48);

        // 调整开始/结束把手按钮的位置,标记当前视频的位置
        startHandle.setX((float) spx - 48);
        // setX after layout resets any translation left from dragging, because setX stores x minus
        // the new left edge.
        endHandle.setX((float) epx - 48);
    }

    public void setRange(long start, long end, long newCurrentPositionMs, int scale){
        // Until this sets a non-zero scale, pixelToTime divides by zero in float and returns an
        // extreme value.
        this.currentPosition = newCurrentPositionMs;

        // 设置开始时间和结束时间
        startPosition = start;
        endPosition = end;

        // 设置缩放比例：时间轴的刻度。需要在外面指定指定scale值
        this.scale = scale;

        // 显示开始和结束把手
        startHandle.setVisibility(View.VISIBLE);
        endHandle.setVisibility(View.VISIBLE);

        // 按当前播放位置放置把手
        updateCurrentPosition(newCurrentPositionMs);
    }

    /**
     * 设置拖拽监听器
     * @param listener 拖拽回调函数集合
     */
    public void setListener(TrimRangeListener listener) {
        this.listener = listener;
    }

    /**
     * 时间转像素
     * @param time 要转换的时间
     * @return 对应的像素位置
     */
    protected int timeToPixel(long time, int scale) {
        // Long arithmetic, truncated toward zero. Example: time 30000, scale 1000, duration 60000
        // gives 500.
        return (int) (time * scale / videoDuration);
    }

    /**
     * 像素转时间
     * @param pixel 像素位置
     * @return 对应的时间
     */
    protected long pixelToTime(int pixel) {
        // 当前播放位置在时间轴上的像素偏移
        int posX = (int) (currentPosition * scale * 1000 / videoDuration);
        // 换算为时间轴上的像素位置，再按比例换算为时间
        return (long) ((pixel + posX - width / 2) * videoDuration / scale);
    }

    /**
     * 拖拽触摸监听器的基类
     * 提供拖拽手势的基本实现，处理触摸事件的按下、移动、抬起
     */
    abstract class DragTouchListener implements View.OnTouchListener {
        /**
         * lastX/lastY are in the touched view's own coordinates.
         */
        private float lastX = 0.0F;
        private float lastY = 0.0F;

        /**
         * 处理触摸事件
         *
         * @param view 触摸的视图（开始或结束把手）
         * @param motionEvent 触摸事件
         * @return true 表示事件已处理
         * 当手指触摸时候，根据拖拽当前触摸调用 onDragStart、onDragEnd、onDragMove
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // ACTION_CANCEL ends the drag as ACTION_UP does, so a gesture taken over by a parent
            // still reports the handle's time and onTouchUp.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 触摸开始，记录初始位置并调用子类实现
                    onDragStart(view, motionEvent);
                    // Recorded only on DOWN. The view moves with the finger, so later local X
                    // values stay relative to this grip point and dx is the movement since the
                    // last accepted step.
                    this.lastX = motionEvent.getX();
                    this.lastY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 触摸移动，计算偏移并调用子类实现
                    float dx = motionEvent.getX() - this.lastX;
                    float dy = motionEvent.getY() - this.lastY;
                    float tmpX = view.getX();
                    float tmpY = view.getY();
                    // The move is applied only if the subclass accepts it, and only along X; dy is
                    // passed on but never applied.
                    if (onDragMove(tmpX + dx, tmpY + dy)) {
                        view.setX(tmpX + dx);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 触摸结束，调用子类实现
                    onDragEnd(view, motionEvent);
                    break;
                default:
                    break;
            }
            // Always true, so the view keeps receiving MOVE and UP for the gesture.
            return true;
        }

        /**
         * 拖拽开始时调用，由子类实现
         */
        protected abstract void onDragStart(View view, MotionEvent motionEvent);

        /**
         * 拖拽移动时调用，由子类实现
         *
         * @return true 表示接受移动，false 表示拒绝
         */
        protected abstract boolean onDragMove(float newX, float newY);

        /**
         * 拖拽结束时调用，由子类实现
         */
        protected abstract void onDragEnd(View view, MotionEvent motionEvent);
    }


    /**
     * 裁剪时间范围监听器接口
     * 各种事件触发拖拽事件的触摸反馈的回调函数
     */
    public interface TrimRangeListener {
        /**
         * On DOWN, onTouchDown is called. On UP, onStartChanged or onEndChanged is called first,
         * then onTouchUp. Nothing is called while no listener is set.
         */
        void onTouchDown();
        void onStartChanged(long newStart);
        void onEndChanged(long newEnd);
        void onTouchUp();
    }
}
