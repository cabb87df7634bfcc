/*
 * Builds short videos with FakeVideo from 8 x 64 NV12 frames at 10 fps, whose luma either rises
 * frame by frame or stays one grey. It checks the thumbnail strip that VideoScrollBar renders from
 * a ClipSequenceInfo, and the frame MediaReader takes when the decoder reports a crop. The tests
 * compare a sampled pixel's red with the Y value of the frame it should come from, within a
 * tolerance of 8, so a piece shows which frame it was taken from.
 */
package com.zalbenor.mediacreator.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.media.MediaReader;
import com.zalbenor.mediacreator.transfer.impl.LeftTurnTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoScrollBarTest {
    /** The strip of a 2x clip samples the whole clip: its last piece is a frame near the end. */
    @Test
    public void stripOfSpedUpClipReachesItsEnd() {
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        for (int i = 0; i < 42; i++) {
            // Frame i has Y 10 + 5i, so a piece's red tells which frame it shows.
            video.write(FakeVideo.solidFrame(8, 64, 10 + 5 * i, 128, 128), 0, FakeVideo.frameSize(8, 64));
        }
        // 42 frames at 10 fps last 4.2 s.
        long duration = new FakeVideo("/sdcard/fast.mp4", 8, 64, 10).install(video.toByteArray());
        ClipInfo clip = new ClipInfo();
        clip.setFilePath("/sdcard/fast.mp4");
        clip.setTimelineDuration(duration);
        clip.setSpeed(2);
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        sequence.addClip(clip);

        VideoScrollBar strip = new VideoScrollBar(RuntimeEnvironment.getApplication());
        strip.setClipSequenceInfo(sequence);
        // Max is the sped-up length in ms, 4200 / 2 = 2100.
        strip.setMax((int) (duration / 1000 / clip.getSpeed()));
        strip.generateThumbnails();

        // Six pieces 20 px wide, 0.7 s of the clip apart: the last one shows the frame at 3.5 s.
        assertEquals(10 + 5 * 35, Color.red(strip.thumbnails.getPixel(101, 80)), 8);
    }

    /** A device decoder reports its crop with the last column and row included: the frame taken is whole and upright. */
    @Test
    public void aFrameTakenWithTheDecodersCropIsWhole() throws Exception {
        byte[] frame = FakeVideo.solidFrame(8, 6, 200, 128, 128);
        for (int j = 0; j < 6; j++) {
            // Sets the luma byte of column 7 in row j: the last column gets Y 50, and the rest
            // stay at 200.
            frame[j * 8 + 7] = 50;
        }
        new FakeVideo("/sdcard/crop.mp4", 8, 6, 10).install(frame);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource("/sdcard/crop.mp4");
        MediaFormat format = extractor.getTrackFormat(0); // the stand-in decoder reports this format
        format.setInteger("crop-left", 0);
        format.setInteger("crop-top", 0);
        // Crop bounds are inclusive: right 7 and bottom 5 mean 8 columns and 6 rows, the whole
        // frame.
        format.setInteger("crop-right", 7);
        format.setInteger("crop-bottom", 5);
        MediaReader reader = new MediaReader();
        assertTrue(reader.openVideo("/sdcard/crop.mp4"));
        Bitmap taken = reader.captureFrame(0, 0, 0, 0);
        assertEquals(8, taken.getWidth());
        assertEquals(6, taken.getHeight());
        for (int j = 0; j < 6; j++) {
            // Column 7 must keep its 50 on every row, so the last column is neither dropped nor
            // replaced by its neighbour.
            assertEquals(200, Color.red(taken.getPixel(6, j)), 2);
            assertEquals(50, Color.red(taken.getPixel(7, j)), 2);
        }
    }

    /** A strip of whole pieces: 40 frames at 8x64 make 200 px, ten pieces of 20, the last at 3.6 s. */
    @Test
    public void stripOfWholePiecesEndsAtItsLastPiece() {
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        // 40 frames at 10 fps last 4 s, a max of 4000 ms.
        for (int i = 0; i < 40; i++) {
            video.write(FakeVideo.solidFrame(8, 64, 10 + 5 * i, 128, 128), 0, FakeVideo.frameSize(8, 64));
        }
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        sequence.addClip(clip("/sdcard/whole.mp4", video.toByteArray()));
        VideoScrollBar strip = strip(sequence);

        // x 195 falls in the tenth piece, 180 to 199, whose frame at 3.6 s has Y 190.
        assertEquals(10 + 5 * 36, Color.red(strip.thumbnails.getPixel(195, 80)), 8);
    }

    /**
     * A 2 s transition starts the second 3 s clip at 1.03 s of the 4.03 s strip, 51 of 201 px; its
     * 20 px boundary marker starts there too.
     */
    @Test
    public void stripPlacesAClipAfterATransitionAtItsInPoint() {
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        // 30 frames of grey 50 last 3 s.
        ClipInfo first = clip("/sdcard/first.mp4", solid(30, 50));
        first.setTransfer(new LeftTurnTransfer("left"));
        sequence.addClip(first);
        sequence.addClip(clip("/sdcard/second.mp4", solid(30, 200)));
        VideoScrollBar strip = strip(sequence);

        // x 45 lies before the second clip's start at 51 px, and x 56 after it.
        assertEquals(50, Color.red(strip.thumbnails.getPixel(45, 80)), 8);
        assertEquals(200, Color.red(strip.thumbnails.getPixel(56, 80)), 8);
        strip.layout(0, 0, 600, 160);
        Bitmap shown = Bitmap.createBitmap(600, 160, Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(shown));
        // Draws the view laid out at 600 x 160 and checks the marker's colour at a pixel 61 px
        // right of x 300.
        assertEquals(0x21, Color.red(shown.getPixel(300 + 61, 80)));
    }

    private static byte[] solid(int frames, int grey) {
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            video.write(FakeVideo.solidFrame(8, 64, grey, 128, 128), 0, FakeVideo.frameSize(8, 64));
        }
        return video.toByteArray();
    }

    private static ClipInfo clip(String path, byte[] frames) {
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(path);
        // The clip's end point is its installed length in µs, 3 s for 30 frames.
        clip.setTimelineDuration(new FakeVideo(path, 8, 64, 10).install(frames));
        clip.setSpeed(1);
        return clip;
    }

    /** The strip as the text screen makes it: its max is the sequence's length in ms. */
    private static VideoScrollBar strip(ClipSequenceInfo sequence) {
        // Must run before getTotalDuration is read for the max.
        sequence.recalculateDuration();
        VideoScrollBar strip = new VideoScrollBar(RuntimeEnvironment.getApplication());
        strip.setClipSequenceInfo(sequence);
        strip.setMax((int) (sequence.getTotalDuration() / 1000));
        strip.generateThumbnails();
        return strip;
    }
}
