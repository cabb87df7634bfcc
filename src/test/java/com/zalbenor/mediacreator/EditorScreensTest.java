/*
 * Opens the filter, transition and music screens on sequences made by VideoMainActivityTest, with
 * its Screen shadow installed, and checks both what is drawn and heard and what each screen
 * returns. Frames are judged through the shared centres list and the shadow's helpers, and sound
 * through the shared listener and levels; listen clears these static lists before each test
 * because they outlive any one test. start builds each screen through setup() and records it, so
 * stopAll can stop every screen's playback afterwards. returned checks that a screen finished with
 * RESULT_OK and reads the sequence back from its result intent.
 */
package com.zalbenor.mediacreator;

import static com.zalbenor.mediacreator.VideoMainActivityTest.SEQUENCE;
import static com.zalbenor.mediacreator.VideoMainActivityTest.blue;
import static com.zalbenor.mediacreator.VideoMainActivityTest.button;
import static com.zalbenor.mediacreator.VideoMainActivityTest.frames;
import static com.zalbenor.mediacreator.VideoMainActivityTest.heard;
import static com.zalbenor.mediacreator.VideoMainActivityTest.idle;
import static com.zalbenor.mediacreator.VideoMainActivityTest.lastCentre;
import static com.zalbenor.mediacreator.VideoMainActivityTest.red;
import static com.zalbenor.mediacreator.VideoMainActivityTest.sequence;
import static com.zalbenor.mediacreator.VideoMainActivityTest.tap;
import static com.zalbenor.mediacreator.VideoMainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.zalbenor.mediacreator.activity.common.VideoSequencePlayerActivity;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;
import com.zalbenor.mediacreator.widget.ImageLayout;
import com.zalbenor.mediacreator.widget.VideoClipTransferLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter, transition and music screens, each started with the two-clip sequence of
 * VideoMainActivityTest: the pick plays and is in the returned sequence; close returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {VideoMainActivityTest.Screen.class})
public class EditorScreensTest {
    // Every screen a test opens, including ones built outside start, so stopAll can stop them all.
    final List<VideoSequencePlayerActivity> opened = new ArrayList<>();

    @Before
    public void listen() {
        // The lists are static in VideoMainActivityTest and the player thread may write to them,
        // so they are cleared under their own locks.
        synchronized (VideoMainActivityTest.Screen.centres) { VideoMainActivityTest.Screen.centres.clear(); }
        synchronized (VideoMainActivityTest.levels) { VideoMainActivityTest.levels.clear(); }
        ShadowAudioTrack.addAudioDataListener(VideoMainActivityTest.sound);
    }

    @After
    public void stopAll() {
        ShadowAudioTrack.removeAudioDataListener(VideoMainActivityTest.sound);
        for (VideoSequencePlayerActivity a : opened) {
            a.stopPlayback();
        }
    }

    <T extends VideoSequencePlayerActivity> T start(Class<T> screen, ClipSequenceInfo seq) {
        Intent intent = new Intent();
        // Orientation 1 for every screen, with the sequence under the SEQUENCE key; a null
        // sequence goes in as a null value.
        intent.putExtra("com.zalbenor.mediacreator.ORIENTATION", 1);
        intent.putExtra(SEQUENCE, seq);
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        opened.add(a);
        idle();
        return a;
    }

    static ClipSequenceInfo returned(Activity a) {
        // Finishing is checked before the result, so a screen that set a result but stayed open
        // fails here.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return (ClipSequenceInfo) shadowOf(a).getResultIntent().getSerializableExtra(SEQUENCE);
    }

    @Test
    public void effectScreenPlaysOneFilterAndReturnsIt() throws Exception {
        VideoEffectActivity a = start(VideoEffectActivity.class, sequence(2));
        // The first clip of sequence(2) is red, so a red centre shows playback has begun.
        assertTrue(waitFor(() -> red(lastCentre())));
        // Each tap on the surface layout toggles playback, and the toast names the new state:
        // pause, then resume.
        tap(a.getSurfaceViewLayout());
        assertEquals(a.getString(R.string.toast_video_pause), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> a.player.isPaused()));
        tap(a.getSurfaceViewLayout());
        assertEquals(a.getString(R.string.toast_video_resume), ShadowToast.getTextOfLatestToast());

