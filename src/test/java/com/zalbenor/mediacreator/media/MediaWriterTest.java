/*
 * Feeds MediaWriter raw video frames and PCM through Robolectric's codec shadow, with encoders
 * that copy input to output, and reads back from RecordingMuxer the timestamps the muxer received.
 * Both inputs restart at time 0 for a second clip, so the test shows how the writer keeps each
 * track's times rising.
 */
package com.zalbenor.mediacreator.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingMuxer.class)
public class MediaWriterTest {
    /**
     * Copies the input buffer to the output, so each encoded sample keeps its raw size.
     */
    private static final ShadowMediaCodec.CodecConfig.Codec COPY = (in, out) -> out.put(in);

    @Before
    public void setUp() {
        RecordingMuxer.clear();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, COPY));
        // Audio input buffers of 1000 bytes hold 500 mono 16-bit frames, 0.5 s at 1000 Hz.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1000, 1000, COPY));
    }

    /**
     * Both feeds start their clocks over, audio comes larger than the encoder's input buffer;
     * the muxer still gets growing times on both tracks, and nothing after the stop.
     */
    @Test
    public void restartingTimesReachTheMuxerGrowing() throws Exception {
        MediaParams p = new MediaParams();
        p.width = 16;
        p.height = 8;
        p.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        p.frameRate = 25;
        p.sampleRate = 1000;
        p.channelCount = 1;
        File out = File.createTempFile("writer", ".mp4");
        MediaWriter writer = new MediaWriter();
        assertTrue(writer.start(out.getPath(), p));

        // NV12 size: 16 x 8 luma bytes plus half as many chroma bytes, 192 in all.
        byte[] frame = new byte[16 * 8 * 3 / 2];
        for (int clip = 0; clip < 2; clip++) {
            for (long t = 0; t < 120000; t += 40000) {
                writer.writeVideo(frame, t);
            }
            // At 2000 bytes per second, 2500 bytes last 1.25 s and fill buffers of 1000, 1000 and
            // 500 bytes.
            writer.writeAudio(new byte[2500], 0); // 1.25 s, three input buffers
        }
        writer.stopAndRelease();
        // Written after release; the sample counts below show it never reaches the muxer.
        writer.writeVideo(frame, 500000);

        List<Long> video = RecordingMuxer.times(RecordingMuxer.track("video/"));
        List<Long> audio = RecordingMuxer.times(RecordingMuxer.track("audio/"));
        assertEquals(6, video.size());
        assertEquals(Long.valueOf(0), video.get(0));
        // The second clip's frames at 0, 40 and 80 ms arrive at 120, 160 and 200 ms, one 40 ms
        // frame after the first clip's last.
        assertEquals(Long.valueOf(120000), video.get(3));
        assertEquals(Long.valueOf(200000), video.get(5));
        assertEquals(6, audio.size());
        // Audio buffers land at 0, 0.5 and 1.0 s, then the second clip's audio continues from 1.25
        // s.
        assertEquals(Long.valueOf(500000), audio.get(1));
        assertEquals(Long.valueOf(1250000), audio.get(3));
        assertTrue(out.length() > 0);
    }
}
