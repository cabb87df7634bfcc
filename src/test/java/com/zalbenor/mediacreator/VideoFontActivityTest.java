/*
 * Robolectric tests for VideoFontActivity over a 6 s uniform grey video that FakeVideo installs. A
 * shadow replaces SurfaceView's holder with a CanvasHolder that draws into a bitmap. Each post
 * records the playback position and whether red text appears, so the tests can check what playback
 * actually drew. start builds the screen, links it to that holder and waits until the player is
 * prepared and knows its picture rectangle. Only then can texts be placed. The tests drive the
 * screen with touch helpers, reflection on the overlay and timing editors' private views, and the
 * sample buttons. They cover play and seek, adding, editing, timing, colour, removal, confirm and
 * close, and launching from ImageLayout. The player runs on its own threads, so waitFor polls
 * conditions while running the main looper, and tearDown stops playback.
 */
package com.zalbenor.mediacreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.ui.colorpicker.ColorPickerDialog;
import com.zalbenor.mediacreator.widget.FontButton;
import com.zalbenor.mediacreator.widget.ImageLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The text overlay screen over a 6 s video from the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp", shadows = VideoFontActivityTest.ShadowCanvasSurfaceView.class)
public class VideoFontActivityTest {
    static final String SEQUENCE = "com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE";
    static final String PATH = "/sdcard/font.mp4";
    /**
     * The screen of the current test, kept so tearDown can stop its playback; start overwrites it.
     */
    private VideoFontActivity screen;
    /**
     * The recording holder of the current screen's surface, taken from the shadow during start.
     */
    private CanvasHolder holder;

    @After
    public void tearDown() {
        if (screen != null) {
            // Playback runs on other threads, which would outlive the test if not stopped.
            screen.stopPlayback();
        }
    }

    static long install() {
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        // 60 frames at 10 fps make the 6 s video, all frames the same grey, so any red seen on the
        // surface comes from text.
        for (int i = 0; i < 60; i++) {
            video.write(FakeVideo.solidFrame(64, 36, 120, 128, 128), 0, FakeVideo.frameSize(64, 36));
        }
        return new FakeVideo(PATH, 64, 36, 10).install(video.toByteArray());
    }

    static ClipSequenceInfo sequence(FontInfo... fonts) {
        long duration = install();
        ClipSequenceInfo seq = new ClipSequenceInfo();
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(PATH);
        clip.setDuration(duration);
        clip.setTimelineDuration(duration);
        clip.setWidth(64);
        clip.setHeight(36);
        seq.addClip(clip);
        for (FontInfo f : fonts) {
            seq.getFonts().add(f);
        }
        return seq;
    }

    /** A red text placed as the editor stores it, shown from appear to disappear (µs). */
    static FontInfo text(String content, long appearUs, long disappearUs) {
        FontInfo f = new FontInfo();
        f.setContent(content);
        f.setStartTime(appearUs);
        f.setEndTime(disappearUs);
        f.setLabel("fonts/hanzhenguangbiao.ttf");
        f.setStyle(FontInfo.FontStyle.FILL);
        f.setColor(Color.RED);
        f.setScale(0.1f);
        f.setPositionX(0.1f);
        f.setPositionY(0.3f);
        return f;
    }

    VideoFontActivity start(Intent intent) throws InterruptedException {
        screen = Robolectric.buildActivity(VideoFontActivity.class, intent).setup().get();
        // The shadow records the holder it creates the first time getHolder is called, so right
        // after setup it is this screen's holder. Linking the screen lets each post record the
        // position.
        holder = ShadowCanvasSurfaceView.last;
        holder.screen = screen;
        idle();
        // a text is placed on the picture, once the player has put it on the surface
        waitFor(() -> screen.player.isPrepared() && !screen.player.videoRect.isEmpty());
        return screen;
    }

    VideoFontActivity start(ClipSequenceInfo seq) throws InterruptedException {
        return start(new Intent().putExtra("com.zalbenor.mediacreator.ORIENTATION", 1).putExtra(SEQUENCE, seq));
    }

