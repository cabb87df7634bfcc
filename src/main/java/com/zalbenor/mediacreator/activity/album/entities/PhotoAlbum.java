/*
 * Serializable album holding a name, an item count kept as text, the id used to fetch its cover
 * thumbnail, and its list of items. The cover bitmap is transient, so after deserialization it is
 * null and AlbumListAdapter fetches it again.
 */
package com.zalbenor.mediacreator.activity.album.entities;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbum implements Serializable {
    private String         count;
    private transient Bitmap         thumbnail = null;
    private String         name;
    private List<PhotoItem> items;
    private int     thumbnailIndex;

    public PhotoAlbum() {
        super();
        // The list is created here and getItems returns this same list, so callers fill the album
        // through it.
        items = new ArrayList<PhotoItem>();
    }

    public void setThumbnailIndex(int thumbnailIndex) {
        this.thumbnailIndex = thumbnailIndex;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public int getThumbnailIndex() {
        return thumbnailIndex;
    }

    public String getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "PhotoAlbum [name=" + name + ", count=" + count + ", bitmap=" + thumbnailIndex + ", bitList=" + items
                + "]";
    }
}
