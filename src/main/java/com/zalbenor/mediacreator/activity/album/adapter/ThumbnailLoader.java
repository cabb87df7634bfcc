/*
 * Worker that loads missing photo thumbnails off the UI thread. For each queued PhotoItem it looks
 * up a micro video thumbnail by the photo id, and uses the bundled video drawable when none
 * exists. The bitmap is cached on the item, and if the item's tag is a grid cell, a
 * ThumbnailSetter is posted to that cell. Other task types are ignored.
 */
package com.zalbenor.mediacreator.activity.album.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.activity.album.PhotoGridItem;
import com.zalbenor.mediacreator.activity.album.entities.PhotoItem;
import com.zalbenor.mediacreator.activity.album.worker.TaskQueueThread;

class ThumbnailLoader extends TaskQueueThread {
    final PhotoGridAdapter adapter;

    ThumbnailLoader(final PhotoGridAdapter adapter) {
        super(); this.adapter = adapter;
    }

    @Override public void process(final Object task) throws InterruptedException {
        if (task instanceof PhotoItem) {
            final PhotoItem item = (PhotoItem) task;
            // Skips items already loaded, for example one queued again before its first load
            // finished.
            if (item.getThumbnail() == null) {
                Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(
                    this.adapter.context.getContentResolver(),
                    item.getPhotoId(), MediaStore.Video.Thumbnails.MICRO_KIND, null
                );
                // With the fallback, a processed item never keeps a null thumbnail, so it is not
                // queued again.
                bm = bm == null ? BitmapFactory.decodeResource(this.adapter.context.getResources(), R.drawable.video) : bm;
                item.setThumbnail(bm);
                if (item.getTag() != null && item.getTag() instanceof PhotoGridItem) {
                    final PhotoGridItem gridItem = (PhotoGridItem) item.getTag();
                    gridItem.post(new ThumbnailSetter(this, gridItem, item));
                }
            }
        }
    }
}
