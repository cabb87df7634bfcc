/*
 * Deferred setup step posted by CropController: adds its views, which caches the layout size, then
 * places the handles from that size.
 */
package com.zalbenor.mediacreator.widget;

class LayoutRunnable implements Runnable {
    final CropController owner;

    LayoutRunnable(CropController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.addViews();
        owner.layoutHandles();
    }
}
