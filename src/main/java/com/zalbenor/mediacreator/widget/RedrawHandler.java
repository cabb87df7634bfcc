/*
 * Invalidates the GraphicsView when a message with what 111 arrives, so redraw requests sent from
 * any thread run on the looper this handler was created on.
 */
package com.zalbenor.mediacreator.widget;

import android.os.Handler;
import android.os.Message;

class RedrawHandler extends Handler {
        final GraphicsView view;

    RedrawHandler(GraphicsView view) {
        super();
        this.view = view;
    }
    @Override
    public void handleMessage(Message msg) {
            if (msg.what == 111) {  // redraw request
                view.invalidate();
            }
        }
    }
