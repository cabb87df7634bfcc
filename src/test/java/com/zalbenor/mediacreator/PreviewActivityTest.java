/*
 * Drives PreviewActivity under Robolectric with clips that FakeVideo installs, and checks both
 * what reaches the screen and what reaches the audio output. A shadow SurfaceView gives the player
 * a CanvasHolder. The holder draws into a bitmap and, on each post, records the centre pixel and
 * whether red shows in the band where the subtitle sits. ShadowAudioTrack's listener copies every
 * written PCM byte into sound. Each test builds a sequence, starts the activity, polls with
 * waitFor (which also runs the main looper), then reads the recorded posts and counts samples by
 * value. tearDown stops playback and removes the listener.
 */
package com.zalbenor.mediacreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.filters.video.VideoFilterLightLeak;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FilterInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.transfer.impl.InterceptVideoTransfer;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The whole sequence plays in the full-screen preview, from clips made by the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PreviewActivityTest.CanvasSurfaceView.class)
public class PreviewActivityTest {
    /**
     * Frame size, frame rate and audio sample rate shared by every clip built here. RATE also
     * serves as "more than one second of samples" in the sound assertions.
     */
    private static final int W = 64, H = 36, FPS = 10, RATE = 8000;
    /**
     * Holds every PCM byte written while the listener is registered. Both the listener and count
     * lock on it, so a snapshot never overlaps a write.
     */
    private final ByteArrayOutputStream sound = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener soundListener =
            (track, data, format) -> {
                synchronized (sound) {
                    sound.write(data, 0, data.length);
                }
            };
    /**
     * Kept in a field so tearDown can stop the player even when a test fails part way through.
     */
    private PreviewActivity screen;

    @After
    public void tearDown() {
        // Null when a test failed before start returned.
        if (screen != null) {
            screen.stopPlayback();
        }
        ShadowAudioTrack.removeAudioDataListener(soundListener);
    }

    /** A clip of one grey (Y) whose sound is one 16-bit value, as the main screen fills it. */
    private static ClipInfo clip(String path, int seconds, int y, int sample) {
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        // One solid frame per tick: 3 s at FPS 10 gives 30 frames. U and V at 128 make each frame
        // a plain grey of luma y.
        for (int i = 0; i < seconds * FPS; i++) {
            video.write(FakeVideo.solidFrame(W, H, y, 128, 128), 0, FakeVideo.frameSize(W, H));
        }
        // The length FakeVideo reports for the installed media becomes both the clip's duration
        // and its timeline duration.
        long duration = new FakeVideo(path, W, H, FPS).audio(RATE, 1, pcm(seconds, sample)).install(video.toByteArray());
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(path);
        clip.setDuration(duration);
        clip.setTimelineDuration(duration);
        clip.setWidth(W);
        clip.setHeight(H);
        return clip;
    }

    private static byte[] pcm(int seconds, int sample) {
        // Mono, two bytes per sample: 3 s at 8000 Hz gives 48000 bytes, which is 24000 samples.
        byte[] pcm = new byte[RATE * 2 * seconds];
        for (int i = 0; i < pcm.length; i += 2) {
            // Little-endian, low byte first. For 1000 that is 232 and then 3 (3 x 256 + 232).
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    private PreviewActivity start(ClipSequenceInfo sequence) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra("com.zalbenor.mediacreator.ORIENTATION", 1)
                .putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", sequence);
        // setup runs create, start and resume. Idling the main looper then runs whatever those
        // steps posted, and after that the player must already be prepared.
        screen = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.player.isPrepared());
        return screen;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline of 15 s. A condition that never holds fails with "timed out"
        // instead of hanging the run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling on each round lets anything posted to the main looper run, such as toasts and
            // view changes, while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tap(View view) {
        // Only a down event at (10, 10) is sent. The tests judge the tap by its toast and by the
        // player state that follows.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool, so it must not be touched after this.
        event.recycle();
    }

    /** The surface as a canvas on a bitmap: each post records the centre pixel and whether red text shows. */
    static class CanvasHolder implements CanvasSurfaceHolder {
        final SurfaceView view;
        Bitmap bitmap;
        /**
         * One entry per post, in post order. The tests index it by post number.
         */
        final List<Integer> centres = new ArrayList<>();
        /**
         * Runs parallel to centres: the entry at the same index belongs to the same post.
         */
        final List<Boolean> texts = new ArrayList<>();
        /** The player's picture: the text's band lies half its width below its top. */
        Rect picture = new Rect();

        CanvasHolder(SurfaceView view) {
            this.view = view;
        }

