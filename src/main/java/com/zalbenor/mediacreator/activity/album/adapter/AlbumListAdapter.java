/*
 * Feeds a list view with one row per album, each showing a thumbnail and the album's name with its
 * item count. A new row gets a ViewHolder stored as its tag, and a recycled row gets that holder
 * back from the tag. An album's thumbnail is fetched from the MediaStore video thumbnails on its
 * first display, using its thumbnail index as the id, and is then kept on the album.
 */
package com.zalbenor.mediacreator.activity.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.activity.album.entities.PhotoAlbum;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
    private List<PhotoAlbum> albums;
    /**
     * Holds only the holder of the row being bound, because each getView call overwrites it.
     */
    private ViewHolder       holder;
    private Context       context;


    public AlbumListAdapter(final List<PhotoAlbum> albums, Context context) {
        this.albums = albums;
        this.context = context;
    }

    /**
     * Only the exact names "WeiXin" and "Camera" are replaced by their string resources, and any
     * other name comes back unchanged. A null name throws a NullPointerException.
     */
    private String localizeName(String name) {
        if (name.compareTo("WeiXin") == 0) {
            name = this.context.getResources().getString(R.string.weixin_folder);
        } else if (name.compareTo("Camera") == 0) {
            name = this.context.getResources().getString(R.string.camera_folder);
        }
        return name;
    }

    public int getCount() {
        return this.albums.size();
    }

    public Object getItem(int position) {
        return this.albums.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.activity_album_list_item, null);

            this.holder = new ViewHolder();

            this.holder.image = (ImageView) convertView.findViewById(R.id.alumb_list_id);
            this.holder.title = (TextView) convertView.findViewById(R.id.group_name);

            convertView.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag();
        }
        // The fetch runs on the calling thread. If it returns null, null is cached and the next
        // bind fetches again.
        if(this.albums.get(position).getThumbnail() == null) {
            Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(this.context.getContentResolver(),this.albums.get(position).getThumbnailIndex(),MediaStore.Video.Thumbnails.MICRO_KIND, null);
            this.albums.get(position).setThumbnail(bm);
            this.holder.image.setImageBitmap(bm);
        } else {
            this.holder.image.setImageBitmap(this.albums.get(position).getThumbnail());
        }
        // Example: an album named "Camera" with count "12" shows the camera string resource
        // followed by " ( 12 )".
        this.holder.title.setText(this.localizeName(this.albums.get(position).getName()) + " ( "
                + this.albums.get(position).getCount() + " )");
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView  title;
    }
}
