/*
 * Answers MediaStore video queries from an in-memory list of rows that a test adds, and serves
 * each video's thumbnail from the file's first frame.
 */
package com.zalbenor.mediacreator.device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's MediaStore (content authority "media") under Robolectric. It holds
 * the video rows a test adds (for files that the device stand-in made playable) and answers
 * MediaStore.Video queries on content://media/external/video/media[/id] with the columns asked
 * for. Its Thumbnails shadow (list it in @Config(shadows=...)) answers
 * MediaStore.Video.Thumbnails.getThumbnail with the video's frame at time 0 from
 * MediaMetadataRetriever, scaled to the kind's size, as the device would decode it.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.BUCKET_DISPLAY_NAME
    };
    private final List<Object[]> rows = new ArrayList<Object[]>();

    /** Registers a new, empty MediaStore for the running test. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a video row and returns its _ID. The rows are newest first by date (seconds). */
    public synchronized int addVideo(String path, long durationMs, String bucket, long dateModified) {
        int id = rows.size() + 1;
        File file = new File(path);
        rows.add(new Object[] {id, path, file.getName(), durationMs, file.length(), dateModified, bucket});
        return id;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private Object[] rowOf(Uri uri) {
        try {
            long id = Long.parseLong(uri.getLastPathSegment());
            for (Object[] row : rows) {
                if (((Integer) row[0]) == id) {
                    return row;
                }
            }
        } catch (NumberFormatException e) {
            // a table, not one row
        }
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] one = rowOf(uri);
        List<Object[]> result = new ArrayList<Object[]>();
        if (one != null) {
            result.add(one);
        } else if (uri.getPath().endsWith("/video/media")) {
            result.addAll(rows);
            // Only a DATE_MODIFIED sort is honoured here; any other sortOrder leaves the rows in
            // the order they were added.
            if (sortOrder != null && sortOrder.startsWith(MediaStore.Video.Media.DATE_MODIFIED)) {
                final int sign = sortOrder.endsWith("DESC") ? -1 : 1;
                result.sort((a, b) -> sign * Long.compare((Long) a[5], (Long) b[5]));
            }
        }
        for (Object[] row : result) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                for (int j = 0; j < COLUMNS.length; j++) {
                    if (COLUMNS[j].equals(columns[i])) {
                        values[i] = row[j];
                    }
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** MediaStore.Video.Thumbnails.getThumbnail, read through this provider's rows. */
    @Implements(MediaStore.Video.Thumbnails.class)
    public static class Thumbnails {
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver cr, long id, int kind, BitmapFactory.Options options) {
            Cursor cursor = cr.query(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                    new String[] {MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            cursor.close();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            // Both kinds come back square here, whereas MediaStore's MINI_KIND thumbnail is 512 by
            // 384.
            int size = kind == MediaStore.Video.Thumbnails.MICRO_KIND ? 96 : 512;
            return Bitmap.createScaledBitmap(frame, size, size, true);
        }
    }

    @Override
    public String getType(Uri uri) {
        return rowOf(uri) != null ? "video/mp4" : "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes throw in this stub, whereas MediaStore accepts inserts, deletes and updates.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