        // Two filters are picked in turn; only the last, Negative, should be applied and returned.
        button(a, R.id.filter_container, "Gray").performClick();
        button(a, R.id.filter_container, "Negative").performClick();
        // 500 is reported as a change made by the user, so the screen handles it as a seek.
        a.onProgressChanged(a.progressBar, 500, true);
        // the negative of red alone, not of a grey picture
        assertTrue(waitFor(() -> Color.blue(lastCentre()) > 200 && Color.red(lastCentre()) < 80));

        a.findViewById(R.id.action_button).performClick();
        assertEquals("Negative", returned(a).getFilter().getFilter().getName());
        // the toolbar's up goes to the parent screen
        assertEquals(VideoMainActivity.class.getName(), NavUtils.getParentActivityName(a));
        // The home item is handled by the screen itself, which returns true.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void effectScreenPlaysOnFromASeekAtATap() throws Exception {
        VideoEffectActivity a = start(VideoEffectActivity.class, sequence(2));
        assertTrue(waitFor(() -> red(lastCentre())));
        // Progress is in milliseconds here: 3200 is shown as 00:03.20, and lands in the blue
        // second clip.
        a.progressBar.setProgress(3200);
        a.onProgressChanged(a.progressBar, 3200, true);
        // A seek leaves the player stopped on the frame at the new time, with the bar and time
        // text at that time.
        assertTrue(waitFor(() -> blue(lastCentre()) && !a.player.isPlaying()
                && a.progressBar.getProgress() == 3200 && a.timeText.getText().toString().equals("00:03.20")));
        // seen is the count of frames drawn before the tap, so frames from seen on are those after
        // playing resumes.
        int seen = frames();
        tap(a.getSurfaceViewLayout());
        assertEquals(a.getString(R.string.toast_video_play), ShadowToast.getTextOfLatestToast());
        // on from the chosen time: the blue clip, not the red one from the start
        assertTrue(waitFor(() -> frames() > seen + 2));
        synchronized (VideoMainActivityTest.Screen.centres) {
            // The first three frames after the tap are checked under the list's lock, since the
            // player keeps adding to it.
            for (int c : VideoMainActivityTest.Screen.centres.subList(seen, seen + 3)) {
                assertFalse(red(c));
            }
        }
    }

    @Test
    public void filterIconsOfAThumbnailSizedVideoAreDrawn() throws Exception {
        // a 300 x 300 frame is itself the square thumbnail (not a scaled copy), which each filter copies
        for (int screen = 0; screen < 2; screen++) {
            ClipSequenceInfo square = new ClipSequenceInfo();
            square.addClip(VideoMainActivityTest.clip("/sdcard/square.mp4", 300, 300, 81, 90, 240, (short) 0));
            BoxDrawableButton gray = screen == 0
                    ? button(start(VideoEffectActivity.class, square), R.id.filter_container, "Gray")
                    : button(start(VideoMainActivity.class, square), R.id.effect_layout, "Gray");
            // The icons are made off the UI thread, so it waits until the Gray button has its
            // drawable.
            assertTrue(waitFor(() -> gray.getDrawable() != null));
            assertTrue(VideoMainActivityTest.isGray(((BitmapDrawable) gray.getDrawable()).getBitmap().getPixel(150, 150)));
        }
    }

    @Test
    public void imageLayoutClickOpensTheEffectScreenOnItsVideo() throws Exception {
        ClipSequenceInfo two = sequence(2);
        // A plain host activity, so the next started activity is the one the click asks for.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLayout image = new ImageLayout(host);
        set(image, "videoPath", two.getClip(0).getFilePath());
        set(image, "videoDuration", two.getClip(0).getDuration());
        image.performClick();
        // The intent the click started is used as it stands to build the effect screen, so any
        // extras it lacks would show up as a wrong clip below.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoEffectActivity.class.getName(), intent.getComponent().getClassName());
        VideoEffectActivity a = Robolectric.buildActivity(VideoEffectActivity.class, intent).setup().get();
        opened.add(a);
        assertEquals(two.getClip(0).getFilePath(), a.clipSequence.getClip(0).getFilePath());
        assertTrue(waitFor(() -> red(lastCentre())));
    }

    static void set(Object target, String field, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class's own fields, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void transferScreenPreviewsTheJointAndReturnsIt() throws Exception {
        VideoTransferActivity a = start(VideoTransferActivity.class, sequence(2));
        VideoClipTransferLinearLayout strip = a.findViewById(R.id.scrollLayout);
        // The strip holds one child per clip of the sequence.
        assertEquals(2, strip.getChildCount());
        button(a, R.id.widget_layout, "Dissolve").performClick();
        assertTrue(button(a, R.id.widget_layout, "Dissolve").isSelected());
        // red and blue mixed at the joint, then the preview stops
        assertTrue(waitFor(() -> Color.red(lastCentre()) > 60 && Color.blue(lastCentre()) > 60));
        assertTrue(waitFor(() -> !a.player.isPlaying()));
        // stopped by the screen (its onPreviewEnd), which shows the paused mark
        assertTrue(waitFor(() -> a.getSurfaceViewLayout().getChildAt(1).getVisibility() == View.VISIBLE));

        a.findViewById(R.id.confirmButton).performClick();
        ClipSequenceInfo back = returned(a);
        assertEquals("Dissolve", back.getClip(0).getTransfer().getName());
        // The total duration is read after the transition is set, so it includes the effect of the
        // Dissolve.
        assertEquals(2033333, back.getTotalDuration());
    }

    @Test
    public void audioScreenMixesThePickedTrackAndReturnsIt() throws Exception {
        android.net.Uri song = VideoMainActivityTest.song();
        AudioMergeActivity a = start(AudioMergeActivity.class, sequence(3));
        assertEquals("No music", a.volumeLabel.getText().toString());
        SeekBar volume = a.findViewById(R.id.volumeBar);
        // Volume set before any track is picked, then changed while the track plays.
        volume.setProgress(30);
        a.findViewById(R.id.btnVolume).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The pick is a result request with code 1; the result below is fed back as if the picker
        // returned the song's URI.
        assertEquals(1, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(song));
        idle();
        assertEquals("Music: song.mp3", a.volumeLabel.getText().toString());
        assertTrue(waitFor(() -> heard(7000)));
        volume.setProgress(80);
        // After moving the bar to 80, the heard level is checked again at a lower bound of 2000
        // instead of 7000.
        assertTrue(waitFor(() -> heard(2000)));
        a.findViewById(R.id.btnTrim).performClick();
        assertEquals(a.getString(R.string.reset_volume), a.volumeLabel.getText().toString());

        a.findViewById(R.id.btnOK).performClick();
        assertEquals("song.mp3", returned(a).getAudio().getLabel());
        assertEquals(0.5, returned(a).getAudio().getVolume(), 1e-9);
        // A screen opened on the returned sequence shows the music label again, so the track
        // survives the round trip.
        assertEquals("Music: song.mp3", start(AudioMergeActivity.class, returned(a)).volumeLabel.getText().toString());
    }

    @Test
    public void musicScreensOpenAtTheSequencesVolume() throws Exception {
        // 20 off full volume: (1 - 0.8) * 100 is 19.999...
        VideoMainActivityTest.song();
        for (int screen = 0; screen < 2; screen++) {
            ClipSequenceInfo seq = sequence(1);
            seq.setAudio("/sdcard/song.mp3", "song.mp3", 0L, 4000000L, 0.8);
            SeekBar bar = screen == 0
                    ? start(AudioMergeActivity.class, seq).findViewById(R.id.volumeBar)
                    : start(VideoMainActivity.class, seq).findViewById(R.id.vol_control_seek_bar);
            // 20 means the bar rounds (1 - 0.8) * 100 rather than truncating it, which would give
            // 19.
            assertEquals(20, bar.getProgress());
            // Opening the screen leaves the sequence's own volume at 0.8, not the rounded value.
            assertEquals(0.8, seq.getAudio().getVolume(), 1e-9);
        }
    }

    @Test
    public void screensOpenWithoutASequence() {
        // onCreate skips the loading when the extra is absent; the screen still opens
        VideoEffectActivity effect = start(VideoEffectActivity.class, null);
        assertFalse(effect.isFinishing());
        VideoFontActivity font = start(VideoFontActivity.class, null);
        assertFalse(font.isFinishing());
    }

    @Test
    public void closeReturnsNothing() {
        // Each screen with the id of the control that closes it.
        Object[][] screens = {
                {VideoEffectActivity.class, R.id.play_button},
                {VideoTransferActivity.class, R.id.actionButton},
                {AudioMergeActivity.class, R.id.btnEffect}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            VideoSequencePlayerActivity a = start((Class<VideoSequencePlayerActivity>) screen[0], sequence(1));
            a.findViewById((Integer) screen[1]).performClick();
            // Closing finishes the screen with RESULT_CANCELED and no result intent at all.
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
            assertNull(shadowOf(a).getResultIntent());
        }
    }
}
