package com.zalbenor.mediacreator.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;


import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;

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
            video.write(FakeVideo.solidFrame(8, 64, 10 + 5 * i, 128, 128), 0, FakeVideo.frameSize(8, 64));
        }
        long duration = new FakeVideo("/sdcard/fast.mp4", 8, 64, 10).install(video.toByteArray());
        ClipInfo clip = new ClipInfo();
        clip.setFilePath("/sdcard/fast.mp4");
        clip.setTimelineDuration(duration);
        clip.setSpeed(2);
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        sequence.addClip(clip);

        VideoScrollBar strip = new VideoScrollBar(RuntimeEnvironment.getApplication());
        strip.setClipSequenceInfo(sequence);
        strip.setMax((int) (duration / 1000 / clip.getSpeed()));
        strip.generateThumbnails();

        // Six pieces 20 px wide, 0.7 s of the clip apart: the last one shows the frame at 3.5 s.
        assertEquals(10 + 5 * 35, Color.red(strip.thumbnails.getPixel(101, 80)), 8);
    }
}
