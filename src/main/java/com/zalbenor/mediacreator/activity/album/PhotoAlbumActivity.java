/*
 * Builds the picker from one MediaStore query in onCreate: loadAlbums groups rows by folder name,
 * tapping an album opens a PhotoGridAdapter for it, and grid taps toggle a PhotoItem's selected
 * flag while mirroring it into picked. Only one grid adapter lives at a time; releaseGrid frees
 * the old one before another album opens and on destroy. picked survives switching albums, so a
 * result can mix videos from several folders.
 */
package com.zalbenor.mediacreator.activity.album;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.activity.album.adapter.AlbumListAdapter;
import com.zalbenor.mediacreator.activity.album.adapter.PhotoGridAdapter;
import com.zalbenor.mediacreator.activity.album.entities.PhotoAlbum;
import com.zalbenor.mediacreator.activity.album.entities.PhotoItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Video picker. Lists the device's videos grouped by folder; tapping an album shows its grid,
 * where videos are checked and unchecked. Confirm returns RESULT_OK with "videos", the checked
 * PhotoItems in the order they were picked. Back from a grid returns to the album list; back from
 * the list closes the picker with no result.
 */
public class PhotoAlbumActivity extends AppCompatActivity {
    private ListView albumList;
    private GridView photoGrid;
    private PhotoGridAdapter gridAdapter = null;
    /**
     * Keeps tap order and is what confirm returns; it must change together with each item's
     * selected flag, since a second tap removes the same object.
     */
    private final ArrayList<PhotoItem> picked = new ArrayList<PhotoItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);

        albumList = (ListView) findViewById(R.id.albumList);
        photoGrid = (GridView) findViewById(R.id.photoGrid);

        // Final so the click listener can use it; a list position maps straight to the album at
        // that index.
        final List<PhotoAlbum> albums = loadAlbums();
        albumList.setAdapter(new AlbumListAdapter(albums, this));
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAlbum(albums.get(position));
            }
        });
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoItem item = gridAdapter.getItem(position);
                // The flag is flipped first and then decides whether the item joins or leaves
                // picked, so each tap is one add or one remove.
                item.setSelected(!item.isSelected());
                if (item.isSelected()) {
                    picked.add(item);
                } else {
                    picked.remove(item);
                }
                ((PhotoGridItem) view).setChecked(item.isSelected());
            }
        });
        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ArrayList goes in as a Serializable extra, so its PhotoItems travel with it;
                // with nothing checked an empty list is still returned.
                setResult(RESULT_OK, new Intent().putExtra("videos", picked));
                finish();
            }
        });
    }

    /**
     * Reads the videos from MediaStore, newest first, into one album per folder. An album's cover
     * is its first video and its count is the number of videos in it.
     */
    private List<PhotoAlbum> loadAlbums() {
        LinkedHashMap<String, PhotoAlbum> albums = new LinkedHashMap<String, PhotoAlbum>();
        // The reads below use column positions, so this order fixes them: 0 id, 1 path, 2
        // duration, 3 date, 4 folder name.
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        };
        // Newest first, so the first row of each folder, which sets the album's thumbnail, is its
        // newest video.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(4);
                // The LinkedHashMap keeps albums in the order their first row appears, so the
                // folder holding the newest video comes first.
                PhotoAlbum album = albums.get(name);
                if (album == null) {
                    album = new PhotoAlbum();
                    album.setName(name);
                    album.setThumbnailIndex(id);
                    albums.put(name, album);
                }
                album.getItems().add(new PhotoItem(id, cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
                // The count is kept as a string and rewritten on every row, ending as the number
                // of videos, e.g. "3" after three rows.
                album.setCount(String.valueOf(album.getItems().size()));
            }
            cursor.close();
        }
        return new ArrayList<PhotoAlbum>(albums.values());
    }

    private void showAlbum(PhotoAlbum album) {
        releaseGrid();
        gridAdapter = new PhotoGridAdapter(this, album, null);
        photoGrid.setAdapter(gridAdapter);
        albumList.setVisibility(View.GONE);
        photoGrid.setVisibility(View.VISIBLE);
    }

    private void releaseGrid() {
        if (gridAdapter != null) {
            gridAdapter.release();
            gridAdapter = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Going back from the grid only swaps visibility; the grid adapter and picked stay as they
        // are.
        if (photoGrid.getVisibility() == View.VISIBLE) {
            photoGrid.setVisibility(View.GONE);
            albumList.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        releaseGrid();
        super.onDestroy();
    }
}
