/*
 * Exports clip sequences through MakeActivity and checks what reaches the muxer. Each test builds
 * clips with FakeVideo, each a solid grey picture with a constant mono PCM sound, and puts them in
 * a ClipSequenceInfo. start hands the sequence to the activity, and waitFor polls the main looper
 * until the completion dialog shows or the export service finishes. RecordingMuxer collects the
 * samples, and the tests check their timestamps, the NV12 picture data and the PCM levels. Because
 * RecordingMuxer keeps its record in static state, setUp clears it, and setUp also switches on
 * real service binding so the activity can bind its export service.
 */
package com.zalbenor.mediacreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.device.ShadowTimedMediaExtractor;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.media.RecordingMuxer;
import com.zalbenor.mediacreator.transfer.impl.InterceptVideoTransfer;
import com.zalbenor.mediacreator.transfer.impl.LeftPullTransfer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The project is exported from the make screen, from clips made by the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTimedMediaExtractor.class, RecordingMuxer.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeActivityTest {
    // Frames are 64x36 at 10 fps, with 8000 Hz sound unless a rate is given.
    private static final int W = 64, H = 36, FPS = 10, RATE = 8000;
    private ActivityController<MakeActivity> controller;

    @Before
    public void setUp() {
        // Without this property Robolectric does not bind the activity to its real service, and
        // the export would not run.
        System.setProperty("robolectric.bindRealServices", "true");
        // Samples from an earlier test would otherwise stay in the recording.
        RecordingMuxer.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    private static ClipInfo clip(String path, int seconds, int y) {
        return clip(path, seconds, y, RATE, 100, 0);
    }

    /** A clip of one grey (Y) with a constant mono sound of level, extra samples longer than the picture. */
    private static ClipInfo clip(String path, int seconds, int y, int rate, int level, int extra) {
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        // One frame per 1/FPS s, so seconds × FPS frames.
        for (int i = 0; i < seconds * FPS; i++) {
            video.write(FakeVideo.solidFrame(W, H, y, 128, 128), 0, FakeVideo.frameSize(W, H));
        }
        // Sample count is rate × seconds, plus extra samples so the sound can outlast the picture.
        byte[] pcm = VideoMainActivityTest.pcm(rate * seconds + extra, (short) level);
        // The sound is mono at the given rate, and install returns the length in microseconds.
        long duration = new FakeVideo(path, W, H, FPS).audio(rate, 1, pcm).install(video.toByteArray());
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(path);
        clip.setDuration(duration);
        clip.setTimelineDuration(duration);
        clip.setWidth(W);
        clip.setHeight(H);
        return clip;
    }

    private MakeActivity start(ClipSequenceInfo sequence) {
        // The total is computed before the sequence is put into the intent, so the activity
        // receives it with its totals set.
        sequence.recalculateDuration();
        Intent intent = new Intent()
                .putExtra("com.zalbenor.mediacreator.ORIENTATION", 0)
                .putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", sequence);
        controller = Robolectric.buildActivity(MakeActivity.class, intent).setup();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike the main-screen wait, this fails the test with "timed out" after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int progress(MakeActivity activity, String field) {
        // Reads a private field of the progress bar by reflection, such as "max" or "progress".
        return ReflectionHelpers.<Integer>getField(activity.progressBar, field);
    }

    /** True when the NV12 frame has a strongly red pixel (the subtitle's colour). */
    private static boolean hasRed(byte[] frame) {
        // NV12 stores W × H luma bytes, then interleaved U, V pairs. Starting at W × H + 1 and
        // stepping by 2 reads only the V bytes, where a value above 200 means strong red.
        for (int i = W * H + 1; i < frame.length; i += 2) {
            if ((frame[i] & 0xff) > 200) {
                return true;
            }
        }
        return false;
    }

    private static File[] outputs() {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Only .mp4 files count, and a missing folder or a failed listing gives an empty array.
        File[] files = folder == null ? null : folder.listFiles((dir, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void sequenceIsExportedAndShared() throws Exception {
        // Two clips crossed over A's last 2 s (of the timeline: A is 6 s at 2x), a red subtitle
        // from 0.5 s on, music.
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        ClipInfo a = clip("/sdcard/a.mp4", 6, 60);
        a.setSpeed(2);
        a.setTransfer(new InterceptVideoTransfer("cross"));
        sequence.addClip(a);
        sequence.addClip(clip("/sdcard/b.mp4", 3, 200));
        FontInfo text = new FontInfo();
        text.setContent("MMMMMMMM");
        text.setLabel("fonts/hanzhenguangbiao.ttf");
        text.setColor(Color.RED);
        text.setStyle(FontInfo.FontStyle.FILL);
        text.setScale(0.2f);
        text.setPositionX(0.05f);
        text.setPositionY(0.1f);
        text.setStartTime(500000);
        text.setEndTime(60000000);
        sequence.getFonts().add(text);
        // The ClipInfo is not used. The call only installs the music file so that the audio track
        // can read it.
        clip("/sdcard/music.mp4", 8, 16);
        sequence.setAudio("/sdcard/music.mp4", "music", 0, 8000000, 0.5);

        MakeActivity activity = start(sequence);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Video samples cover the timeline (the sequence's total) in increasing time with no jump
        // over a few frames, the subtitle over the transition too.
        long total = sequence.getTotalDuration();
        int videoTrack = RecordingMuxer.track("video/");
        List<Long> video = RecordingMuxer.times(videoTrack);
        // The first frame falls within 0.1 s of the start, and the last within 0.2 s before the
        // total.
        assertTrue(video.get(0) < 100000);
        assertTrue(video.get(video.size() - 1) >= total - 200000 && video.get(video.size() - 1) <= total);
        for (int i = 1; i < video.size(); i++) {
            assertTrue(video.get(i) > video.get(i - 1));
            // 3000000 / FPS is 300000 µs, three frame intervals at most between samples.
            assertTrue("jump after " + video.get(i - 1), video.get(i) - video.get(i - 1) <= 3000000 / FPS);
        }
        // Samples of both tracks are interleaved, so frame counts the video samples to pair each
        // one with its time.
        int frame = 0;
        for (int i = 0; i < RecordingMuxer.samples.size(); i++) {
            if (RecordingMuxer.samples.get(i)[0] == videoTrack) {
                long t = video.get(frame++);
                // Red must appear exactly in the frames after 0.5 s, including those in the
                // transition.
                assertEquals("frame at " + t, t > 500000, hasRed(RecordingMuxer.data.get(i)));
            }
        }
        assertFalse(RecordingMuxer.times(RecordingMuxer.track("audio/")).isEmpty());
        assertEquals(1, outputs().length);
        assertTrue(outputs()[0].length() > 0);

        // Progress reached the end; OK on the dialog shares the file through the provider.
        assertEquals(progress(activity, "max"), progress(activity, "progress"));
        activity.messageDialog.findViewById(R.id.okButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.zalbenor.mediacreator.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(outputs()[0].getName()));
    }

    @Test
    public void soundFollowsTheTimelineAndTheExportEnds() throws Exception {
        // 22.05, 11.025 and 16 kHz sound at levels 1000, 2000, 4000, a 2 s pull from the 3 s first
        // clip into the second; the last one's sound runs 30 ms past its picture.
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        int[] rates = {22050, 11025, 16000}, levels = {1000, 2000, 4000};
        for (int i = 0; i < 3; i++) {
            sequence.addClip(clip("/sdcard/s" + i + ".mp4", i == 0 ? 3 : 2, 100, rates[i], levels[i], i == 2 ? 480 : 0));
        }
        sequence.getClip(0).setTransfer(new LeftPullTransfer("Pull left"));
        MakeActivity activity = start(sequence);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The muxer must be stopped exactly once.
        assertEquals(1, RecordingMuxer.stops);
        assertEquals(progress(activity, "max"), progress(activity, "progress"));

        // The pass-through encoder gives the mix as written, 48 kHz stereo: as long as the video,
        // each clip's level from its in point to its end, the first two summed where they cross.
        ByteArrayOutputStream sound = new ByteArrayOutputStream();
        // Joins the audio samples, in order, into one PCM stream.
        for (int i = 0; i < RecordingMuxer.samples.size(); i++) {
            if (RecordingMuxer.samples.get(i)[0] == RecordingMuxer.track("audio/")) {
                sound.write(RecordingMuxer.data.get(i), 0, RecordingMuxer.data.get(i).length);
            }
        }
        byte[] pcm = sound.toByteArray();
        // Each frame is 4 bytes (16-bit stereo), so bytes / 4 × 1000000 / 48000 gives µs, within a
        // tolerance of 20 ms.
        assertEquals(sequence.getTotalDuration(), pcm.length / 4 * 1000000L / 48000, 20000);
        // The level at 20 ms after each clip's in point and 20 ms before its end. Clip 0 ends
        // inside the pull, giving 1000 + 2000 = 3000, and clip 1 starts there. Clip 2 is heard
        // alone.
        int[][] expected = {{1000, 3000}, {3000, 2000}, {4000, 4000}};
        for (int i = 0; i < 3; i++) {
            long in = sequence.getClip(i).getInPoint();
            long[] times = {in + 20000, in + sequence.getClip(i).getDuration() - 20000};
            for (int k = 0; k < 2; k++) {
                // Microseconds are converted to a 48 kHz frame index and then to a byte offset.
                // The left sample is read as a little-endian short.
                int at = (int) (times[k] * 48000 / 1000000) * 4;
                assertEquals("at " + times[k], expected[i][k], (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8)));
            }
        }
    }

    @Test
    public void backButtonCancelsTheExport() throws Exception {
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        // A 10 s clip keeps the export running long enough to be cancelled.
        sequence.addClip(clip("/sdcard/c.mp4", 10, 100));
        MakeActivity activity = start(sequence);
        waitFor(() -> progress(activity, "progress") > 0);

        activity.findViewById(R.id.button_send_back).performClick();
        assertTrue(activity.isFinishing());
        MakeActivity.ServiceConnector connector = activity.connector;
        assertNotNull(connector.boundService);
        // The bound service must stop its work before the activity is destroyed and the results
        // are checked.
        waitFor(() -> connector.boundService.isFinished());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelled midway: progress never reached max, no completion dialog showed, and no output
        // file was left.
        assertTrue(progress(activity, "progress") < progress(activity, "max"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, outputs().length);
    }
}
