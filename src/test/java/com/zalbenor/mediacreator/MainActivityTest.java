package com.zalbenor.mediacreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Parcel;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalbenor.mediacreator.activity.album.PhotoAlbumActivity;
import com.zalbenor.mediacreator.activity.album.entities.PhotoItem;
import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.device.MediaStoreProvider;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.widget.VideoClipLinearLayout;
import com.zalbenor.mediacreator.widget.VideoClipView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreProvider.Thumbnails.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MediaStoreProvider store;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The store is installed before the activity is built, so the activity's media queries see
        // the videos added below.
        store = MediaStoreProvider.install();
        for (int i = 0; i < 3; i++) {
            File file = File.createTempFile("clip" + i, ".mp4");
            int w = 32, h = 18;
            // Each file gets its own solid value (60, 120, 180), so frames from different clips
            // can be told apart.
            byte[] frame = FakeVideo.solidFrame(w, h, 60 + 60 * i, 128, 128);
            // Twenty identical frames at the 10 fps given below make each video 2 s long.
            byte[] frames = new byte[frame.length * 20];
            for (int f = 0; f < 20; f++) {
                System.arraycopy(frame, 0, frames, f * frame.length, frame.length);
            }
            // install returns the duration in microseconds (2000000 here); the store takes
            // milliseconds, hence the division by 1000.
            long durationUs = new FakeVideo(file.getPath(), w, h, 10).install(frames);
            // The last argument orders the album: the highest value is shown first, so i = 2 (id
            // 3) is cell 0 and i = 0 (id 1) is cell 2.
            store.addVideo(file.getPath(), durationUs / 1000, "Camera", 100 + i);
        }
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs what the activity posted during start-up, including showing the orientation dialog
        // that the tests read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsStripButtonsAndOrientationDialog() {
        VideoClipLinearLayout strip = activity.findViewById(R.id.editorSurfaceTopLayout);
        assertEquals(2, strip.getChildCount()); // clip container, then the "+" box
        assertEquals(0, ((LinearLayout) strip.getChildAt(0)).getChildCount());
        assertNotNull(activity.findViewById(R.id.adView));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView attribution = dialog.findViewById(R.id.attribution_message);
        assertTrue(attribution.getText().toString().contains("DejaVu"));

        chooseLandscape();
        assertNotNull(activity.findViewById(R.id.editorSurfaceTopLayout));
    }

    /** OK on the dialog with landscape chosen; the device turns and tells the activity. */
    private void chooseLandscape() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.orientationSelect)).check(R.id.dialog_landscape);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the requested orientation and does not turn, so the lines after
        // this apply the landscape configuration by hand.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog must be gone once the turn has been handled.
        assertFalse(dialog.isShowing());
    }

    /** Taps "+", picks the given cells of the first album in PhotoAlbumActivity and returns. */
    private LinearLayout addVideos(int... cells) throws Exception {
        VideoClipLinearLayout strip = activity.findViewById(R.id.editorSurfaceTopLayout);
        LinearLayout clips = (LinearLayout) strip.getChildAt(0);
        // The count before the pick lets the wait below check that exactly cells.length clips were
        // added.
        int before = clips.getChildCount();
        strip.getChildAt(1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 5 is the request code the activity uses for the album picker; the result below is routed
        // back with it.
        assertEquals(5, request.requestCode);
        assertEquals(PhotoAlbumActivity.class.getName(), request.intent.getComponent().getClassName());
        controller.pause().stop(); // the picker covers the main screen

        ActivityController<PhotoAlbumActivity> album = Robolectric.buildActivity(PhotoAlbumActivity.class, request.intent).setup();
        ListView albums = album.get().findViewById(R.id.albumList);
        // Clicking the first album row fills the photo grid that the loop below picks from.
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        GridView grid = album.get().findViewById(R.id.photoGrid);
        for (int cell : cells) {
            // Cells are clicked in the order given, and that order is the order the clips arrive
            // in the strip.
            grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        }
        album.get().findViewById(R.id.confirmButton).performClick();
        // Restart, result delivery and then resume mirror the real lifecycle when the picker
        // finishes.
        controller.restart();
        shadowOf(activity).receiveResult(request.intent, shadowOf(album.get()).getResultCode(), shadowOf(album.get()).getResultIntent());
        controller.resume();
        album.destroy();

        // Thumbnails and the player load off the main thread, so this also waits until the newest
        // clip is actually playing.
        waitUntil(() -> clips.getChildCount() == before + cells.length && activity.player.isPlaying());
        return clips;
    }

    /** Lets the loader and the player threads work, running what they post to the UI thread. */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s. A timeout does not fail here, so the caller's
        // own assertions report it.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs anything posted in the same step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedVideosBecomeClipsAndTheLastOnePlays() throws Exception {
        // The picks are made after the landscape turn, so the clips get the landscape crop checked
        // below.
        chooseLandscape();
        LinearLayout clips = addVideos(2, 0);
        assertEquals(2, clips.getChildCount());
        for (int i = 0; i < 2; i++) {
            VideoClipView clip = (VideoClipView) clips.getChildAt(i);
            ClipInfo info = clip.getVideoClipInfo();
            assertEquals(i == 0 ? 1 : 3, info.getFileId()); // the oldest (cell 2) was picked first
            assertNotNull(clip.getThumb());
            // 20 frames at 10 fps, in microseconds.
            assertEquals(2000000, info.getDuration());
            // 32x18 video; landscape editing crops it to 9:16
            assertEquals(32, info.getWidth());
            assertEquals(18, info.getHeight());
            assertEquals(10, info.getTrimStart());
            assertEquals(18, info.getTrimEnd());
        }
        // The last clip added becomes the selected one.
        assertTrue(clips.getChildAt(1).isSelected());
        assertTrue(activity.player.isLoaded());
        assertTrue(activity.player.isPlaying());
        assertEquals(View.VISIBLE, activity.getSurfaceLayout().getSurfaceView().getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void startedInLandscapeKeepsLandscapeWhenTheChoiceTurnsNothing() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.orientationSelect)).check(R.id.dialog_landscape);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        ClipInfo info = clip(addVideos(0), 0).getVideoClipInfo();
        assertEquals(10, info.getTrimStart()); // the landscape crop, as after a turn
    }

    @Test
    public void aTurnAfterAddingKeepsTheClipsAndTheSelectedOne() throws Exception {
        // No orientation is chosen here; the turn below comes only after the clips exist.
        LinearLayout clips = addVideos(0, 1);
        clip(clips, 0).performClick();
        ClipInfo first = clip(clips, 0).getVideoClipInfo(), second = clip(clips, 1).getVideoClipInfo();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        // The strip is looked up again because the views may be rebuilt on the configuration
        // change; the ClipInfo objects must be the same instances.
        clips = (LinearLayout) ((VideoClipLinearLayout) activity.findViewById(R.id.editorSurfaceTopLayout)).getChildAt(0);
        assertEquals(2, clips.getChildCount());
        assertSame(second, clip(clips, 1).getVideoClipInfo());
        // The clip tapped before the turn stays the activity's current clip.
        assertSame(first, activity.getClipInfo());
        assertTrue(clip(clips, 0).isSelected() && !clip(clips, 1).isSelected());
    }

    private VideoClipView clip(LinearLayout clips, int index) {
        return (VideoClipView) clips.getChildAt(index);
    }

    @Test
    public void aVideoWithoutThumbnailIsLeftOutWithTheLoadFailedMessage() throws Exception {
        // An empty temp file is registered as a video so that loading its thumbnail fails.
        File notAVideo = File.createTempFile("broken", ".mp4");
        int id = store.addVideo(notAVideo.getPath(), 1000, "Camera", 200);
        ArrayList<PhotoItem> picked = new ArrayList<>();
        picked.add(new PhotoItem(id, notAVideo.getPath(), 1000, 200));
        VideoClipLinearLayout strip = activity.findViewById(R.id.editorSurfaceTopLayout);
        strip.getChildAt(1).performClick();
        // The album screen is skipped: the result is delivered straight away with a one-item
        // "videos" list.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("videos", picked));
        // The failure is reported from the loader thread, so this waits for the toast to appear.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.text_load_failed), ShadowToast.getTextOfLatestToast());
        // The broken video adds no clip.
        assertEquals(0, ((LinearLayout) strip.getChildAt(0)).getChildCount());
    }

    @Test
    public void tapSelectsAndDropMovesTheDraggedClipToTheTargetSlot() throws Exception {
        LinearLayout clips = addVideos(0, 1, 2);
        VideoClipView first = clip(clips, 0), last = clip(clips, 2);

        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isSelected());
        assertFalse(last.isSelected());
        assertSame(first.getVideoClipInfo(), activity.getClipInfo());
        assertEquals(View.VISIBLE, activity.getSurfaceLayout().getSurfaceView().getVisibility());

        // The long click starts the drag and selects the clip being dragged.
        last.performLongClick();
        assertTrue(last.isSelected());
        // Dropping the last clip on the first moves it into slot 0 and pushes the first to slot 1.
        // The moved clip stays current.
        first.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(last).build());
        assertSame(last, clip(clips, 0));
        assertSame(first, clip(clips, 1));
        assertSame(last, ((VideoClipLinearLayout) activity.findViewById(R.id.editorSurfaceTopLayout)).getCurrentVideoClipView());
    }

    @Test
    public void touchOnThePreviewPausesAndResumesWhileSeekBarAndTimeFollow() throws Exception {
        addVideos(0);
        View preview = activity.getSurfaceLayout();
        SeekBar seekBar = activity.findViewById(R.id.videoSeekBar);
        TextView time = activity.findViewById(R.id.timeLabel);
        assertTrue(activity.player.isPlaying());
        // The seek bar runs in milliseconds: 2000 for the 2 s clip.
        assertEquals(2000, seekBar.getMax());
        waitUntil(() -> seekBar.getProgress() > 0);
        assertTrue(seekBar.getProgress() > 0);
        // The label reads as mm:ss.hh, and within this clip's first 2 s.
        assertTrue(time.getText().toString().matches("00:0[0-2]\\.\\d\\d"));

        // A touch on the preview toggles playback: this one pauses.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitUntil(() -> !activity.player.isPlaying());
        assertFalse(activity.player.isPlaying());
        int paused = seekBar.getProgress();
        // With playback paused, 200 ms must pass without the bar moving.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, seekBar.getProgress());

        // The same touch again resumes playback.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitUntil(() -> activity.player.isPlaying());
        assertTrue(activity.player.isPlaying());
    }

    private String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The plain AlertDialog message view, where the error text is shown.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void clipButtonsShowTheErrorWithNoClipSelected() {
        String error = activity.getString(R.string.common_nonClipSelectedErrorMessage);
        // Clears the started-activity queue so the assertNull below only sees starts from each
        // button.
        shadowOf(activity).clearNextStartedActivities();
        for (int id : new int[] {R.id.addClipBtn, R.id.removeClipBtn, R.id.editClipBtn, R.id.splitClipBtn,
                R.id.velocityClipBtn, R.id.clipSequenceBtn}) {
            // Resets the record of the latest dialog before each click, so the dialog read next
            // comes from that button and not from the one before.
            ShadowDialog.reset();
            activity.findViewById(id).performClick();
            assertEquals(error, latestDialogMessage());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void duplicateInsertsACopyAfterTheSelectedClip() throws Exception {
        LinearLayout clips = addVideos(0, 1);
        VideoClipView first = clip(clips, 0);
        first.performClick();
        activity.findViewById(R.id.addClipBtn).performClick();
        assertEquals(3, clips.getChildCount());
        VideoClipView copy = clip(clips, 1);
        // The copy has its own ClipInfo that points at the same file, and it shares the thumbnail
        // object.
        assertNotSame(first.getVideoClipInfo(), copy.getVideoClipInfo());
        assertEquals(first.getVideoClipInfo().getFilePath(), copy.getVideoClipInfo().getFilePath());
        assertSame(first.getThumb(), copy.getThumb());
        assertTrue(copy.isSelected());
    }

    @Test
    public void selectingAClipDeselectsTheCurrentOne() throws Exception {
        LinearLayout clips = addVideos(0, 1);
        ((VideoClipLinearLayout) activity.findViewById(R.id.editorSurfaceTopLayout)).selectClip(0);
        assertTrue(clip(clips, 0).isSelected());
        assertFalse(clip(clips, 1).isSelected());
    }

    @Test
    public void removeSelectsThePreviousClipThenHidesThePreview() throws Exception {
        LinearLayout clips = addVideos(0, 1);
        VideoClipView first = clip(clips, 0);
        // The clip just added is the selected one, so this removes the second clip.
        activity.findViewById(R.id.removeClipBtn).performClick(); // the second, just added
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clips.getChildCount());
        assertTrue(first.isSelected());
        assertSame(first.getVideoClipInfo(), activity.getClipInfo());
        assertEquals(View.VISIBLE, activity.getSurfaceLayout().getSurfaceView().getVisibility());

        // Removing the only clip leaves nothing selected and hides the preview surface.
        activity.findViewById(R.id.removeClipBtn).performClick();
        assertEquals(0, clips.getChildCount());
        assertNull(activity.getClipInfo());
        assertEquals(View.INVISIBLE, activity.getSurfaceLayout().getSurfaceView().getVisibility());
        activity.startPlayback(); // with no clip there is nothing to show
        assertFalse(activity.player.isLoaded());
    }

    /** The intent as the other side of a screen change gets it: its extras are copies. */
    private static Intent parcelled(Intent intent) {
        // The intent is written to a parcel and read back, so Serializable and Parcelable extras
        // come out as new objects, as they would between two screens.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the data just written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Taps an editor button, runs that screen on the clip it gets, and hands its result back. */
    private <T extends Activity> void edit(int button, int requestCode, Class<T> screen, java.util.function.Consumer<T> user) {
        activity.findViewById(button).performClick();
        // The editor covers the main screen, so the main activity is paused and stopped before the
        // editor starts.
        controller.pause().stop();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        // The editor works on a copy of the clip, so changes can only reach the main screen
        // through the result.
        ActivityController<T> editor = Robolectric.buildActivity(screen, parcelled(request.intent)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        user.accept(editor.get());
        // The result is taken before the editor is destroyed.
        Intent result = shadowOf(editor.get()).getResultIntent();
        editor.pause().stop().destroy();
        controller.restart();
        // The original request intent is used to match the pending request. The result is null
        // when the editor set none, and is otherwise copied like a real handover.
        shadowOf(activity).receiveResult(request.intent, shadowOf(editor.get()).getResultCode(), result == null ? null : parcelled(result));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropSpeedAndSplitScreensChangeTheSelectedClip() throws Exception {
        LinearLayout clips = addVideos(0, 1);
        VideoClipView first = clip(clips, 0);
        first.performClick();

        // 2 is the crop screen's request code. The corner is dragged up and left by 100, 60 to
        // shrink the frame, then applied.
        edit(R.id.editClipBtn, 2, VideoClipActivity.class, crop -> {
            android.view.ViewGroup overlay = crop.findViewById(R.id.overlay_layout);
            View corner = overlay.getChildAt(overlay.getChildCount() - 1); // bottom right
            corner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            corner.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, -100, -60, 0));
            corner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, -100, -60, 0));
            crop.findViewById(R.id.action_button).performClick();
        });
        ClipInfo c = first.getVideoClipInfo();
        assertTrue(c.getTrimStart() < 32 && c.getTrimEnd() < 18); // a smaller frame than the whole 32x18
        assertEquals(View.VISIBLE, activity.getSurfaceLayout().getSurfaceView().getVisibility());

        // A drag of 50 px along the speed bar, from 10 to 60, is expected to set 2x.
        edit(R.id.velocityClipBtn, 4, VideoVelocityActivity.class, speed -> {
            View speedBar = speed.findViewById(R.id.speedBar);
            speedBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
            speedBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 60, 5, 0));
            speed.findViewById(R.id.confirmButton).performClick();
        });
        assertEquals(2.0, first.getVideoClipInfo().getSpeed(), 0);

        edit(R.id.splitClipBtn, 3, VideoSplitActivity.class, split -> {
            split.stopPlayback(); // the opening still frame's end, late under load, resets the position
            split.playbackPosition = 1000000; // the strip scrolled to 1 s
            split.findViewById(R.id.apply_button).performClick();
            split.findViewById(R.id.confirmButton).performClick();
        });
        // Splitting the first clip at 1 s turns it into two parts, so the strip holds three clips.
        assertEquals(3, clips.getChildCount());
        assertEquals(0, clip(clips, 0).getVideoClipInfo().getStartUs());
        assertEquals(1000000, clip(clips, 1).getVideoClipInfo().getStartUs());
        // The second part keeps the 2x speed set before the split.
        assertEquals(2.0, clip(clips, 1).getVideoClipInfo().getSpeed(), 0);
        assertNotNull(clip(clips, 0).getThumb());
        assertNotNull(clip(clips, 1).getThumb());
    }

    /** A 4 s video, the album's newest (cell 0), whose frame at t s is grey 20 + 50 t. */
    private void addTimedVideo() throws Exception {
        File file = File.createTempFile("timed", ".mp4");
        // The length of one 32x18 frame, used to place each differently coloured frame in the
        // buffer.
        int size = FakeVideo.frameSize(32, 18);
        // 40 frames at 10 fps make 4 s. Frame f is grey 20 + 5 f, so it rises 50 per second.
        byte[] frames = new byte[size * 40];
        for (int f = 0; f < 40; f++) {
            System.arraycopy(FakeVideo.solidFrame(32, 18, 20 + 5 * f, 128, 128), 0, frames, f * size, size);
        }
        // The value 200 is above 100..102, which puts this video in cell 0 of the album.
        store.addVideo(file.getPath(), new FakeVideo(file.getPath(), 32, 18, 10).install(frames) / 1000, "Camera", 200);
    }

    /** The surface the system hands the preview; the grey of each frame drawn is read off it. */
    private ClipEditorsTest.CanvasHolder attachSurface() {
        SurfaceView view = activity.getSurfaceLayout().getSurfaceView();
        ClipEditorsTest.CanvasHolder holder = new ClipEditorsTest.CanvasHolder(view);
        // Each callback that the preview registered is told about the test's holder, so the player
        // starts drawing into it.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
        return holder;
    }

    private static int grey(ClipEditorsTest.CanvasHolder holder, int post) {
        synchronized (holder) {
            // The list is filled from the drawing thread, hence the lock on the holder. The low 8
            // bits of a recorded centre value are its grey level.
            return holder.centres.get(post) & 0xff;
        }
    }

    @Test
    public void aLaterBatchPlaysItsLastClip() throws Exception {
        addVideos(0);
        addTimedVideo();
        // The second batch picks the 4 s timed video, now cell 0.
        addVideos(0);
        SeekBar seekBar = activity.findViewById(R.id.videoSeekBar);
        // The bar spans only the newly picked 4 s clip, not the 6 s of both clips together.
        assertEquals(4000, seekBar.getMax());
        waitUntil(() -> seekBar.getProgress() > 2000);
        assertTrue(seekBar.getProgress() > 2000); // past the end of the 2 s clip before
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSplitPartThatStartsAt2sPlaysFromThere() throws Exception {
        addTimedVideo();
        addVideos(0);
        edit(R.id.splitClipBtn, 3, VideoSplitActivity.class, split -> {
            // Splits at 2 s, without waiting for the split screen's own playback.
            split.playbackPosition = 2000000;
            split.findViewById(R.id.apply_button).performClick();
            split.findViewById(R.id.confirmButton).performClick();
        });
        assertEquals(2000000, activity.getClipInfo().getStartUs()); // the part from 2 s, selected, starts
        ClipEditorsTest.CanvasHolder holder = attachSurface();
        waitUntil(() -> holder.posts() >= 3);
        assertTrue(holder.posts() >= 3);
        // The first frame drawn is frame 20 (2 s at 10 fps) or later, so its grey is at least 120.
        assertTrue(grey(holder, 0) >= 20 + 5 * 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDragShowsTheFrameThereHoldsTheBarAndATapPlaysOn() throws Exception {
        addTimedVideo();
        addVideos(0);
        View preview = activity.getSurfaceLayout();
        SeekBar seekBar = activity.findViewById(R.id.videoSeekBar);
        TextView time = activity.findViewById(R.id.timeLabel);
        ClipEditorsTest.CanvasHolder holder = attachSurface();
        // Two frames drawn show that playback is running before the seek.
        waitUntil(() -> holder.posts() >= 2); // playing

        // 75 % across the bar's track, leaving out its padding, which is about 3000 ms of 4000.
        float x = seekBar.getPaddingLeft() + 0.75f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        // Frames come every 100 ms, so the frame at or after the position is ceil(at / 100). For
        // example, at = 3000 gives frame 30 and grey 170, and at = 3001 gives frame 31 and grey
        // 175.
        int at = seekBar.getProgress(), seek = 20 + 5 * ((at + 99) / 100); // about 3000 ms; the first frame at or after it
        // After the seek, the last frame drawn must be that frame, and the bar must hold its
        // position rather than move on.
        waitUntil(() -> grey(holder, holder.posts() - 1) == seek && seekBar.getProgress() == at);
        waitUntil(() -> time.getText().toString().equals(activity.formatTime(at / 1000.)));
        int n = holder.posts();
        assertEquals(seek, grey(holder, n - 1));
        assertEquals(at, seekBar.getProgress());
        assertEquals(activity.formatTime(at / 1000.), time.getText().toString());
        // A drag on the bar leaves playback paused.
        assertFalse(activity.player.isPlaying());

        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitUntil(() -> holder.posts() >= n + 2);
        // After the tap, later frames are drawn with a higher grey than the frame sought.
        assertTrue(holder.posts() >= n + 2 && grey(holder, n + 1) > seek);
        assertTrue(seekBar.getProgress() > at);
    }

    @Test
    public void sequenceButtonHandsAllClipsOnInStripOrder() throws Exception {
        LinearLayout clips = addVideos(0, 1, 2);
        // Dropping clip 2 on clip 0 reorders the strip to 2, 0, 1. The loop below re-reads it by
        // index.
        clip(clips, 0).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(clip(clips, 2)).build());
        activity.findViewById(R.id.clipSequenceBtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        assertEquals(VideoMainActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request intent is read without parcelling, so the loop can compare ClipInfo objects
        // by identity in the new strip order.
        ClipSequenceInfo sequence = (ClipSequenceInfo) request.intent.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");
        assertEquals(3, sequence.getClipCount());
        for (int i = 0; i < 3; i++) {
            assertSame(clip(clips, i).getVideoClipInfo(), sequence.getClip(i));
        }
    }
}