    static Object field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms and idles the main looper between checks, so callbacks posted by the
     * player's threads run. The test fails after 15 s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** Down at (x, y) on the view, a move by (dx, dy), up. */
    static void drag(View view, float x, float y, float dx, float dy) {
        // All three events share the down time t, with the move and the up 10 ms and 20 ms later,
        // so the view sees one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Taps at (10, 10), a point inside any view used here.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Sample button: file i (0..3), FILL or STROKE. */
    static FontButton sample(VideoFontActivity a, int file, boolean stroke) {
        ViewGroup buttons = a.findViewById(R.id.font_bottom_buttons_layout);
        // The buttons come in pairs per font file, FILL first and then STROKE; for example, file 1
        // with FILL is child 2.
        return (FontButton) buttons.getChildAt(file * 2 + (stroke ? 1 : 0));
    }

    static VideoFontActivity.FontItemView row(VideoFontActivity a, int i) {
        return (VideoFontActivity.FontItemView) a.fontListLayout.getChildAt(i);
    }

    /** Stops the player and drags the timeline to ms. */
    static void playhead(VideoFontActivity a, int ms) {
        // Playback moves the timeline, so the player is stopped first. The progress is then set
        // and reported as a user change (fromUser true), as a drag would report it.
        a.stopPlayback();
        a.progressBar.setProgress(ms);
        a.onProgressChanged(null, ms, true);
    }

    /**
     * The surface as a canvas on a bitmap the size of the view; each post records the position and
     * whether red text shows in the middle half of its height, which the letterboxed video covers.
     */
    static class CanvasHolder implements CanvasSurfaceHolder {
        final View view;
        Bitmap bitmap;
        /** Timeline position (ms) and whether red text showed, for each frame posted. */
        final List<long[]> frames = new ArrayList<>();
        VideoFontActivity screen;

        CanvasHolder(View view) {
            this.view = view;
        }

        @Override public synchronized Canvas lockCanvas() {
            if (bitmap == null) {
                // Made on the first lock, when the view has been laid out; when getHolder builds
                // the holder the view may not have a size yet.
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(bitmap);
        }
        @Override public synchronized void unlockCanvasAndPost(Canvas canvas) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * (h / 2)];
            // Reads only the rows from a quarter to three quarters of the height into pixels, row
            // stride w.
            bitmap.getPixels(pixels, 0, w, 0, h / 4, w, h / 2);
            int red = 0;
            for (int c : pixels) {
                // A pixel with red above 200 and green below 60 counts as red text; the grey video
                // never matches.
                red |= Color.red(c) > 200 && Color.green(c) < 60 ? 1 : 0;
            }
            // The position is stored in ms (−1 before a screen is linked), and the red flag is 0
            // or 1.
            frames.add(new long[] {screen == null ? -1 : screen.position / 1000, red});
        }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, view.getWidth(), view.getHeight()); }
    }

    /** A SurfaceView whose holder draws into a bitmap (Robolectric's draws nothing). */
    @Implements(SurfaceView.class)
    public static class ShadowCanvasSurfaceView extends ShadowSurfaceView {
        /**
         * Static, so it survives into the test that just built an activity. Each new SurfaceView's
         * first getHolder call replaces it.
         */
        static CanvasHolder last;
        @RealObject SurfaceView view;
        CanvasHolder holder;

        @Implementation
        protected SurfaceHolder getHolder() {
            if (holder == null) {
                // One holder per view, made on the first call, so every later call on that view
                // returns the same recording bitmap.
                holder = last = new CanvasHolder(view);
            }
            return holder;
        }
    }

    @Test
    public void opensPlaysTogglesSeeksAndListsTheTexts() throws Exception {
        VideoFontActivity a = start(sequence(text("hello", 1_000_000L, 3_000_000L)));
        // The playback must have advanced the timeline and still be playing before taps are
        // tested.
        waitFor(() -> a.progressBar.getProgress() > 0 && a.player.isPlaying());

        // A row per text: name, appear and disappear times.
        assertEquals(1, a.fontListLayout.getChildCount());
        assertEquals("hello", row(a, 0).nameText.getText().toString());
        // Tap pauses, tap resumes.
        tap(a.surfaceView);
        waitFor(() -> a.player.isPaused());
        tap(a.surfaceView);
        waitFor(() -> a.player.isPlaying());

        // Paused, the timeline seeks: the label follows.
        tap(a.surfaceView);
        waitFor(() -> a.player.isPaused());
        a.progressBar.setProgress(2500);
        a.onProgressChanged(null, 2500, true);
        // The label shows minutes, seconds and hundredths, so 2500 ms reads "00:02.50".
        assertEquals("00:02.50", a.timeText.getText().toString());

        // The strip shades the text's span (1 s to 3 s) around the playhead.
        waitFor(() -> ReflectionHelpers.getField(a.progressBar, "thumbnails") != null);
        Bitmap bar = Bitmap.createBitmap(a.progressBar.getWidth(), a.progressBar.getHeight(), Bitmap.Config.ARGB_8888);
        a.progressBar.draw(new Canvas(bar));
        int middle = a.progressBar.getWidth() / 2, y = a.progressBar.getHeight() / 2;
        // Pixels per second on the strip: the background width spans getMax() ms, so the width
        // times 1000 / max is 1 s in pixels.
        int px = a.progressBar.getBackgroundWidth() * 1000 / a.progressBar.getMax();
        // With the playhead at 2.5 s in the middle, one second to the left is 1.5 s, inside the 1
        // s to 3 s span. One second to the right is 3.5 s, outside it. The shaded side must be
        // clearly less green.
        int inside = bar.getPixel(middle - px, y), outside = bar.getPixel(middle + px, y);
        assertTrue(Color.green(inside) + 30 < Color.green(outside));

        // A tap plays on from there, once the seek has ended (stopping the timeline).
        waitFor(() -> a.player.isIdle());
        tap(a.surfaceView);
        waitFor(() -> a.position != 2_500_000L);
        assertTrue(a.position > 2_500_000L);
    }

    @Test
    public void addsATextAtThePlayheadForFourSeconds() throws Exception {
        VideoFontActivity a = start(sequence());
        playhead(a, 1000);
        // A sample press at the 1 s playhead adds a text from there lasting 4 s, opens the overlay
        // editor and the end handle, and lists a row for it.
        sample(a, 1, false).performClick();

        FontInfo font = a.clipSequence.getCurrentFont();
        assertNotNull(font);
        assertTrue(a.clipSequence.getFonts().contains(font));
        assertEquals(1_000_000L, font.getStartTime());
        assertEquals(5_000_000L, font.getEndTime());
        assertEquals(View.VISIBLE, ((EditText) field(a.textOverlayEditor, "editText")).getVisibility());
        assertEquals(View.VISIBLE, ((View) field(a.timingEditor, "endHandle")).getVisibility());
        assertEquals(1, a.fontListLayout.getChildCount());
        assertSame(font, row(a, 0).getFontInfo());
        // The row of the text being edited has a grey background.
        assertEquals(Color.GRAY, ((ColorDrawable) row(a, 0).getBackground()).getColor());
    }

    @Test
    public void editsTypesMovesRotatesRetimesRefontsSavesAndDiscards() throws Exception {
        VideoFontActivity a = start(sequence());
        playhead(a, 3000);
        sample(a, 0, false).performClick();
        FontInfo font = a.clipSequence.getCurrentFont();
        // At the 3 s playhead, 3 s + 4 s would be 7 s, so the end is held at the clip's 6 s
        // length.
        assertEquals(6_000_000L, font.getEndTime());
        EditText edit = ((EditText) field(a.textOverlayEditor, "editText"));

        edit.setText("MMMM");
        assertEquals("MMMM", ((android.widget.TextView) field(a.textOverlayEditor, "textView")).getText().toString());
        float x = edit.getX();
        // Dragging the bottom-left handle moves the text box by the drag: 20 px right.
        drag(((View) field(a.textOverlayEditor, "bottomLeftButton")), 5, 5, 20, 10);
        assertEquals(x + 20, edit.getX(), 0.5f);
        float size = edit.getTextSize();
        // Dragging the bottom-right handle downward both rotates the text and changes its size.
        drag(((View) field(a.textOverlayEditor, "bottomRightButton")), 5, 5, 0, 40);
        float rotation = edit.getRotation();
        assertNotEquals(0f, rotation, 0.1f);
        assertNotEquals(size, edit.getTextSize(), 0.5f);

        // The end handle dragged left: the player pauses and the text ends earlier.
        a.togglePlayPause();
        View end = (View) field(a.timingEditor, "endHandle");
        // The strip spans getMax() ms over its background width (see the next test), so a sixth of
        // the width is a sixth of the timeline. The check allows for that and for the pause.
        drag(end, 48, 48, -a.progressBar.getBackgroundWidth() / 6f, 0);
        waitFor(() -> a.player.isPaused());
        long disappear = font.getEndTime();
        assertTrue(disappear > 3_000_000L && disappear < 5_500_000L);

        // Another sample while editing changes the font and style only.
        sample(a, 2, true).performClick();
        assertSame(font, a.clipSequence.getCurrentFont());
        ((View) field(a.textOverlayEditor, "topRightButton")).performClick();

        assertNull(a.clipSequence.getCurrentFont());
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals("MMMM", font.getContent());
        assertEquals("fonts/huakang-shaonv.ttf", font.getLabel());
        assertEquals(FontInfo.FontStyle.STROKE, font.getStyle());
        // After saving, the rotation is read back through getStrokeSize.
        assertEquals(rotation, font.getStrokeSize(), 0.01f);
        assertEquals(3_000_000L, font.getStartTime());
        assertEquals(disappear, font.getEndTime());
        assertEquals("MMMM", row(a, 0).nameText.getText().toString());

        // Played from the start, the frames show it inside its time range only.
        font.setColor(Color.RED);
        font.setStyle(FontInfo.FontStyle.FILL);
        playhead(a, 2000);
        holder.frames.clear();
        tap(a.surfaceView);
        // Waits until 400 ms past the text's end, so that frames after it exist.
        waitFor(() -> a.position > disappear + 400_000L);
        a.stopPlayback();
        int before = 0, inside = 0, after = 0;
        synchronized (holder) {
            for (long[] f : holder.frames) {
                // Each frame that shows what is expected adds 1 and each that does not adds 100. A
                // total between 1 and 99 therefore means at least one frame was seen and none was
                // wrong. Margins of 200 ms around 3 s and around the end leave the edges
                // unchecked.
                if (f[0] < 2800) before += f[1] == 0 ? 1 : 100;
                if (f[0] > 3200 && f[0] < disappear / 1000 - 200) inside += f[1] == 1 ? 1 : 100;
                if (f[0] > disappear / 1000 + 200) after += f[1] == 0 ? 1 : 100;
            }
        }
        assertTrue(before + " " + inside + " " + after, before > 0 && before < 100 && inside > 0 && inside < 100 && after > 0 && after < 100);

        // A text added then discarded is gone from the sequence and the list.
        sample(a, 3, false).performClick();
        FontInfo dropped = a.clipSequence.getCurrentFont();
        ((View) field(a.textOverlayEditor, "topLeftButton")).performClick();
        assertFalse(a.clipSequence.getFonts().contains(dropped));
        assertEquals(1, a.clipSequence.getFonts().size());
        assertEquals(1, a.fontListLayout.getChildCount());
    }

    @Test
    public void anEndHandleDraggedToATimeOnTheStripSetsThatTime() throws Exception {
        VideoFontActivity a = start(sequence());
        playhead(a, 1000);
        sample(a, 0, false).performClick();
        idle();
        // from 5 s to 3 s at the strip's scale
        drag((View) field(a.timingEditor, "endHandle"), 48, 48, -2000f * a.progressBar.getBackgroundWidth() / a.progressBar.getMax(), 0);
        assertEquals(3_000_000L, a.clipSequence.getCurrentFont().getEndTime(), 60_000L);
    }

    /** The bounds of the default blue text's pixels on the surface. */
    static Rect blueText(Bitmap b) {
        // Starts inverted (left at the width, right at 0), so blue pixels pull the edges in. With
        // no blue pixel it stays empty, which the wait below relies on.
        Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // The default text colour is the only thing here whose blue exceeds its red by
                // more than 100.
                if (Color.blue(b.getPixel(x, y)) - Color.red(b.getPixel(x, y)) > 100) {
                    r.union(x, y);
                }
            }
        }
        return r;
    }

    @Test
    public void aTextPlacedOnThePictureShowsAtTheSamePlaceOfTheMainScreensPicture() throws Exception {
        VideoFontActivity a = start(sequence());
        playhead(a, 1000);
        sample(a, 0, false).performClick();
        EditText edit = (EditText) field(a.textOverlayEditor, "editText");
        edit.setText("MMMM");
        // Moves the text up and to the left on the picture before its place is measured.
        drag((View) field(a.textOverlayEditor, "bottomLeftButton"), 5, 5, -60, -40);
        Rect picture = new Rect(a.player.videoRect);
        // edited, the EditText and the TextView under it (between the corner handles) show the
        // text once, on the rows the frames draw it
        Bitmap layers = Bitmap.createBitmap(a.textMoveLayout.getWidth(), a.textMoveLayout.getHeight(), Bitmap.Config.ARGB_8888);
        idle();
        a.textMoveLayout.draw(new Canvas(layers));
        // Looks only between the text box's edges, 16 px in from each side, so the glyphs are
        // measured and the corner handles are left out.
        Rect glyphs = blueText(Bitmap.createBitmap(layers, (int) edit.getX() + 16, 0, edit.getWidth() - 32, layers.getHeight()));
        // The text's centre as a fraction of the picture. Both coordinates are divided by the
        // picture's width, and the main screen's result is measured the same way below.
        float x = (edit.getX() + edit.getWidth() / 2f - picture.left) / picture.width();
        float y = (edit.getY() + edit.getHeight() / 2f - picture.top) / picture.width();
        a.findViewById(R.id.videofont_confirmButton).performClick();
        a.stopPlayback();

        Intent intent = new Intent().putExtra("com.zalbenor.mediacreator.ORIENTATION", 1)
                .putExtra(SEQUENCE, shadowOf(a).getResultIntent().getSerializableExtra(SEQUENCE));
        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class, intent).setup().get();
        CanvasHolder frames = ShadowCanvasSurfaceView.last;
        try {
            // Waits under the holder's lock until the main screen has drawn a frame with blue
            // text.
            waitFor(() -> { synchronized (frames) { return frames.bitmap != null && !blueText(frames.bitmap).isEmpty(); } });
        } finally {
            main.stopPlayback();
        }
        Rect text = blueText(frames.bitmap), shown = main.player.videoRect;
        assertTrue(text + " in " + shown, shown.contains(text));
        assertEquals(x, (text.exactCenterX() - shown.left) / shown.width(), 0.03f);
        assertEquals(y, (text.exactCenterY() - shown.top) / shown.width(), 0.03f);
        // The text's rows relative to the top of the picture must match exactly between the
        // editor's layers and the main screen's frame.
        assertEquals((text.top - shown.top) + " to " + (text.bottom - shown.top), (glyphs.top - picture.top) + " to " + (glyphs.bottom - picture.top));
    }

    @Test
    public void pickingARowSeeksLoadsRecoloursAndRemoves() throws Exception {
        FontInfo first = text("first", 1_000_000L, 2_000_000L);
        FontInfo second = text("second", 4_000_000L, 5_000_000L);
        second.setStyle(FontInfo.FontStyle.STROKE_FILL);
        VideoFontActivity a = start(sequence(first, second));
        first = a.clipSequence.getFonts().get(0);
        second = a.clipSequence.getFonts().get(1);

        row(a, 1).performClick();
        idle();
        // Clicking a row seeks to that text's 4 s start, both in position (µs) and on the strip
        // (ms), and loads it into the editor.
        assertEquals(4_000_000L, a.position);
        assertEquals(4000, a.progressBar.getProgress());
        assertSame(second, a.clipSequence.getCurrentFont());
        assertEquals("second", ((EditText) field(a.textOverlayEditor, "editText")).getText().toString());
        EditText edit = (EditText) field(a.textOverlayEditor, "editText");
        assertEquals(View.VISIBLE, edit.getVisibility());
        // the corner handles sit on the text on the picture, below the letterbox's top
        View corner = (View) field(a.textOverlayEditor, "topLeftButton");
        // The top-left handle sits at the same offset from the text box across and down, so it
        // follows the text rather than the letterbox edge.
        assertEquals(edit.getX() - corner.getX(), edit.getY() - corner.getY(), 1f);

        // The name opens the colour picker; the picked colour goes to the text and the editor.
        row(a, 1).nameText.performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        View palette = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP at this point of the palette picks a colour other than red; the text
        // and the editor's EditText both take it.
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                palette.getWidth() * 9 / 24f, palette.getHeight() * 5 / 12f, 0));
        idle();
        int picked = second.getColor();
        assertNotEquals(Color.RED, picked);
        assertEquals(picked, ((EditText) field(a.textOverlayEditor, "editText")).getCurrentTextColor());
        // saved, it keeps its style
        ((View) field(a.textOverlayEditor, "topRightButton")).performClick();
        assertEquals(FontInfo.FontStyle.STROKE_FILL, second.getStyle());

        // The remove button of the other row deletes that text.
        ((ViewGroup) row(a, 0)).getChildAt(3).performClick();
        assertFalse(a.clipSequence.getFonts().contains(first));
        assertEquals(1, a.fontListLayout.getChildCount());
        assertSame(second, row(a, 0).getFontInfo());
    }

    @Test
    public void confirmReturnsTheTextsAndCloseReturnsNothing() throws Exception {
        VideoFontActivity a = start(sequence(text("kept", 0L, 1_000_000L)));
        playhead(a, 2000);
        sample(a, 0, false).performClick();
        ((EditText) field(a.textOverlayEditor, "editText")).setText("new");
        a.findViewById(R.id.videofont_confirmButton).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ClipSequenceInfo result = (ClipSequenceInfo) shadowOf(a).getResultIntent().getSerializableExtra(SEQUENCE);
        assertEquals(2, result.getFonts().size());
        // The text added during the session comes first in the returned list, before the loaded
        // one.
        assertEquals("new", result.getFonts().get(0).getContent());
        assertEquals("kept", result.getFonts().get(1).getContent());
        // start replaces screen, so tearDown would stop only the second screen; this one is
        // stopped here.
        screen.stopPlayback();

        VideoFontActivity b = start(sequence());
        sample(b, 0, false).performClick();
        // actionButton closes without a result intent and without keeping the text a sample added.
        b.findViewById(R.id.actionButton).performClick();
        assertTrue(b.isFinishing());
        assertNull(shadowOf(b).getResultIntent());
        assertEquals(0, b.clipSequence.getFonts().size());
    }

    @Test
    public void anImageLayoutOpensTheEffectAndTextScreensWithItsVideo() throws Exception {
        long duration = install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLayout image = new ImageLayout(host);
        host.setContentView(image);
        // Sets the layout's private video path and duration directly, as if it had been given a
        // video.
        ReflectionHelpers.setField(image, "videoPath", PATH);
        ReflectionHelpers.setField(image, "videoDuration", duration);

        // A click opens VideoEffectActivity with a sequence of that one clip.
        image.performClick();
        Intent effect = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoEffectActivity.class.getName(), effect.getComponent().getClassName());
        assertEquals(PATH, ((ClipSequenceInfo) effect.getSerializableExtra(SEQUENCE)).getClip(0).getFilePath());

        // A long click opens VideoFontActivity, whose sequence holds the clip with its full
        // duration.
        image.performLongClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoFontActivity.class.getName(), intent.getComponent().getClassName());
        VideoFontActivity a = start(intent);
        assertEquals(PATH, a.clipSequence.getClip(0).getFilePath());
        assertEquals(duration, a.clipSequence.getTotalDuration());
        waitFor(() -> a.progressBar.getProgress() > 0);
    }
}
