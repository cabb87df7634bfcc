/*
 * A transition whose duration and offset are both 0 and whose render leaves both frames unchanged.
 * getName returns the name passed to the constructor.
 */
package com.zalbenor.mediacreator.transfer.impl;

import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

/**
 * 默认转场演示
 */
public class DefaultVideoTransfer implements IVideoTransfer {
    private String name;

    public DefaultVideoTransfer(String name) {
        this.name = name;
    }

    @Override
    public void render(Renderer.RenderFrame frame1, Renderer.RenderFrame frame2, long frameTimestamp){
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getOffset() {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }
}
