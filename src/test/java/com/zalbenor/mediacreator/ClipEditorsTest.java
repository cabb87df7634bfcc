/*
 * Drives the clip screens under Robolectric with native graphics, on short videos installed
 * through FakeVideo whose frame i is a flat grey 20 + 10 i at 10 frames a second. A screen is
 * started through its ActivityController and then handed a CanvasHolder as its surface through the
 * SurfaceView's registered callbacks, so each frame the player posts is recorded with its time and
 * centre pixel. A listener gathers the sound written to any AudioTrack, and a test registers it
 * only when it checks sound. Tests wait on the player's thread with waitFor, which also runs the
 * main looper; tearDown stops playback and removes the listener.
 */
package com.zalbenor.mediacreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zalbenor.mediacreator.activity.common.VideoPlayerActivity;
import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.engine.Decoder;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The clip screens on videos made by the device stand-in: play, crop, split and speed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipEditorsTest {
    /**
     * At FPS 10 each frame lasts 100 ms, so a clip of 20 frames is 2 s long. RATE is in samples a
     * second, which is why pcm(seconds) gives RATE * 2 bytes a second.
     */
    private static final int W = 64, H = 36, FPS = 10, RATE = 8000;
    /**
     * Gathers every byte written to any AudioTrack while soundListener is registered; the tests
     * compare it with the PCM they installed.
     */
    private final ByteArrayOutputStream sound = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener soundListener =
            (track, data, format) -> sound.write(data, 0, data.length);
    private VideoPlayerActivity screen;

    /**
     * ShadowAudioTrack keeps its listeners beyond one test, so the listener is removed here.
     * Stopping playback ends the player's work before the next test starts.
     */
    @After
    public void tearDown() {
        if (screen != null) {
            screen.stopPlayback();
        }
        ShadowAudioTrack.removeAudioDataListener(soundListener);
    }

    /** A clip of the given length whose frame i is grey 20 + 10 i, with PCM counting up. */
    private ClipInfo clip(String path, int frames, byte[] pcm) {
        // The frames are laid end to end, frameSize(W, H) bytes each, and install returns the
        // duration that ClipInfo then uses for both its duration and its timeline duration.
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            video.write(FakeVideo.solidFrame(W, H, 20 + 10 * i, 128, 128), 0, FakeVideo.frameSize(W, H));
        }
        long duration = new FakeVideo(path, W, H, FPS).audio(RATE, 1, pcm).install(video.toByteArray());
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(path);
        clip.setDuration(duration);
        clip.setTimelineDuration(duration);
        clip.setSpeed(1);
        clip.setWidth(W);
        clip.setHeight(H);
        return clip;
    }

    private static byte[] pcm(int seconds) {
        // 2 bytes a sample at RATE samples a second: pcm(2) is 8000 * 2 * 2 = 32000 bytes.
        byte[] pcm = new byte[RATE * 2 * seconds];
        for (int i = 0; i < pcm.length; i++) {
            // i * 7 alone repeats every 256 bytes; adding i / 251 shifts it, so a dropped or
            // repeated block of bytes changes what the byte-for-byte checks see.
            pcm[i] = (byte) (i * 7 + i / 251);
        }
        return pcm;
    }

    private <T extends VideoPlayerActivity> ActivityController<T> controller(Class<T> type, ClipInfo clip, int orientation) {
        // The clip is passed under the "avguilder" key, which is the key the result intents are
        // read back from below.
        Intent intent = new Intent()
                .putExtra("com.zalbenor.mediacreator.ORIENTATION", orientation)
                .putExtra("com.zalbenor.avguilder.VIDEO_CLIP", clip);
        return Robolectric.buildActivity(type, intent);
    }

    private <T extends VideoPlayerActivity> T start(Class<T> type, ClipInfo clip, int orientation) {
        // setup() takes the activity through create, start, resume and visible. Keeping it in
        // screen lets tearDown stop its playback even when an assertion fails.
        T activity = controller(type, clip, orientation).setup().get();
        screen = activity;
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall time. Each pass sleeps 20 ms so the player's thread can
        // run, then idles the main looper so that UI work it posted (progress, paused mark) is
        // done before the condition is checked again.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void touch(View view, int action, float x) {
        touch(view, action, x, 10);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and meta state is 0. The event comes from the pool,
        // so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean pausedMarkShown(VideoPlayerActivity activity) {
        // Child 1 of the surface layout is the paused mark; it is VISIBLE exactly while the screen
        // counts itself paused.
        return activity.getSurfaceLayout().getChildAt(1).getVisibility() == View.VISIBLE;
    }

    /** What the system hands the screen once its surface exists: here a canvas on a bitmap. */
    static class CanvasHolder implements CanvasSurfaceHolder {
        /**
         * Holds the bitmap sized to the view at creation, so the view must already be laid out;
         * every lockCanvas draws onto this same bitmap.
         */
        final Bitmap bitmap;
        /**
         * times and centres grow together, one entry per post, so index k of each describes the
         * same frame.
         */
        final List<Long> times = new ArrayList<>();
        final List<Integer> centres = new ArrayList<>();

        CanvasHolder(View view) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        }

        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        /**
         * Called on the player's thread. It is synchronized with posts() so that the test thread
         * never sees a time without its centre colour. The centre pixel is read here, after
         * drawing and before the next lock can paint over it.
         */
        @Override public synchronized void unlockCanvasAndPost(Canvas canvas) {
            times.add(System.currentTimeMillis());
            centres.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        synchronized int posts() { return times.size(); }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    }

    /** The surface the system hands the screen when it changes; a playing player takes it. */
    private CanvasHolder attachSurface(VideoPlayerActivity activity) throws InterruptedException {
        // Waits for playback first, since a playing player is what takes up the surface; each
        // callback then receives the holder as the system would pass it in surfaceChanged.
        waitFor(() -> activity.player.isPlaying());
        SurfaceView view = activity.getSurfaceLayout().getSurfaceView();
        CanvasHolder holder = new CanvasHolder(view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
        return holder;
    }

    private static void tap(VideoPlayerActivity activity) {
        // A down event at x 10 on the surface layout is enough to toggle play and pause; no up
        // follows.
        touch(activity.getSurfaceLayout(), MotionEvent.ACTION_DOWN, 10);
    }

    /** The split screen's player takes a new surface while paused: a tap pauses it first. */
    private CanvasHolder pauseAndAttach(VideoSplitActivity activity) throws InterruptedException {
        // The tap only counts once playback has started, otherwise it would not pause.
        waitFor(() -> activity.player.isPlaying());
        tap(activity);
        assertTrue(pausedMarkShown(activity));
        waitFor(() -> !activity.player.isPlaying()); // the engine took the pause: no frame in flight
        SurfaceView view = activity.getSurfaceLayout().getSurfaceView();
        CanvasHolder holder = new CanvasHolder(view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
        return holder;
    }

    @Test
    public void oneClipPlaysPausesAndEnds() throws Exception {
        ShadowAudioTrack.addAudioDataListener(soundListener);
        byte[] pcm = pcm(2);
        // 20 frames at 10 frames a second make 2 s, the same length as pcm(2).
        VideoSplitActivity activity = start(VideoSplitActivity.class, clip("/sdcard/play.mp4", 20, pcm), 1);
        // Paused by a tap: nothing is drawn until the next tap.
        CanvasHolder holder = pauseAndAttach(activity);
        // 300 ms is three frame times: a paused player posts nothing in that time, even though it
        // now has a surface.
        Thread.sleep(300);
        assertEquals(0, holder.posts());
        tap(activity);
        assertTrue(!pausedMarkShown(activity));
        waitFor(() -> holder.posts() >= 6);

        // The picture is the frame's grey, fitted and centred; the frames come in order, none
        // sooner than its time after the first (give or take one frame's decoding).
        int first = holder.centres.get(0) & 0xff, last;
        // The blue byte of the centre is the frame's grey: 20, 30, 40 and so on, so a value off
        // that step would mean a scaled or blended picture.
        assertEquals(0, (first - 20) % 10);
        // Red equal to blue shows that a chroma of 128, 128 gives a true grey.
        assertEquals(first, (holder.centres.get(0) >> 16) & 0xff);
        int n = holder.posts() - 1;
        last = holder.centres.get(n) & 0xff;
        assertTrue(last > first);
        // Each step of 10 in grey is one frame of 100 ms, so (last - first) * 10 is the ms between
        // the frames. For first 20 and last 80 that is 600 ms, and the check needs at least 500
        // ms, one frame of slack.
        assertTrue(holder.times.get(n) - holder.times.get(0) >= (last - first) * 10 - 100);
        assertTrue(activity.scrollBar.getProgress() > 0);
        // A 2 s clip keeps the shown time under ten seconds, hence the prefix.
        assertTrue(activity.timeText.getText().toString().startsWith("00:0"));

        // The end of the clip shows the paused state; its sound went to the AudioTrack as given.
        waitFor(() -> pausedMarkShown(activity));
        // 20 + 10 * 16 is 180, frame 16 of 0 to 19, so playback got within the last few frames
        // before it stopped.
        assertTrue((holder.centres.get(holder.posts() - 1) & 0xff) >= 20 + 10 * 16);
        // Every sample reached the AudioTrack once, in order: same length and same bytes.
        assertEquals(pcm.length, sound.size());
        assertArrayEquals(pcm, sound.toByteArray());
    }

    @Test
    public void seekBarSeeksThePlayer() throws Exception {
        // 30 frames make a 3 s clip, so half the bar is 1.5 s.
        VideoVelocityActivity activity = start(VideoVelocityActivity.class, clip("/sdcard/seek.mp4", 30, pcm(3)), 1);
        CanvasHolder holder = attachSurface(activity);
        waitFor(() -> holder.posts() >= 1);
        // A drag to half the bar pauses and seeks to 1.5 s.
        float x = activity.seekBar.getPaddingLeft()
                + 0.5f * (activity.seekBar.getWidth() - activity.seekBar.getPaddingLeft() - activity.seekBar.getPaddingRight());
        touch(activity.seekBar, MotionEvent.ACTION_DOWN, x);
        touch(activity.seekBar, MotionEvent.ACTION_UP, x);
        assertTrue(pausedMarkShown(activity));
        // playbackPosition is in microseconds: 1500000 is 1.5 s, within 50 ms.
        assertEquals(1500000, activity.playbackPosition, 50000);
        // After 300 ms any frame posted for the seek itself is counted, so seekedAt marks where
        // playing on starts.
        Thread.sleep(300);
        int seekedAt = holder.posts();
        // Playing on (a tap that lands before the pause is through pauses again first).
        for (int taps = 0; taps < 2 && pausedMarkShown(activity); taps++) {
            tap(activity);
            Thread.sleep(150);
        }
        waitFor(() -> holder.posts() > seekedAt);
        // 20 + 10 * 14 is 160, frame 14, which is 1.4 s: playing resumed near the seek point
        // rather than from the start.
        assertTrue((holder.centres.get(seekedAt) & 0xff) >= 20 + 10 * 14);
    }

    private static long seekWorkers() {
        // Counts live threads whose class's simple name is PlayerMessageHandler, taken here as the
        // player's seek workers.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getSimpleName().equals("PlayerMessageHandler")).count();
    }

    /** The player opened again without a close (as after a drag), then on a missing file: one seek worker, not prepared, none after the close. */
    @Test
    public void reopeningThePlayerKeepsOneSeekWorkerAndAFailedOpenIsNotPrepared() throws Exception {
        ClipInfo clip = clip("/sdcard/again.mp4", 10, pcm(1));
        MediaPlayer player = new MediaPlayer();
        long before = seekWorkers();
        // The second open follows the first with no closePlayer in between; the count after it
        // shows the first worker was not left running.
        assertTrue(player.open(clip.toRenderParams(), true, 0, null));
        assertTrue(player.open(clip.toRenderParams(), true, 0, null));
        assertEquals(before + 1, seekWorkers());
        Decoder.FrameInfo gone = new Decoder.FrameInfo();
        gone.setPath("/sdcard/gone.mp4");
        // The missing file was never installed, so this open fails and must leave the player not
        // prepared.
        assertFalse(player.open(gone, true, 0, null));
        assertFalse(player.isPrepared());
        player.closePlayer();
        assertEquals(before, seekWorkers());
    }

    @Test
    public void cropReturnsTheClipCroppedToTheAspect() throws Exception {
        // Orientation 0 is the one that asks for a 9:16 area.
        VideoClipActivity activity = start(VideoClipActivity.class, clip("/sdcard/crop.mp4", 10, pcm(1)), 0);
        // Orientation 0 asks for 9:16: the widest such area of the 64x36 picture, centred, then
        // dragged by its mask to the left edge.
        View mask = ((ViewGroup) activity.findViewById(R.id.overlay_layout)).getChildAt(0);
        // The drag starts at the mask's centre and moves to x 0 at the same height, so only the
        // horizontal position changes.
        float y = mask.getHeight() / 2f;
        touch(mask, MotionEvent.ACTION_DOWN, mask.getWidth() / 2f, y);
        touch(mask, MotionEvent.ACTION_MOVE, 0, y);
        touch(mask, MotionEvent.ACTION_UP, 0, y);
        activity.findViewById(R.id.action_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ClipInfo cropped = (ClipInfo) shadowOf(activity).getResultIntent()
                .getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP");
        assertEquals(0, cropped.getOffsetX());
        assertEquals(0, cropped.getOffsetY());
        // With the full height of 36, a 9:16 area is 36 * 9 / 16 = 20.25 wide, hence 20 and 36
        // allowed off by 1.
        assertEquals(20, cropped.getTrimStart(), 1);
        assertEquals(36, cropped.getTrimEnd(), 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splitAtThePlayheadKeepsHalvesOfOneSecond() throws Exception {
        // 30 frames give a 3 s clip, so the strip's background is three seconds wide.
        VideoSplitActivity activity = start(VideoSplitActivity.class, clip("/sdcard/split.mp4", 30, pcm(3)), 1);
        // The tap pauses playback so the playhead stays where the strip is scrolled.
        tap(activity);
        Thread.sleep(200);
        View strip = activity.scrollBar;
        // Pixels for one second of the strip: its background width over the clip's 3 s.
        int pxPerSecond = activity.scrollBar.getBackgroundWidth() / 3;

        // Back to the start, then 0.5 s in: the first half would be under 1 s, so the rule's
        // message shows and nothing splits.
        touch(strip, MotionEvent.ACTION_DOWN, 0);
        // Moving right by 1000 px scrolls the strip fully back, so the playhead is at 0 before the
        // next drag.
        touch(strip, MotionEvent.ACTION_MOVE, 1000);
        touch(strip, MotionEvent.ACTION_UP, 1000);
        touch(strip, MotionEvent.ACTION_DOWN, 300);
        // A move left by half a second's pixels advances the playhead 0.5 s.
        touch(strip, MotionEvent.ACTION_MOVE, 300 - pxPerSecond / 2f);
        touch(strip, MotionEvent.ACTION_UP, 300 - pxPerSecond / 2f);
        Thread.sleep(200); // the seek it asks for is done on the player's thread
        activity.findViewById(R.id.apply_button).performClick();
        assertEquals("视频片段不能小于1秒", ShadowToast.getTextOfLatestToast());
        // The refused split leaves the sequence at one clip.
        assertEquals(1, activity.clipSequence.getClipCount());

        // Scrolled on to 1.5 s: two pieces meet there.
        touch(strip, MotionEvent.ACTION_DOWN, 300);
        // A further second to the left brings the playhead from 0.5 s to 1.5 s.
        touch(strip, MotionEvent.ACTION_MOVE, 300 - pxPerSecond);
        touch(strip, MotionEvent.ACTION_UP, 300 - pxPerSecond);
        Thread.sleep(200);
        activity.findViewById(R.id.apply_button).performClick();
        // apply splits at the playhead and confirm returns the sequence.
        activity.findViewById(R.id.confirmButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ClipSequenceInfo pieces = (ClipSequenceInfo) shadowOf(activity).getResultIntent()
                .getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");
        assertEquals(2, pieces.getClipCount());
        assertEquals(0, pieces.getClip(0).getOutPoint());
        // The first piece is 1.5 s long within 50 ms, and the second starts where the first ends.
        assertEquals(1500000, pieces.getClip(0).getTimelineDuration(), 50000);
        assertEquals(pieces.getClip(0).getTimelineDuration(), pieces.getClip(1).getOutPoint());
        assertEquals(3000000, pieces.getClip(1).getTimelineDuration());
    }

    @Test
    public void laterSplitsKeepThePiecesInTimeOrder() {
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        ClipInfo clip = new ClipInfo();
        // A clip 6 s long at speed 1 with no file: splitClip works on the sequence's timeline
        // alone.
        clip.setTimelineDuration(6000000);
        clip.setSpeed(1);
        sequence.addClip(clip);
        // Each split comes later than the one before, in microseconds: 1.2 s, 2.5 s and 4 s.
        sequence.splitClip(1200000);
        sequence.splitClip(2500000);
        sequence.splitClip(4000000);
        long[] starts = new long[sequence.getClipCount()];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = sequence.getClip(i).getOutPoint();
        }
        // Each piece's out point equals its start on the timeline, so the pieces stay in time
        // order and add up.
        assertArrayEquals(new long[] {0, 1200000, 2500000, 4000000}, starts);
    }

    /** A clip shown turned a quarter clockwise: the top of its frames is on the right. */
    @Test
    public void rotatedClipIsShownUpright() throws Exception {
        byte[] frame = FakeVideo.solidFrame(W, H, 40, 128, 128);
        // The first W * H / 2 = 1152 bytes are set to 200, the rest of the frame staying at 40;
        // the checks below read this part as the frame's top half.
        Arrays.fill(frame, 0, W * H / 2, (byte) 200);
        byte[] video = new byte[frame.length * 10];
        for (int i = 0; i < 10; i++) {
            System.arraycopy(frame, 0, video, i * frame.length, frame.length);
        }
        // The file itself is tagged with a rotation of 90, and the clip below is given the same
        // 90.
        long duration = new FakeVideo("/sdcard/turned.mp4", W, H, FPS).rotation(90).install(video);
        ClipInfo clip = new ClipInfo();
        clip.setFilePath("/sdcard/turned.mp4");
        clip.setDuration(duration);
        clip.setTimelineDuration(duration);
        clip.setSpeed(1);
        clip.setWidth(W);
        clip.setHeight(H);
        clip.setRotation(90);
        VideoSplitActivity activity = start(VideoSplitActivity.class, clip, 1);
        CanvasHolder holder = pauseAndAttach(activity);
        tap(activity);
        // Two posts make sure a frame has been drawn since the tap restarted playback.
        waitFor(() -> holder.posts() >= 2);
        int x = holder.bitmap.getWidth() / 2, y = holder.bitmap.getHeight() / 2;
        // Eight pixels either side of centre: left of it is the bottom half's grey 40, right of it
        // the top half's 200.
        assertEquals(40, holder.bitmap.getPixel(x - 8, y) & 0xff);
        assertEquals(200, holder.bitmap.getPixel(x + 8, y) & 0xff);
    }

    @Test
    public void speedSwipedToTwiceReachesPlayerAndClip() throws Exception {
        ShadowAudioTrack.addAudioDataListener(soundListener);
        byte[] pcm = pcm(1);
        ActivityController<VideoVelocityActivity> controller =
                controller(VideoVelocityActivity.class, clip("/sdcard/speed.mp4", 10, pcm), 1);
        // Only create runs here, so the speed is set before the screen starts and plays.
        VideoVelocityActivity activity = controller.create().get();
        screen = activity;
        View speedBar = activity.findViewById(R.id.speedBar);
        // A swipe from x 10 to x 60 on the speed bar picks 2X.
        touch(speedBar, MotionEvent.ACTION_DOWN, 10);
        touch(speedBar, MotionEvent.ACTION_UP, 60);
        controller.start().resume().visible();

        // At 2X every other sample of the sound is played.
        waitFor(() -> sound.size() >= pcm.length / 2);
        byte[] played = sound.toByteArray();
        // Each played 2-byte sample i must be source sample 2i: bytes 4i and 4i + 1 of the source
        // land at 2i and 2i + 1.
        for (int i = 0; i < pcm.length / 4; i++) {
            assertEquals(pcm[4 * i], played[2 * i]);
            assertEquals(pcm[4 * i + 1], played[2 * i + 1]);
        }
        activity.findViewById(R.id.confirmButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ClipInfo result = (ClipInfo) shadowOf(activity).getResultIntent()
                .getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP");
        // The returned clip carries the speed the swipe chose.
        assertEquals(2.0, result.getSpeed(), 0);
    }
}
