/*
 * A Robolectric test with native graphics that checks a subtitle added through the subtitle list
 * shows in VideoMainActivity's playback only at its time. A 40-frame video whose grey rises frame
 * by frame plays into a CanvasHolder, and the test swaps that holder in as the main screen's
 * surface. For each posted picture, the holder recovers the frame index from the grey and notes
 * whether blue text shows. The test opens the list from the caption button and adds one subtitle
 * from 1 s to 3 s in the time range dialog. It then saves, hands the result back, replays from the
 * start and checks the recorded frames. The player's drawing writes the holder while the test
 * thread reads it, so the test locks on it to clear and read.
 */
package com.zalbenor.mediacreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A subtitle added on the subtitle screen opened from the main screen, and saved, is drawn in the
 * frames the main screen then plays, at its time only, and not over the end card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitlePlaybackTest {
    /**
     * A 64 by 36 video at 10 fps with 40 frames lasts 4 s, so frame i is at i / 10 s.
     */
    static final int W = 64, H = 36, FPS = 10, FRAMES = 40;

    /** Records, for each posted picture, the video frame shown (from its grey) and whether blue text shows. */
    static class CanvasHolder implements CanvasSurfaceHolder {
        final Bitmap bitmap;
        final Map<Integer, Boolean> text = new HashMap<>();
        /**
         * The highest frame index recorded so far, or FRAMES once the end card has begun; it is
         * volatile because the test polls it without the lock.
         */
        volatile int last = 0;
        /**
         * Set if any picture posted after the clip's own frames shows blue text.
         */
        boolean overEnd = false;

        CanvasHolder(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        /**
         * Every lock returns a canvas on the same bitmap, so the picture drawn is still there when
         * it is posted and read.
         */
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public synchronized void unlockCanvasAndPost(Canvas canvas) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int grey = Color.red(bitmap.getPixel(w / 16, h / 2));
            // Undoes the colour conversion and then the 20 + 5 i rule. For example, a red of 63
            // gives 63 × 256 / 298 + 16 ≈ 70.1, and (70.1 − 20) / 5 rounds to frame 10.
            int frame = Math.round(((grey * 256 / 298f + 16) - 20) / 5);
            boolean blue = false;
            for (int x = 0; x < w; x++) {
                // Scans every column across a band of rows reaching an eighth of the width above
                // and below the middle row.
                for (int y = h / 2 - w / 8; y < h / 2 + w / 8; y++) {
                    int c = bitmap.getPixel(x, y);
                    // A pixel counts as text when its blue exceeds its red by more than 100; one
                    // such pixel is enough.
                    blue |= Color.blue(c) - Color.red(c) > 100;
                }
            }
            // the run's own frames, up to the fade to the end card, whose greys come again
            if (frame >= last && frame < FRAMES) {
                text.put(frame, blue);
                last = frame;
            } else {
                last = FRAMES;
                overEnd |= blue;
            }
        }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    }

    @Test
    public void savedSubtitleIsDrawnInThePlayedFramesAtItsTime() throws Exception {
        // 4 s, 10 fps, frame i grey 20 + 5 i
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        for (int i = 0; i < FRAMES; i++) {
            video.write(FakeVideo.solidFrame(W, H, 20 + 5 * i, 128, 128), 0, FakeVideo.frameSize(W, H));
        }
        ClipInfo clip = new ClipInfo();
        clip.setFilePath("/sdcard/v.mp4");
        // install returns the clip's length, which serves as both its duration and its timeline
        // duration.
        long duration = new FakeVideo("/sdcard/v.mp4", W, H, FPS).install(video.toByteArray());
        clip.setDuration(duration);
        clip.setTimelineDuration(duration);
        clip.setWidth(W);
        clip.setHeight(H);
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        sequence.addClip(clip);

        Intent intent = new Intent().putExtra("com.zalbenor.mediacreator.ORIENTATION", 1)
                .putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", sequence);
        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class, intent).setup().get();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            SurfaceView view = main.getSurfaceView();
            // the screen takes a new surface only while its player plays
            long playing = System.currentTimeMillis() + 10000;
            while (!main.player.isPlaying() && System.currentTimeMillis() < playing) {
                Thread.sleep(10);
            }
            CanvasHolder holder = new CanvasHolder(view.getWidth(), view.getHeight());
            // Each surface callback is told the surface changed to the recording holder, so the
            // player then draws into its bitmap.
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
            }

            // the caption button opens the list; one subtitle from 1 s to 3 s is added and saved
            main.findViewById(R.id.subTitleButton).performClick();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            // The main screen starts the subtitle list with request code 1, which it uses to tell
            // this result apart.
            assertEquals(1, started.requestCode);
            SubtitleActivity subtitles = Robolectric.buildActivity(SubtitleActivity.class, started.intent).setup().get();
            subtitles.findViewById(R.id.button_add_font).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_end_time)).setText("3000");
            ((EditText) dialog.findViewById(R.id.et_start_time)).setText("1000");
            dialog.findViewById(R.id.btn_confirm).performClick();
            // button_reset saves: the list screen finishes with RESULT_OK and the sequence, which
            // is handed back to the main screen below.
            subtitles.findViewById(R.id.button_reset).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(subtitles).getResultCode());
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(subtitles).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();

            // played from the start on the main screen
            synchronized (holder) {
                holder.text.clear();
                holder.last = 0;
                holder.overEnd = false;
            }
            main.togglePlayPause();
            // frames may be dropped on a busy machine: those that show are checked
            long end = System.currentTimeMillis() + 40000;
            // Waits until the end card has begun and playback has stopped, with a 40 s limit.
            while ((holder.last < FRAMES || main.player.isPlaying()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            synchronized (holder) {
                boolean before = false, during = false;
                for (Map.Entry<Integer, Boolean> e : holder.text.entrySet()) {
                    int frame = e.getKey();
                    // At 10 fps the subtitle spans frames 10 to 29 (1 s to 3 s). No blue is
                    // allowed before frame 9 or after 31, and blue is required from 17 to 23.
                    // Frames 9 to 16 and 24 to 31 are not checked, so timing near the edges does
                    // not fail the test.
                    if (frame < 9 || frame > 31) {
                        assertFalse("frame " + frame + " of " + holder.text, e.getValue());
                        before |= frame < 9;
                    } else if (frame >= 17 && frame <= 23) {
                        assertTrue("frame " + frame + " of " + holder.text, e.getValue());
                        during = true;
                    }
                }
                // This requires at least one frame from each window, so the checks above cannot
                // pass because frames were dropped.
                assertTrue(holder.text.toString(), before && during);
                // the end card, recomputed after the return, plays after the clip: no subtitle over it
                assertFalse(holder.overEnd);
            }
        } finally {
            // Stops the player in every case, so its thread does not outlive the test.
            main.stopPlayback();
        }
    }
}
