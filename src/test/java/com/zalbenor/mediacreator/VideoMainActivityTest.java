/*
 * Drives VideoMainActivity under Robolectric on clips written through FakeVideo, and checks what
 * its player shows and plays by sampling real output. Screen takes over SurfaceView so each posted
 * frame leaves its centre colour in a shared list, and an AudioTrack listener records the loudest
 * sample of every write. Both lists are static, cleared before each test and read under their own
 * locks because the player's threads fill them. Tests start the activity with start(), then poll
 * with waitFor(), which sleeps in real time and idles the main looper so posted UI work runs;
 * launches to other screens are checked through sent().
 */
package com.zalbenor.mediacreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.device.MediaStoreProvider;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;
import com.zalbenor.mediacreator.widget.VideoClipTransferLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The sequence editor started as MainSequenceClickListener starts it, on two clips made by the
 * device stand-in (a red one, then a blue one, each with silent sound).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {VideoMainActivityTest.Screen.class})
public class VideoMainActivityTest {
    // Intent extra key under which the sequence travels into this activity, out to the screens it
    // opens and back in returned results.
    static final String SEQUENCE = "com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE";

    /** The SurfaceView's holder draws into a bitmap of the view's size; the centre of each posted picture is kept. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView implements CanvasSurfaceHolder {
        /**
         * Static and shared by every instance and test, and written from player threads, so every
         * access synchronizes on the list itself.
         */
        static final List<Integer> centres = new ArrayList<>();
        @RealObject SurfaceView view;
        /**
         * Made on the first lockCanvas and then reused, so each frame draws over the last and the
         * view's size at that moment fixes the bitmap's size from then on.
         */
        Bitmap bitmap;
        @Implementation protected SurfaceHolder getHolder() { return this; }
        public Canvas lockCanvas() {
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(bitmap);
        }
        public void unlockCanvasAndPost(Canvas canvas) {
            // Only the centre pixel is kept, which is enough to tell which solid-colour clip was
            // drawn; lockCanvas must have run first, since bitmap is null until then.
            synchronized (centres) { centres.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)); }
        }
        public Rect getSurfaceFrame() { return new Rect(0, 0, view.getWidth(), view.getHeight()); }
    }

    @Before
    public void listen() {
        // The static lists outlive a test, so they are emptied here; the listener added here is
        // removed in stopAll, so it collects only this test's audio.
        synchronized (Screen.centres) { Screen.centres.clear(); }
        synchronized (levels) { levels.clear(); }
        ShadowAudioTrack.addAudioDataListener(sound);
    }

    /** The players of a test stop with it, so that they draw on no later test's screen. */
    @After
    public void stopAll() {
        ShadowAudioTrack.removeAudioDataListener(sound);
        // Every activity opened by start() is stopped, including ones a test already finished,
        // since a running player would keep posting into the shared lists.
        for (VideoMainActivity a : opened) {
            a.stopPlayback();
        }
        opened.clear();
    }

    /** A 2 s clip of one colour (NV12 Y, U, V) at 5 frames a second, with 8 kHz mono sound. */
    static ClipInfo clip(String path, int y, int u, int v, short level) {
        // 32 by 18 pixels is the default size; the sized overload is called directly when clips
        // must differ in size.
        return clip(path, 32, 18, y, u, v, level);
    }

    static ClipInfo clip(String path, int width, int height, int y, int u, int v, short level) {
        byte[] frame = FakeVideo.solidFrame(width, height, y, u, v);
        // Ten copies of one frame at 5 frames a second give 2 s of picture, and 16000 samples at
        // 8000 Hz mono give 2 s of sound, so both tracks end together.
        byte[] frames = new byte[frame.length * 10];
        for (int i = 0; i < 10; i++) {
            System.arraycopy(frame, 0, frames, i * frame.length, frame.length);
        }
        long duration = new FakeVideo(path, width, height, 5).audio(8000, 1, pcm(16000, level)).install(frames);
        // The duration FakeVideo reports becomes both the clip's duration and its end, and the
        // crop covers the whole frame, so the clip plays untrimmed and uncropped.
        ClipInfo c = new ClipInfo();
        c.setFilePath(path);
        c.setDurationUs(duration);
        c.setStartUs(0L);
        c.setEndUs(duration);
        c.setVideoWidth(width);
        c.setVideoHeight(height);
        c.setCropX(0);
        c.setCropY(0);
        c.setCropHeight(height);
        c.setCropWidth(width);
        return c;
    }

    // Each sample is written as two little-endian bytes, low byte first: for level 10000 (0x2710)
    // each pair is 0x10 then 0x27. The sound listener reads them back in that order.
    static byte[] pcm(int samples, short level) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < pcm.length; i += 2) {
            pcm[i] = (byte) level;
            pcm[i + 1] = (byte) (level >> 8);
        }
        return pcm;
    }

    // Every clip has level 0, so their own sound is silent and any level heard comes from added
    // music. Red always comes first, blue second when clips is above 1.
    static ClipSequenceInfo sequence(int clips) {
        ClipSequenceInfo seq = new ClipSequenceInfo();
        seq.addClip(clip("/sdcard/red.mp4", 81, 90, 240, (short) 0));
        if (clips > 1) {
            seq.addClip(clip("/sdcard/blue.mp4", 41, 240, 110, (short) 0));
        }
        if (clips > 2) {
            seq.addClip(clip("/sdcard/green.mp4", 145, 54, 34, (short) 0));
        }
        return seq;
    }

    // Filled by start() and emptied by stopAll(); controller keeps only the latest start's
    // controller, so a test that starts two activities drives the second through it.
    static final List<VideoMainActivity> opened = new ArrayList<>();
    static ActivityController<VideoMainActivity> controller;

    static VideoMainActivity start(ClipSequenceInfo seq) {
        Intent intent = new Intent();
        // Orientation 1 is the value sent() expects every outgoing intent to carry forward.
        intent.putExtra("com.zalbenor.mediacreator.ORIENTATION", 1);
        intent.putExtra(SEQUENCE, seq);
        // setup() runs the create, start, resume and visible steps; the idle after it runs what
        // those steps posted to the main looper.
        controller = Robolectric.buildActivity(VideoMainActivity.class, intent).setup();
        VideoMainActivity a = controller.get();
        opened.add(a);
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the player's threads run (real time) until the condition holds, at most 8 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms, idling between polls so main-thread work the player posted, such as
        // seek bar and time text updates, gets run. Returning false after 8 s makes the
        // surrounding assertTrue fail instead of hanging.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            idle();
        }
        return true;
    }

    static int lastCentre() {
        // Returns 0 before any frame is posted; colour 0 has no red or blue, so red() and blue()
        // stay false until a picture arrives.
        synchronized (Screen.centres) { return Screen.centres.isEmpty() ? 0 : Screen.centres.get(Screen.centres.size() - 1); }
    }

    static int frames() {
        synchronized (Screen.centres) { return Screen.centres.size(); }
    }

    static boolean red(int c) {
        // Loose thresholds leave room for colour conversion: red above 150 with blue below 60
        // counts as red, and blue() is the mirror image.
        return Color.red(c) > 150 && Color.blue(c) < 60;
    }

    static boolean blue(int c) {
        return Color.blue(c) > 150 && Color.red(c) < 60;
    }

    static boolean isGray(int c) {
        // Exact equality of all three channels, as a colour picture turned grey gives.
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (5, 5) is dispatched, with no matching up event; the tests toggle
        // between playing and paused with it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    /** The button in a panel whose caption is the given text. */
    static BoxDrawableButton button(Activity a, int layout, String text) {
        // Every child is cast to BoxDrawableButton, so a panel holding another kind of view fails
        // with ClassCastException; a caption with no match fails with an AssertionError naming it.
        ViewGroup g = a.findViewById(layout);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (text.equals(((BoxDrawableButton) g.getChildAt(i)).getText())) {
                return (BoxDrawableButton) g.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    @SuppressWarnings("unchecked")
    static <T extends Serializable> T copy(T object) throws Exception {
        // A serialization round trip gives a separate object graph, as a result from another
        // activity would be, so assertSame can tell a returned sequence from the one sent.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(object);
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    static ClipSequenceInfo sent(Activity a, Class<?> screen, int requestCode) {
        // Takes and consumes the next launch the shadow recorded, so successive calls match
        // launches in the order they happened; target class, request code and orientation are
        // checked before the sequence extra is returned.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        assertEquals(1, next.intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION", 0));
        return (ClipSequenceInfo) next.intent.getSerializableExtra(SEQUENCE);
    }

    @Test
    public void opensPlaysPausesSeeksAndCloses() throws Exception {
        VideoMainActivity a = start(sequence(2));
        // Starts on red and pauses with a tap; after a 200 ms settle no frame may be posted for
        // 500 ms. The second tap resumes, and reaching blue shows playback moved on into the
        // second clip.
        assertTrue(waitFor(() -> red(lastCentre())));
        tap(a.getSurfaceViewLayout());
        assertTrue(waitFor(() -> a.player.isPaused()));
        Thread.sleep(200);
        int shown = frames();
        Thread.sleep(500);
        assertEquals(shown, frames());
        tap(a.getSurfaceViewLayout());
        assertTrue(waitFor(() -> blue(lastCentre())));

        SeekBar seekBar = a.findViewById(R.id.seekBar);
        // Progress 500 lies inside the first 2 s clip, so the picture goes back to red and the
        // time text to the first seconds.
        a.onProgressChanged(seekBar, 500, true);
        assertTrue(waitFor(() -> red(lastCentre())));
        assertTrue(waitFor(() -> ((TextView) a.findViewById(R.id.timetext)).getText().toString().startsWith("00:0")));

        // The action button both finishes the activity and leaves the player stopped.
        a.findViewById(R.id.actionButton).performClick();
        assertTrue(a.isFinishing());
        assertFalse(a.player.isPlaying());
    }

    @Test
    public void clipsOfDifferentWidthsEachPlayInTheirOwnColoursToTheEnd() throws Exception {
        // Three sizes (48 by 36, 40 by 24, 32 by 18) share one surface bitmap made at the view's
        // size; the order red, blue, red and the final stop show each clip played through.
        ClipSequenceInfo seq = new ClipSequenceInfo();
        seq.addClip(clip("/sdcard/wide.mp4", 48, 36, 81, 90, 240, (short) 0));
        seq.addClip(clip("/sdcard/narrow.mp4", 40, 24, 41, 240, 110, (short) 0));
        seq.addClip(clip("/sdcard/small.mp4", 81, 90, 240, (short) 0));
        VideoMainActivity a = start(seq);
        assertTrue(waitFor(() -> red(lastCentre())));
        assertTrue(waitFor(() -> blue(lastCentre())));
        assertTrue(waitFor(() -> red(lastCentre())));
        assertTrue(waitFor(() -> !a.player.isPlaying()));
    }

    @Test
    public void aSeekDuringAReplayMovesPlaybackAndTheBarHolds() throws Exception {
        VideoMainActivity a = start(sequence(2));
        // the first play runs to its end, which rewinds and stops the player
        assertTrue(waitFor(() -> blue(lastCentre())));
        // Red after blue means the sequence reached its end and went back to the first clip.
        assertTrue(waitFor(() -> red(lastCentre())));
        idle();
        tap(a.getSurfaceViewLayout());
        assertTrue(waitFor(() -> a.player.isPlaying() && red(lastCentre())));
        SeekBar bar = a.findViewById(R.id.seekBar);
        TextView time = a.findViewById(R.id.timetext);
        // The bar is moved before the callback; 3300 is past the 2 s red clip, so blue must show,
        // with the time text reading 00:03.30.
        bar.setProgress(3300);
        a.onProgressChanged(bar, 3300, true);
        assertTrue(waitFor(() -> blue(lastCentre()) && bar.getProgress() == 3300 && time.getText().toString().equals("00:03.30")));
        assertFalse(a.player.isPlaying());
    }

    @Test
    public void filterPanelPlaysOneFilterAndNoneRemovesIt() throws Exception {
        VideoMainActivity a = start(sequence(2));
        a.findViewById(R.id.effectButton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.effect_scroll).getVisibility());
        BoxDrawableButton gray = button(a, R.id.effect_layout, "Gray");
        // The filter icon is drawn in the background, so its drawable is waited for; its centre
        // must be grey and brighter than red 40, so not black.
        assertTrue(waitFor(() -> gray.getDrawable() != null));
        Bitmap icon = ((BitmapDrawable) gray.getDrawable()).getBitmap();
        int iconCentre = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        assertTrue(isGray(iconCentre) && Color.red(iconCentre) > 40);

        // Clicking Gray then Negative must leave only Negative selected and set on the sequence,
        // so filters replace rather than stack.
        gray.performClick();
        button(a, R.id.effect_layout, "Negative").performClick();
        assertTrue(button(a, R.id.effect_layout, "Negative").isSelected());
        assertFalse(gray.isSelected());
        assertEquals("Negative", a.clipSequence.getFilter().getFilter().getName());
        a.onProgressChanged(a.findViewById(R.id.seekBar), 500, true);
        // the negative of red alone, not of a grey picture
        assertTrue(waitFor(() -> Color.blue(lastCentre()) > 200 && Color.red(lastCentre()) < 80));

        a.findViewById(R.id.nextButton).performClick();
        // Export opens MakeActivity with request code 5, carrying the sequence with its filter.
        assertEquals("Negative", sent(a, MakeActivity.class, 5).getFilter().getFilter().getName());

        // Choosing none sets the filter to null, and the plain red picture returns.
        button(a, R.id.effect_layout, a.getString(R.string.none)).performClick();
        assertNull(a.clipSequence.getFilter());
        a.onProgressChanged(a.findViewById(R.id.seekBar), 500, true);
        assertTrue(waitFor(() -> red(lastCentre())));
    }

    @Test
    public void transitionPanelSetsTheJointOfTheSequenceItSends() throws Exception {
        // With a single clip there is no joint, so the transition button shows a hint dialog
        // instead of the panel; the action button then closes this first activity.
        VideoMainActivity one = start(sequence(1));
        one.findViewById(R.id.transfer_button_layout).performClick();
        assertEquals(one.getString(R.string.hint_transfer_label),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        one.findViewById(R.id.actionButton).performClick();

        VideoMainActivity a = start(sequence(2));
        a.findViewById(R.id.transfer_button_layout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.transfer_scrollview).getVisibility());
        VideoClipTransferLinearLayout strip = a.findViewById(R.id.transfer_imagebuttons_layout);
        // The strip holds two children here, the same number as the clips.
        assertEquals(2, strip.getChildCount());
        BoxDrawableButton dissolve = button(a, R.id.transfer_border_linear_layout, "Dissolve");
        dissolve.performClick();
        assertEquals("Dissolve", a.clipSequence.getClip(0).getTransfer().getName());
        // the total (the export ring's max) follows the joint: 2 s + 2 s less the 2 s overlap
        assertEquals(2033333, a.clipSequence.getTotalDuration());
        // red and blue mixed at the joint
        assertTrue(waitFor(() -> Color.red(lastCentre()) > 60 && Color.blue(lastCentre()) > 60));

        // a sequence returned by the subtitle screen (a copy) replaces the edited one
        a.findViewById(R.id.subTitleButton).performClick();
        // The copy comes back through receiveResult as the subtitle screen's result, replacing the
        // edited sequence with an equal but separate object.
        Intent back = new Intent().putExtra(SEQUENCE, copy(sent(a, SubtitleActivity.class, 1)));
        shadowOf(a).receiveResult(new Intent(a, SubtitleActivity.class), Activity.RESULT_OK, back);
        idle();
        // Clearing the selection by hand and clicking the strip's current clip must select
        // Dissolve again, which shows the panel reads the joint from the returned copy.
        dissolve.setSelected(false);
        strip.getCurrentView().getButton().performClick();
        assertTrue(dissolve.isSelected());

        // A later choice overwrites the first clip's joint, and the export intent carries the new
        // one.
        button(a, R.id.transfer_border_linear_layout, "Push left").performClick();
        assertEquals("Push left", a.clipSequence.getClip(0).getTransfer().getName());
        a.findViewById(R.id.nextButton).performClick();
        assertEquals("Push left", sent(a, MakeActivity.class, 5).getClip(0).getTransfer().getName());
    }

    // Filled from the AudioTrack's writing thread, so every access synchronizes on it; listen()
    // clears it before each test.
    static final List<Integer> levels = new ArrayList<>();

    /** The loudest sample of each write to the AudioTrack is kept. */
    static final ShadowAudioTrack.OnAudioDataWrittenListener sound = (track, data, format) -> {
        int max = 0;
        // Reads little-endian 16-bit samples as pcm() writes them; a trailing odd byte is skipped,
        // and the loudest absolute sample of each write is kept.
        for (int i = 0; i + 1 < data.length; i += 2) {
            max = Math.max(max, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
        }
        synchronized (levels) { levels.add(max); }
    };

    static boolean heard(int level) {
        // Only the latest write counts and must lie within 300 of the expected level, so a level
        // heard earlier stops matching once the volume changes.
        synchronized (levels) { return !levels.isEmpty() && Math.abs(levels.get(levels.size() - 1) - level) < 300; }
    }

    /** A 4 s track of constant level 10000 in a MediaStore stand-in row; returns its content Uri. */
    static Uri song() {
        // 32000 samples at 8000 Hz give the 4 s that the duration text shows.
        MediaStoreProvider store = MediaStoreProvider.install();
        new FakeVideo("/sdcard/song.mp3", 32, 18, 5).audio(8000, 1, pcm(32000, (short) 10000))
                .install(FakeVideo.solidFrame(32, 18, 16, 128, 128));
        int id = store.addVideo("/sdcard/song.mp3", 4000, "Music", 0);
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Test
    public void musicPanelMixesThePickedTrackAtTheSliderVolume() throws Exception {
        Uri song = song();
        VideoMainActivity a = start(sequence(3));
        a.findViewById(R.id.audio_mode_button_layout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.music_audio_layout).getVisibility());
        SeekBar volume = a.findViewById(R.id.vol_control_seek_bar);
        // Progress 30 gives volume 0.7 once the track is picked (asserted below), so music at
        // level 10000 over silent clips is heard near 7000.
        volume.setProgress(30);

        a.findViewById(R.id.bg_music_selected_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Request code 3, for ACTION_PICK on the external audio collection; the result comes back
        // carrying the song's Uri.
        assertEquals(3, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(song));
        idle();
        assertEquals("song.mp3", a.clipSequence.getAudio().getLabel());
        assertEquals(0.7, a.clipSequence.getAudio().getVolume(), 1e-9);
        assertEquals("Duration: 00:04",
                ((TextView) a.findViewById(R.id.audio_duration_text)).getText().toString());

        // the sound of a clip is read (all at once here) when the clip starts: the second clip's
        // under the picked volume, the third's under the moved slider
        assertTrue(waitFor(() -> heard(7000)));
        // Progress 80 brings the next clip's music to 10000 times 0.2, near 2000.
        volume.setProgress(80);
        assertTrue(waitFor(() -> heard(2000)));
        // Reset sets the volume to 0.5 and replaces the duration text with the reset message.
        a.findViewById(R.id.vol_reset_button).performClick();
        assertEquals(a.getString(R.string.reset_volume),
                ((TextView) a.findViewById(R.id.audio_duration_text)).getText().toString());
        assertEquals(0.5, a.clipSequence.getAudio().getVolume(), 1e-9);
    }

    @Test
    public void subtitlePreviewAndExportOpenWithTheSequenceAndAReturnedOnePlays() throws Exception {
        VideoMainActivity a = start(sequence(2));
        a.findViewById(R.id.video_main_preview_button).performClick();
        // Preview receives the very object the activity holds (assertSame), with code 7; export
        // does too, with code 5.
        assertSame(a.clipSequence, sent(a, PreviewActivity.class, 7));
        a.findViewById(R.id.nextButton).performClick();
        assertSame(a.clipSequence, sent(a, MakeActivity.class, 5));
        a.findViewById(R.id.subTitleButton).performClick();
        ClipSequenceInfo back = copy(sent(a, SubtitleActivity.class, 1));
        assertFalse(a.player.isPlaying());

        // Reversing the copy puts blue first; the activity is paused and stopped, as while another
        // screen covers it, before the result arrives.
        Collections.reverse(back.getClips());
        controller.pause().stop();
        shadowOf(a).receiveResult(new Intent(a, SubtitleActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(SEQUENCE, back));
        // The frame count taken here separates older frames from those drawn after restart and
        // resume; by then the activity holds the returned object itself.
        int reloaded = frames();
        controller.restart().resume();
        assertSame(back, a.clipSequence);
        // the returned order plays: blue before any red
        assertTrue(waitFor(() -> blue(lastCentre())));
        // Every frame drawn since the reload must be free of red, so the reversed order really
        // plays from blue.
        synchronized (Screen.centres) {
            for (int c : Screen.centres.subList(reloaded, Screen.centres.size())) {
                assertFalse(red(c));
            }
        }
    }
}
