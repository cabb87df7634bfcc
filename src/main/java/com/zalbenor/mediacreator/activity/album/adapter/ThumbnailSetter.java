package com.zalbenor.mediacreator.activity.album.adapter;

import com.zalbenor.mediacreator.activity.album.PhotoGridItem;
import com.zalbenor.mediacreator.activity.album.entities.PhotoItem;

/**
 * Posted to the grid cell so the bitmap is set on the UI thread, after the loader fetched it on
 * its own worker thread. A cell bound to another item since then is left as it is.
 */
class ThumbnailSetter implements Runnable {
    final PhotoGridItem gridItem;
    final PhotoItem item;
    final ThumbnailLoader loader;

    ThumbnailSetter(
        final ThumbnailLoader loader,
        final PhotoGridItem gridItem, final PhotoItem item
    ) {
        super(); this.loader = loader; this.gridItem = gridItem; this.item = item;
    }

    @Override public void run() {
        if (this.gridItem.getTag() == this.item) {
            this.gridItem.setBitmap(this.item.getThumbnail());
        }
    }
}
