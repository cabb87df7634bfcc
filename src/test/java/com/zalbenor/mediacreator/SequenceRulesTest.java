/*
 * Exercises the sequence engine's rules directly, without the activity. MediaSequencePlayer is fed
 * FakeVideo clips and drawn into PreviewActivityTest's CanvasHolder, so centre pixels tell which
 * source frame was shown. A listener records the positions reported while a crossed pair of clips
 * plays. The audio mix is checked by reading one buffer out of a TransferEngine whose clip sound
 * comes from a hand-made reader. Smaller checks cover the end card's silence timestamps, overlay
 * reuse in the preview and export renderers, and a text's time window in TextOverlay.
 */
package com.zalbenor.mediacreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceView;

import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.engine.CanvasFrameRenderer;
import com.zalbenor.mediacreator.engine.Decoder;
import com.zalbenor.mediacreator.engine.MediaReader;
import com.zalbenor.mediacreator.engine.PlaybackListener;
import com.zalbenor.mediacreator.engine.Player;
import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.engine.SinglePlayerEngine;
import com.zalbenor.mediacreator.engine.YuvFrameRenderer;
import com.zalbenor.mediacreator.helper.AudioInfo;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.media.BitmapFrameSource;
import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.MediaSequencePlayer;
import com.zalbenor.mediacreator.media.MediaWriter;
import com.zalbenor.mediacreator.media.VideoFrame;
import com.zalbenor.mediacreator.text.TextOverlay;
import com.zalbenor.mediacreator.transfer.TransferEngine;
import com.zalbenor.mediacreator.transfer.impl.InterceptVideoTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Rules the sequence player rests on: timeline to clip time, a transition's overlap, the sound mix, when a text shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SequenceRulesTest {

    private static short sample(byte[] pcm, int i) {
        // One little-endian 16-bit sample at sample index i, which is byte offset 2i. The high
        // byte keeps its sign.
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    @Test
    public void timelineTimeMapsToClipTimeBySpeedAndOutPoint() throws Exception {
        // 3 s at 10 fps, frame i grey 20 + 10 i; trimmed to start at 1 s, played at 2x: 1 s long;
        // then a grey 50 clip of 1 s.
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        for (int i = 0; i < 30; i++) {
            // Grey rises 10 per frame, so a centre value names its frame: frame 20 is 220.
            video.write(FakeVideo.solidFrame(64, 36, 20 + 10 * i, 128, 128), 0, FakeVideo.frameSize(64, 36));
        }
        ClipInfo clip = new ClipInfo();
        clip.setFilePath("/sdcard/t.mp4");
        clip.setDuration(new FakeVideo("/sdcard/t.mp4", 64, 36, 10).install(video.toByteArray()));
        clip.setTimelineDuration(clip.getDuration());
        // The existing comment takes this as starting the clip 1 s into its source.
        clip.setOutPoint(1000000);
        // At 2x, each timeline microsecond covers two in the clip.
        clip.setSpeed(2);
        clip.setWidth(64);
        clip.setHeight(36);
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        // Laying out the view gives the holder's bitmap a 64 x 36 size.
        view.layout(0, 0, 64, 36);
        PreviewActivityTest.CanvasHolder holder = new PreviewActivityTest.CanvasHolder(view);
        MediaSequencePlayer player = new MediaSequencePlayer();
        Vector<ClipInfo> clips = new Vector<>();
        clips.add(clip);
        ByteArrayOutputStream grey = new ByteArrayOutputStream();
        for (int i = 0; i < 10; i++) {
            grey.write(FakeVideo.solidFrame(64, 36, 50, 128, 128), 0, FakeVideo.frameSize(64, 36));
        }
        ClipInfo second = new ClipInfo();
        second.setFilePath("/sdcard/t2.mp4");
        second.setDuration(new FakeVideo("/sdcard/t2.mp4", 64, 36, 10).install(grey.toByteArray()));
        second.setTimelineDuration(second.getDuration());
        second.setWidth(64);
        second.setHeight(36);
        // The last clip's transition has no clip to go into: its frames are drawn as they are.
        second.setTransfer(new InterceptVideoTransfer("x"));
        clips.add(second);
        player.setClips(clips);
        player.prepare();
        // The total timeline length computed by prepare from both clips.
        assertEquals(2033333, player.getDuration());
        player.setViewport(0, 0, 64, 36);
        player.setSurface(holder);
        try {
            // 0.5 s on the timeline is 1 s + 2 x 0.5 s in the clip: frame 20 (grey 220).
            player.seekTo(500000);
            long end = System.currentTimeMillis() + 10000;
            while (holder.posts() < 1 && System.currentTimeMillis() < end) Thread.sleep(20);
            // A tolerance of 2 allows for rounding when YUV is converted to RGB.
            assertEquals(220, Color.red(holder.centres.get(0)), 2);
            Thread.sleep(500); // the seek ends by stopping the timeline
            // Playing from there starts at that frame (or the next, at 2x every other is drawn).
            player.start(500000, true);
            while (holder.posts() < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
            int red = Color.red(holder.centres.get(1));
            // 218 to 232 covers frame 20 (220) and frame 21 (230), each with a small margin.
            assertTrue(red >= 218 && red <= 232);
            // 1.5 s is in the second clip, after the first one's 1 s.
            player.seekTo(1500000);
            end = System.currentTimeMillis() + 10000;
            // Polls the latest post until it shows the second clip's grey 50. Using the newest
            // post skips any frames still arriving from the first clip.
            while (Math.abs(Color.red(holder.centres.get(holder.posts() - 1)) - 50) > 2) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            // A time past the last clip plays nothing.
            player.start(5000000, true);
            // Checked right after start: nothing is left to play, so the player stays idle.
            assertTrue(player.isIdle());
        } finally {
            // Always stopped, so a failed assertion does not leave playback running into later
            // tests.
            player.stop();
        }
    }

    /** Plays a 3 s clip crossed over its last 2 s into one of the given length, from a time, to the end: the times shown. */
    private static List<Long> playCrossed(int seconds, long from) throws Exception {
        Vector<ClipInfo> clips = new Vector<>();
        // A is always 3 s and B has the requested length. Every frame is the same grey, since only
        // the reported times matter.
        for (int length : new int[] {3, seconds}) {
            ByteArrayOutputStream video = new ByteArrayOutputStream();
            for (int i = 0; i < length * 10; i++) {
                video.write(FakeVideo.solidFrame(64, 36, 100, 128, 128), 0, FakeVideo.frameSize(64, 36));
            }
            ClipInfo clip = new ClipInfo();
            // Paths x0 and x1, taken from the list size before each add.
            clip.setFilePath("/sdcard/x" + clips.size() + ".mp4");
            clip.setDuration(new FakeVideo(clip.getFilePath(), 64, 36, 10).install(video.toByteArray()));
            clip.setTimelineDuration(clip.getDuration());
            clip.setWidth(64);
            clip.setHeight(36);
            clips.add(clip);
        }
        // The transfer on A crosses it into B.
        clips.get(0).setTransfer(new InterceptVideoTransfer("x"));
        MediaSequencePlayer player = new MediaSequencePlayer();
        player.setClips(clips);
        player.prepare();
        // A thread-safe list, so the listener can append while the test thread later reads it.
        List<Long> times = new CopyOnWriteArrayList<>();
        // Released once by onEnd. The await below bounds the whole playback at 20 s.
        CountDownLatch end = new CountDownLatch(1);
        player.setListener(new PlaybackListener() {
            @Override public void onEnd() { end.countDown(); }
            @Override public void onSizeChanged(int width, int height) { }
            @Override public void onPosition(long position) { times.add(position); }
            @Override public void onVideoEnd() { }
            @Override public void onFrame(long position) { }
            @Override public void onPreviewEnd() { }
            @Override public void onPlaybackEnd() { }
        });
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 64, 36);
        player.setViewport(0, 0, 64, 36);
        player.setSurface(new PreviewActivityTest.CanvasHolder(view));
        try {
            player.start(from, true);
            assertTrue("stalled", end.await(20, TimeUnit.SECONDS));
            assertTrue(player.isIdle());
        } finally {
            player.stop();
        }
        // Positions in the order reported, which is what the step checks rely on.
        return times;
    }

    @Test
    public void aNextClipShorterThanTheOverlapEndsThePlayback() throws Exception {
        // B (1 s) starts at 1.03 s and ends before A (3 s) does: playback ends with A.
        List<Long> times = playCrossed(1, 0);
        // The last position reported is close to A's 3 s end, so playback ran through A even
        // though B had already finished.
        assertTrue(times.get(times.size() - 1) >= 2800000);
    }

    @Test
    public void playFromInsideATransitionOverlapGoesOnAlongTheTimeline() throws Exception {
        // B (3 s) starts at 1.03 s; from 2 s, B goes on from its 0.97 s: no step back when A ends.
        List<Long> times = playCrossed(3, 2000000);
        // The first position reported is exactly the requested start.
        assertEquals(2000000, (long) times.get(0));
        for (int i = 1; i < times.size(); i++) {
            // Each position is strictly later than the one before and at most 0.3 s after it. A
            // jump back when A ends would fail here.
            assertTrue("after " + times.get(i - 1), times.get(i) > times.get(i - 1) && times.get(i) - times.get(i - 1) <= 300000);
        }
        // Playback reaches close to B's end on the timeline.
        assertTrue(times.get(times.size() - 1) >= 3800000);
    }

    @Test
    public void soundIsTheClipsPlusTheMusicAtItsVolumeClipped() {
        byte[] music = new byte[8000 * 2];
        for (int i = 0; i < music.length; i += 2) {
            // Every music sample is 10000. At volume 0.5 the mix expects 5000 from it.
            music[i] = (byte) 10000;
            music[i + 1] = (byte) (10000 >> 8);
        }
        // The music file has one blank 16 x 16 frame and one second of that sound.
        new FakeVideo("/sdcard/m.mp4", 16, 16, 10).audio(8000, 1, music).install(new byte[FakeVideo.frameSize(16, 16)]);
        AudioInfo audio = new AudioInfo();
        audio.setPath("/sdcard/m.mp4");
        audio.setVolume(0.5);

        TransferEngine transfer = new TransferEngine();
        SinglePlayerEngine engine = new SinglePlayerEngine();
        // The transfer's current engine is the single-player engine. Its player supplies the clip
        // sound that the music is mixed into.
        transfer.setCurrent(engine, null);
        Player clipSound = engine.getPlayer();
        clipSound.setReader(new MediaReader() {
            // The reader returns exactly one buffer and then reports itself finished.
            boolean read = false;
            @Override public MediaParams getStream() { return null; }
            @Override public void seek(long timestamp) { }
            @Override public boolean isFinished() { return read; }
            @Override public boolean readBuffer(MediaParams stream, VideoFrame frame) {
                if (read) return false;
                read = true;
                // Four 16-bit samples, whose values the assertions below spell out.
                frame.data = new byte[] {(byte) 0x30, (byte) 0x75, (byte) 0xd0, (byte) 0x8a, 100, 0, 0, 0};
                return true;
            }
        });
        clipSound.start(0, 0, 0);
        // Music is added after the clip sound has started, so the first read mixes both.
        transfer.getAudio().addAudio(audio);

        MediaParams stream = new MediaParams();
        // 8000 Hz mono, matching the music, so samples line up one to one.
        stream.setSampleRate(8000);
        stream.setChannelCount(1);
        VideoFrame out = new VideoFrame();
        assertTrue(transfer.getAudio().readBuffer(stream, out));
        // 30000 + 5000 and -30000 + 5000, 100 + 5000, 0 + 5000: clipped to 16 bits.
        assertEquals(32767, sample(out.data, 0));
        assertEquals(-25000, sample(out.data, 1));
        assertEquals(5100, sample(out.data, 2));
        assertEquals(5000, sample(out.data, 3));
        // No clip sound left: nothing is read, the music waits.
        assertFalse(transfer.getAudio().readBuffer(stream, out));
        assertTrue(transfer.getAudio().isFinished());
        // Clears what the mix holds so nothing carries over.
        transfer.getAudio().clear();
    }

    /** The end card's silence (2048 bytes, 10666 us a buffer) is stamped from where it is: its start, a seek, releaseAudio. */
    @Test
    public void theEndCardsSilenceIsStampedFromWhereItIs() {
        Decoder.FrameInfo card = new Decoder.FrameInfo();
        card.setThumbnail(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        card.setWidth(12);
        card.setHeight(8);
        card.setTimestamp(2000000);
        BitmapFrameSource source = new BitmapFrameSource();
        // Loads the card as the frame source. Its audio is the silence read below.
        source.fillFrame(card, true);
        VideoFrame frame = new VideoFrame();
        long[] times = new long[6];
        for (int i = 0; i < 6; i++) {
            // Reads 0 and 1 come from the start, 2 and 3 from the 1 s seek, and 4 and 5 from 0
            // again after the release.
            if (i == 2) source.seekAudio(1000000);
            if (i == 4) source.releaseAudio();
            assertTrue(source.readAudioFrame(frame));
            // Only the timestamp is compared. The silent data itself is not checked.
            times[i] = frame.timestamp;
        }
        assertArrayEquals(new long[] {0, 10666, 1000000, 1010666, 0, 10666}, times);
    }

    @Test
    public void aTextGivenAgainMovesAndTheExportTakesALargerClip() {
        Bitmap text = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        text.eraseColor(Color.RED);
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 16, 8);
        PreviewActivityTest.CanvasHolder holder = new PreviewActivityTest.CanvasHolder(view);
        CanvasFrameRenderer preview = new CanvasFrameRenderer();
        preview.setViewport(0, 0, 16, 8);
        Renderer.RenderFrame frame = new Renderer.RenderFrame();
        // A frame is submitted before any overlay is set, and drawn afterwards.
        preview.submitFrame(frame);
        preview.setOverlay(0, 0, text);
        // Passing the same bitmap again must move it, not drop it. Otherwise nothing red would be
        // drawn at (10, 4).
        preview.setOverlay(10, 4, text); // the same text, moved: kept, not recycled
        preview.drawFrame(holder, frame, 0);
        // The pixel at the second position is red on the 16 x 8 viewport.
        assertEquals(Color.RED, holder.bitmap.getPixel(10, 4));

        List<byte[]> written = new ArrayList<>();
        YuvFrameRenderer export = new YuvFrameRenderer();
        export.setYuvOutput(new MediaWriter() {
            // Cloned, so a buffer the renderer reuses cannot change frames already recorded.
            @Override public void writeVideo(byte[] yuv, long ptsUs) { written.add(yuv.clone()); }
        });
        MediaParams size = new MediaParams();
        size.width = 16;
        size.height = 8;
        // The export size is read from these MediaParams fields.
        export.setClip(size);
        export.setOverlay(0, 0, text);
        export.setOverlay(10, 4, text);
        export.submitFrame(frame);
        export.drawFrame(null, frame, 0);
        size.width = 32; // a larger frame: the YUV buffer grows with it
        size.height = 16;
        export.setClip(size);
        export.submitFrame(frame);
        export.drawFrame(null, frame, 0);
        // YUV 4:2:0: a 32 x 16 luma plane of 512 bytes plus two quarter-size chroma planes of 128
        // each, 768 bytes in all.
        assertEquals(32 * 16 * 3 / 2, written.get(1).length);
        // Offset 4 x 32 + 10 = 138 is row 4, column 10 of the luma plane, where the moved text
        // starts in the larger frame.
        assertEquals(76, written.get(1)[4 * 32 + 10] & 0xff); // red's Y
    }

    @Test
    public void aTextShowsFromItsEndTimeToItsStartTime() {
        FontInfo font = new FontInfo();
        font.setContent("A");
        font.setColor(Color.RED);
        font.setStartTime(1000000);
        font.setEndTime(2000000);
        Vector<FontInfo> fonts = new Vector<>();
        fonts.add(font);
        TextOverlay overlay = new TextOverlay();
        overlay.setFonts(fonts);
        VideoFrame frame = new VideoFrame();
        frame.width = 100;
        frame.height = 50;
        // Before the start and exactly at the end time nothing is drawn, so the end time is
        // exclusive.
        for (long t : new long[] {500000, 2000000}) {
            frame.timestamp = t;
            overlay.draw(frame);
            assertNull(frame.bitmap);
        }
        frame.timestamp = 1500000;
        // Halfway through the window the text is drawn into a bitmap the width of the frame.
        overlay.draw(frame);
        assertNotNull(frame.bitmap);
        assertEquals(100, frame.bitmap.getWidth());
    }
}
