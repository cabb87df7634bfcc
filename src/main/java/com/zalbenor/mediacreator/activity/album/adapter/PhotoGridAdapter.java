/*
 * Feeds a grid of photo cells from one of two sources: an explicit item list, or the album's own
 * items when that list is null. Only in album mode are cells checkable and do they show each
 * item's selected flag. A missing thumbnail is handed to a ThumbnailLoader worker thread. The cell
 * and the photo hold each other in their tags so that a loaded bitmap reaches the right cell.
 * release() stops the worker and waits for it to end.
 */
package com.zalbenor.mediacreator.activity.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalbenor.mediacreator.activity.album.PhotoGridItem;
import com.zalbenor.mediacreator.activity.album.entities.PhotoAlbum;
import com.zalbenor.mediacreator.activity.album.entities.PhotoItem;
import com.zalbenor.mediacreator.activity.album.worker.TaskQueueThread;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
    Context                context;
    private PhotoAlbum album;
    private ArrayList<PhotoItem> items;
    /**
     * Built together with the adapter, and TaskQueueThread starts its thread in its constructor.
     * That thread waits for work until release() queues the stop.
     */
    private TaskQueueThread loader = new ThumbnailLoader(this);

    public PhotoGridAdapter(Context context, PhotoAlbum album, ArrayList<PhotoItem> items) {
        super();
        this.context = context;
        this.album = album;
        this.items = items;
    }

    public void release() {
        try {
            loader.shutdown();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        // Uses the constructor's list when present, and otherwise the album's live item list, so
        // items added to the album count on the next call.
        return this.items == null ? this.album.getItems().size() : this.items.size();
    }

    public PhotoItem getItem(int position) {
        return this.items == null ? this.album.getItems().get(position) : this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoGridItem item;
        PhotoItem photo = null;
        if(convertView == null) {
           item = new PhotoGridItem(this.context);
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Set only when a cell is created. The source is fixed for the adapter's life, so a
            // recycled cell already has the right setting.
            if(this.items != null) {
                item.setCheckable(false);
            }
            else {
                item.setCheckable(true);
            }
        }
        else {
            item = (PhotoGridItem)convertView;
        }

        if(this.items == null) {
            photo = this.album.getItems().get(position);
            item.setChecked(this.album.getItems().get(position).isSelected());
        } else {
            photo =  this.items.get(position);
        }


        // The cell keeps the photo it now shows, so a thumbnail loaded for a photo it showed
        // before is not set on it.
        item.setTag(photo);
        if (photo.getThumbnail() == null) {
            try {
                // Points the photo at the cell now showing it, so the loader posts the bitmap to
                // that cell.
                photo.setTag(item);
                // clearOld is false, so requests already queued for other cells are kept.
                this.loader.submit(photo,false);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // The cached thumbnail is passed even while it is still null; a loaded one arrives later
        // through the loader.
        item.setBitmap(photo.getThumbnail());
        item.setDuration(photo.getDuration());
        return item;
    }
}
