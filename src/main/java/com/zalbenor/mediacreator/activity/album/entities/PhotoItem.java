/*
 * One media entry: its MediaStore id, file path, duration, modification time and a selection flag
 * that starts false. The thumbnail and the tag are transient, so both come back null after
 * deserialization. The grid adapter puts in the tag the cell that currently shows the item, and
 * the loader reads it to post the bitmap there.
 */
package com.zalbenor.mediacreator.activity.album.entities;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PhotoItem implements Serializable {
    private transient Bitmap  thumbnail=null;
    private long duration;
    private int photoId;
    private String  path;
    private boolean selected;
    private long modified;

    /**
     * May hold any object; the loader acts on it only when it is a PhotoGridItem.
     */
    private transient Object tag = null;

    public PhotoItem(final int photoId, String path, final long duration, final long modified) {
        super(); this.photoId = photoId; this.selected = false; this.path = path; this.duration = duration; this.modified = modified;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setThumbnail(final Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public long getDuration() {
        return this.duration;
    }

    public Object getTag() {
        return this.tag;
    }

    public String getPath() {
        return this.path;
    }

    public int getPhotoId() {
        return this.photoId;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override public String toString() {
        return "PhotoItem [photoID=" + this.photoId + ", select=" + this.selected + "]";
    }
}
