/*
 * Builds an export pipeline in which the timeline engine drives a YUV renderer and an audio mixer,
 * both writing into one MediaWriter, while timeline events pass through a ComposerEventForwarder
 * to the caller's listener. Callers open an output with its format, add clips, audio, fonts,
 * filters and transfers, then start or seek the timeline, and stop to finish the file. open fills
 * one MediaParams and hands that same object to the writer, mixer and renderer; the forwarder
 * reads its size for overlays.
 */
package com.zalbenor.mediacreator.media;

import android.media.MediaCodecInfo;

import com.zalbenor.mediacreator.engine.BufferedPlayer;
import com.zalbenor.mediacreator.engine.PlaybackListener;
import com.zalbenor.mediacreator.engine.TimelineEngine;
import com.zalbenor.mediacreator.engine.YuvFrameRenderer;
import com.zalbenor.mediacreator.helper.AudioInfo;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.FilterInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.text.TextOverlay;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

import java.io.IOException;
import java.util.Vector;

public class MediaComposer {
    /**
     * The same object goes to the writer, mixer and renderer in open; the forwarder reads its
     * width and height when drawing overlays.
     */
    MediaParams params = new MediaParams();
    PlaybackListener listener = null;
    TextOverlay fontStore = new TextOverlay();

    private MediaWriter writer = new MediaWriter();
    private TimelineEngine timeline = null;
    YuvFrameRenderer renderer = new YuvFrameRenderer();
    private BufferedPlayer audioMixer = new BufferedPlayer();

    protected PlaybackListener eventForwarder = new ComposerEventForwarder(this);

    public MediaComposer() {
        timeline = new TimelineEngine();

        // Both outputs feed the same writer, which open later points at the output file.
        this.renderer.setYuvOutput(this.writer);
        this.audioMixer.setSink(this.writer);

        timeline.setOutputRenderer(renderer);
        timeline.setOutputPlayer(audioMixer);
        timeline.setPlaybackListener(eventForwarder);
    }

    public FilterInfo addFilter(FilterInfo filter) {
        renderer.addFilter(filter);
        return filter;
    }

    public void stop() {
        try {
            // An interrupted stop is ignored so the writer is still stopped and released.
            timeline.stop();
        } catch (InterruptedException ignored) {
        }

        this.writer.stopAndRelease();
    }

    public void reset() {

    }

    public void setViewport(int offsetX, int offsetY, int width, int height) {
        renderer.setViewport(offsetX, offsetY, width, height);
    }

    public void setTransfer(int idx, IVideoTransfer transfer) {
        // Null transfers and indices at or beyond the current clip count are ignored.
        if (transfer != null && idx < timeline.getClips().size()) {
            timeline.getClips().elementAt(idx).setTransfer(transfer);
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void addAudio(AudioInfo audio) {
        timeline.getTransferController().getAudioTrack().addAudio(audio);
    }

    public void addClip(ClipInfo clip) {
        timeline.addClip(clip);
    }

    public void setFonts(Vector<FontInfo> fonts) {
        fontStore.setFonts(fonts);
    }

    public boolean open(String path, long duration, int width, int height, int frameRate, int channelCount, int sampleRate) {
        MediaParams stream = this.params;
        stream.width = width;
        stream.height = height;
        stream.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        stream.frameRate = frameRate;
        stream.videoDurationUs = duration;

        stream.rotation = 0;
        stream.cropLeft = 0;
        // Crop edges are rounded down to a multiple of 8, e.g. a width of 1366 gives cropRight
        // 1360 while stride stays 1366.
        stream.cropRight = width / 8 * 8;
        stream.cropTop = 0;
        stream.cropBottom = height / 8 * 8;
        stream.stride = width;

        stream.sampleRate = sampleRate;
        stream.channelCount = channelCount;
        stream.audioDurationUs = duration;

        try {
            // Mixer and renderer receive the stream only once the writer has started; an
            // IOException or a false start returns false and leaves them untouched.
            if (this.writer.start(path, stream)) {
                this.audioMixer.setStream(stream);
                renderer.setClip(stream);
                return true;
            }
        } catch (IOException ignored) {
        }

        return false;
    }

    public void start() {
        timeline.recalculateTimeline();
    }

    public void setClips(Vector<ClipInfo> clips) {
        // Clearing first means the index passed to setTransfer refers to clips from this list
        // rather than ones added earlier.
        timeline.clearClips();

        for(int i = 0; i < clips.size(); ++i) {
            ClipInfo clip = clips.elementAt(i);
            this.addClip(clip);
            this.setTransfer(i, clip.getTransfer());
        }
    }

    public void seekToStart() throws InterruptedException {
        timeline.seekAndPlay(0, false);
    }
}
