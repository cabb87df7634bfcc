/*
 * Drives PhotoAlbumActivity under Robolectric against three videos registered in setUp: two in a
 * "Camera" bucket and one in "Movies", each with a solid 32x32 frame whose red channel tells the
 * videos apart. The first two tests walk the album list, the photo grid and the confirm or back
 * actions, then read the result the activity set. The third test uses PhotoGridAdapter on its own,
 * reusing a cell while thumbnails load.
 */
package com.zalbenor.mediacreator.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.activity.album.adapter.PhotoGridAdapter;
import com.zalbenor.mediacreator.activity.album.entities.PhotoItem;
import com.zalbenor.mediacreator.device.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreProvider.Thumbnails.class)
public class PhotoAlbumActivityTest {
    /**
     * Ids the store returned for the three videos, in setUp order; the tests compare picked items
     * and adapter items against them.
     */
    private int[] ids = new int[3];

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider store = MediaStoreProvider.install();
        String[] buckets = {"Camera", "Movies", "Camera"};
        for (int i = 0; i < 3; i++) {
            File file = File.createTempFile("video" + i, ".mp4");
            Bitmap frame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            // Red is 0, 80 and 160 for videos 0, 1 and 2, so a drawn thumbnail's red names its
            // video; the third test expects 80, video 1.
            frame.eraseColor(Color.rgb(80 * i, 0, 0));
            // The frame is registered at time 0 for the file's path, so the retriever has an image
            // to give for each video.
            ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, frame);
            // The second argument comes back as the item's duration: the first test expects 2000
            // for video 0.
            ids[i] = store.addVideo(file.getPath(), 2000 + i, buckets[i], 100 + i);
        }
    }

    /**
     * performItemClick needs the clicked row's view, so the helper builds it from the adapter and
     * passes the position as the id as well.
     */
    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, position);
    }

    @Test
    public void picksVideosOfAnAlbumInPickOrder() {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be looked up at once.
        ActivityController<PhotoAlbumActivity> controller = Robolectric.buildActivity(PhotoAlbumActivity.class).setup();
        PhotoAlbumActivity activity = controller.get();
        ListView albums = activity.findViewById(R.id.albumList);
        assertEquals(2, albums.getAdapter().getCount());
        // newest first: the third video's folder "Camera" comes first, with two videos
        android.view.View row = albums.getAdapter().getView(0, null, albums);
        assertEquals("Camera ( 2 )", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.alumb_list_id)).getDrawable()).getBitmap());

        click(albums, 0);
        GridView grid = activity.findViewById(R.id.photoGrid);
        // Only the two Camera videos are in the grid.
        assertEquals(2, grid.getAdapter().getCount());
        // picks the older video (cell 1) first, then the newer one
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        activity.findViewById(R.id.confirmButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<PhotoItem> videos = (ArrayList<PhotoItem>) result.getSerializableExtra("videos");
        assertEquals(2, videos.size());
        // ids[0] comes first because it was picked first, from cell 1, then ids[2]; the Movies
        // video ids[1] is absent.
        assertEquals(ids[0], videos.get(0).getPhotoId());
        assertEquals(ids[2], videos.get(1).getPhotoId());
        assertEquals(2000, videos.get(0).getDuration());
        controller.destroy();
    }

    @Test
    public void backFromGridReturnsToAlbumsThenClosesWithNoResult() {
        ActivityController<PhotoAlbumActivity> controller = Robolectric.buildActivity(PhotoAlbumActivity.class).setup();
        PhotoAlbumActivity activity = controller.get();
        ListView albums = activity.findViewById(R.id.albumList);
        // Album 1 is Movies, holding the single video ids[1].
        click(albums, 1);
        GridView grid = activity.findViewById(R.id.photoGrid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        // The first back leaves the grid and shows the album list again; the second finishes the
        // activity with RESULT_CANCELED and no intent, so the pick made in the grid is dropped.
        activity.onBackPressed();
        assertEquals(android.view.View.VISIBLE, albums.getVisibility());
        activity.onBackPressed();
        assertEquals(true, activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        controller.destroy();
    }

    /** A cell the grid reuses for a video already loaded while the video it showed still loads. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReusedCellKeepsTheThumbnailOfTheVideoItNowShows() throws Exception {
        // A plain Activity hosts the cell; NATIVE graphics mode makes the draw below produce real
        // pixels.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<PhotoItem> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Items for videos 0 and 1, whose frames have red 0 and 80.
            items.add(new PhotoItem(ids[i], "", 2000, 100));
        }
        PhotoGridAdapter adapter = new PhotoGridAdapter(activity, null, items);
        adapter.getView(1, null, null); // queued first
        View cell = adapter.getView(0, null, null);
        activity.setContentView(cell);
        // Polls up to 200 times 10 ms, about 2 s, until video 0's thumbnail is set on its item.
        for (int i = 0; i < 200 && items.get(0).getThumbnail() == null; i++) {
            Thread.sleep(10);
        }
        // Rebinds the same cell to video 1; the check below expects video 1's red, 80, and not
        // video 0's, 0.
        adapter.getView(1, cell, null);
        Thread.sleep(100);
        // Robolectric runs main-looper tasks only when idled, so any queued update to the cell
        // happens here, before the draw.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap drawn = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // Layout gives the cell its 96 px size before draw; the sampled point (20, 48) lies inside
        // it.
        cell.layout(0, 0, 96, 96);
        cell.draw(new Canvas(drawn));
        assertEquals(80, Color.red(drawn.getPixel(20, 48)));
        adapter.release();
    }
}
