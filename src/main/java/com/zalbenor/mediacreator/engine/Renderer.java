package com.zalbenor.mediacreator.engine;

import android.view.SurfaceHolder;
import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.VideoFrame;

/**
 * The engine only calls drawBuffer, passing the frame's timestamp as position and cropped as
 * false.
 */
public interface Renderer {
    /** 렌더러의 전체 상태를 초기화한다. */
    void reset();

    /** 뷰포트 크기/위치를 설정한다. */
    void setViewport(int offsetX, int offsetY, int width, int height);

    /** 크롭 영역을 설정한다. */
    void setCrop(int left, int top, int width, int height);

    /** 뷰포트를 반환한다. */
    Viewport getViewport();

    /** 프레임을 SurfaceHolder에 그린다. */
    void drawFrame(SurfaceHolder surfaceHolder, RenderFrame renderFrame, long position);

    /** 현재 뷰포트 상태로 프레임을 그린다. */
    void submitFrame(RenderFrame renderFrame);

    /** 비디오 프레임을 SurfaceHolder에 직접 출력한다. */
    void drawBuffer(SurfaceHolder surfaceHolder, VideoFrame frame, long position, MediaParams mediaParams, boolean cropped);

    /** 뷰포트와 픽셀 버퍼를 지정하여 프레임을 그린다. */
    void drawFrameInfo(Viewport viewport, VideoFrame frame, long position, MediaParams mediaParams, boolean cropped, int[] pixels,
                       int width, int height);

    /**
     * Mutable; every field starts at zero.
     */
    class Viewport {
        public int width = 0;
        public int height = 0;
        public int offsetX = 0;
        public int offsetY = 0;
    }

    /**
     * Each instance owns a fresh Viewport; pixels stays null until assigned.
     */
    class RenderFrame {
        public int[] pixels = null;
        public int frameWidth = 0;
        public int frameHeight = 0;
        public Viewport viewport = new Viewport();
    }
}