        @Override public synchronized Canvas lockCanvas() {
            // Created once, at the view's size, so the view must already be laid out. It is
            // reused, so each frame is drawn over the previous one.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(bitmap);
        }
        @Override public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // The band starts half the picture's width below the picture's top and is w/8 rows
            // high, both cut to the bitmap. Example: a picture with top 0 and width 100 on a 100 x
            // 200 bitmap gives top 50 and rows min(12, 150) = 12.
            int w = bitmap.getWidth(), top = Math.min(picture.top + picture.width() / 2, bitmap.getHeight()), rows = Math.min(w / 8, bitmap.getHeight() - top);
            // The centre pixel is sampled once per post. This is what the colour assertions read.
            centres.add(bitmap.getPixel(w / 2, bitmap.getHeight() / 2));
            int[] band = new int[w * rows];
            bitmap.getPixels(band, 0, w, 0, top, w, rows);
            boolean red = false;
            for (int c : band) {
                // One strongly red, low-green pixel anywhere in the band is enough to count as
                // text.
                red |= Color.red(c) > 200 && Color.green(c) < 60;
            }
            texts.add(red);
        }
        /**
         * Synchronized like the post method, so a poll from the test sees a consistent count.
         */
        synchronized int posts() { return centres.size(); }
        /**
         * Blue channel of the centre pixel at post i. Grey frames have blue roughly equal to red,
         * so this tracks brightness.
         */
        synchronized int blue(int i) { return Color.blue(centres.get(i)); }
        /**
         * Reports the view's current bounds as the surface size.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, view.getWidth(), view.getHeight()); }
    }

    /** The display: a SurfaceView whose surface the test can read. */
    @Implements(SurfaceView.class)
    public static class CanvasSurfaceView extends ShadowSurfaceView {
        /**
         * The real SurfaceView this shadow stands for. Its size becomes the bitmap's size.
         */
        @RealObject SurfaceView view;
        CanvasHolder holder;

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // One holder per view, created on first use. holder(activity) therefore finds the same
            // one the player draws on.
            if (holder == null) {
                holder = new CanvasHolder(view);
            }
            return holder;
        }
    }

    private static CanvasHolder holder(PreviewActivity activity) {
        // The field stays null until something has called getHolder on the activity's SurfaceView.
        return ((CanvasSurfaceView) Shadow.extract(activity.getSurfaceView())).holder;
    }

    private int count(int sample) {
        byte[] bytes;
        synchronized (sound) {
            // Snapshot taken under the lock. The scan below then runs without blocking the
            // listener.
            bytes = sound.toByteArray();
        }
        int n = 0;
        // The i + 1 bound skips a trailing odd byte.
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            // Rebuilds the little-endian 16-bit value: the low byte is masked to 0..255 and the
            // high byte is shifted with its sign. For 700 the bytes are 188 and 2, giving 188 |
            // 512 = 700.
            if ((short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8)) == sample) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void sequencePlaysWithTransitionFilterSubtitleAndMusic() throws Exception {
        // Registered before the activity starts so the first buffers are captured too. It is
        // removed in tearDown.
        ShadowAudioTrack.addAudioDataListener(soundListener);
        // Two clips (dark A, light B) crossed over A's last 2 s; a light-leak filter; a red
        // subtitle from 0.5 s on; music of 1000 at half volume.
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        // A: 3 s, grey 60, sound 200. The transfer set on it crosses A into the next clip.
        ClipInfo a = clip("/sdcard/a.mp4", 3, 60, 200);
        a.setTransfer(new InterceptVideoTransfer("cross"));
        sequence.addClip(a);
        // B: 3 s, grey 200, silent. Any sound heard during B can only be the music.
        sequence.addClip(clip("/sdcard/b.mp4", 3, 200, 0));
        FilterInfo filter = new FilterInfo();
        filter.setFilter(new VideoFilterLightLeak("leak"));
        // Start and end are both -1 here. The assertions below expect the filter to affect A's
        // first frames.
        filter.setStartTime(-1);
        filter.setEndTime(-1);
        sequence.setFilter(filter);
        FontInfo text = new FontInfo();
        text.setContent("MMMMMMMM");
        text.setColor(Color.RED);
        text.setStyle(FontInfo.FontStyle.FILL);
        // Scale and position are fractions of the picture. CanvasHolder's band has to cover where
        // this text lands.
        text.setScale(0.1f);
        text.setPositionX(0.05f);
        text.setPositionY(0.5f);
        // Times are in microseconds: the subtitle starts at 0.5 s and ends well past the sequence.
        text.setStartTime(500000);
        text.setEndTime(60000000);
        sequence.getFonts().add(text);
        // Only installs fake media at the music path, with its 1000-valued sound. The returned
        // clip is not used.
        clip("/sdcard/music.mp4", 8, 16, 1000);
        // The music path plus 0 and 8000000 as its range, at volume 0.5.
        sequence.setAudio("/sdcard/music.mp4", "music", 0, 8000000, 0.5);

        PreviewActivity activity = start(sequence);
        CanvasHolder holder = holder(activity);
        // The same Rect object the player holds, so the band follows the player's picture as it is
        // laid out.
        holder.picture = activity.player.videoRect;
        // Three posts show that playback is running before the tap tries to pause it.
        waitFor(() -> holder.posts() >= 3);

        // A tap pauses; seeking then shows the frame at that time: B alone (it starts 2 s before
        // A's end and fades out over its last second) at A's end, 1.97 s in.
        tap(activity.getSurfaceViewLayout());
        waitFor(() -> activity.player.isPaused());
        // Posts made so far. The seek's frame is the next one, at index played.
        int played = holder.posts();
        // Acts as a user drag of the seek bar to 3000.
        activity.onProgressChanged(activity.seekBar, 3000, true);
        waitFor(() -> holder.posts() > played);
        // A high blue value means a light frame, that is B, not the dark A.
        assertTrue(holder.blue(played) > 150);
        // Until the player is idle, a second tap would not be taken as a replay.
        waitFor(() -> activity.player.isIdle()); // the seek ends by stopping the timeline

        // A tap on the stopped player replays it from the start.
        tap(activity.getSurfaceViewLayout());
        assertEquals(activity.getString(R.string.text_replay), ShadowToast.getTextOfLatestToast());
        // More than 60 posts and idle again means the replay ran through to its end.
        waitFor(() -> holder.posts() > 60 && activity.player.isIdle());

        // A (filtered: orange, not grey), then the cross-fade up to B, B's fade out to black, the end card.
        int start = played + 1;
        int first = holder.centres.get(start);
        // Grey would give red roughly equal to blue. A lead of more than 40 shows the light-leak
        // filter tinted A.
        assertTrue(Color.red(first) > Color.blue(first) + 40);
        int firstMix = start, peak, black;
        while (holder.blue(firstMix) < 40) firstMix++;
        // Follows the brightening while blue does not drop. peak is the last post before blue
        // falls.
        for (peak = firstMix; holder.blue(peak + 1) >= holder.blue(peak); peak++) ;
        // First post after the peak with blue at 10 or less: B has faded to black.
        for (black = peak; holder.blue(black) > 10; black++) ;
        // A stands alone for more than 3 posts, the cross-fade spans more than 8, the peak is
        // light, and more than 5 posts follow the black for the end card.
        assertTrue(firstMix > start + 3 && peak - firstMix > 8 && holder.blue(peak) > 150 && black < holder.posts() - 5);
        // The subtitle shows from its time on, over the picture.
        assertTrue(!holder.texts.get(0) && holder.texts.get(firstMix));

        // The clips' sound mixed with the music: A with music 200 + 500, B and the end card 500.
        assertTrue(count(700) > RATE);
        assertTrue(count(500) > RATE);
        // The music never plays at its full value.
        assertEquals(0, count(1000));
    }

    @Test
    public void previewPausesResumesEndsReplaysAndCloses() throws Exception {
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        // A single 1 s clip, so the end comes quickly.
        sequence.addClip(clip("/sdcard/c.mp4", 1, 100, 0));
        PreviewActivity activity = start(sequence);
        View controls = activity.findViewById(R.id.fullscreen_content_controls);

        // It plays at once; the controls hide after their delay.
        assertEquals(activity.getString(R.string.text_start_to_play), ShadowToast.getTextOfLatestToast());
        waitFor(() -> activity.player.isPlaying());
        // Advances the main looper's clock so the delayed hide of the controls runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, controls.getVisibility());
        CanvasHolder holder = holder(activity);
        // Waits for both a drawn frame and a moved seek bar, so the time text has been set.
        waitFor(() -> holder.posts() > 2 && activity.seekBar.getProgress() > 0);
        // Minutes and seconds, and under ten seconds in.
        assertTrue(activity.timeText.getText().toString().startsWith("00:0"));

        // Tap pauses, tap resumes.
        tap(activity.getSurfaceViewLayout());
        assertEquals(activity.getString(R.string.text_pause), ShadowToast.getTextOfLatestToast());
        waitFor(() -> activity.player.isPaused());
        // Read after the pause has taken effect. It must not move while paused.
        int pausedAt = activity.seekBar.getProgress();
        // Real time passes so playback could advance if it were still running. The idle then
        // flushes any UI update.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pausedAt, activity.seekBar.getProgress());
        tap(activity.getSurfaceViewLayout());
        assertEquals(activity.getString(R.string.text_continue), ShadowToast.getTextOfLatestToast());
        // The seek bar moving past the paused point shows playback resumed from where it stopped.
        waitFor(() -> activity.seekBar.getProgress() > pausedAt);

        // The end shows the controls again.
        waitFor(() -> {
            // Each poll also moves the looper clock by 400 ms, so delayed UI work at the end gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            return controls.getVisibility() == View.VISIBLE;
        });

        // A tap replays; back stops and finishes.
        tap(activity.getSurfaceViewLayout());
        assertEquals(activity.getString(R.string.text_replay), ShadowToast.getTextOfLatestToast());
        waitFor(() -> activity.player.isPlaying());
        // The back button both finishes the activity and leaves the player idle, checked at once
        // without waiting.
        activity.findViewById(R.id.button_send_back).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(activity.player.isIdle());
    }
}
