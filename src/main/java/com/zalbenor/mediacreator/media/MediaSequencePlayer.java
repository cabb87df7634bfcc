package com.zalbenor.mediacreator.media;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.zalbenor.mediacreator.engine.CanvasFrameRenderer;
import com.zalbenor.mediacreator.engine.PlaybackListener;
import com.zalbenor.mediacreator.engine.Player;
import com.zalbenor.mediacreator.engine.TaskQueueThread;
import com.zalbenor.mediacreator.engine.ThreadedPlayer;
import com.zalbenor.mediacreator.engine.TimelineEngine;
import com.zalbenor.mediacreator.filters.video.IVideoFilter;
import com.zalbenor.mediacreator.helper.AudioInfo;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FilterInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.text.TextOverlay;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

import java.util.Vector;

/**
 * @brief  This object is used to play the whole timeline, using TimelineEngine.
 *
 * */
public class MediaSequencePlayer {
    /**
     * The ordinal of kMsgSeek is the message code posted to the worker, so reordering these
     * constants changes it.
     */
    public enum WorkType {
        kMsgSeek,
        kMsgSeekDone
    }


    public static class SeekRequest extends TaskQueueThread.WorkPayload {
        public long position = 0;
    }


    int state;
    PlaybackListener listener = null;
    /**
     * Size of the video as the timeline last reported it.
     */
    int displayWidth;
    int displayHeight;
    /**
     * Where the picture lies on the surface, as setViewport last placed it; texts are drawn on it.
     */
    public final Rect videoRect = new Rect();
    /**
     * Set by prepare and kept after stop, so a stopped player replays.
     */
    private boolean prepared = false;


    TextOverlay fontStore = new TextOverlay();
    SurfaceHolder surfaceHolder = null;
    TimelineEngine timeline = null;
    CanvasFrameRenderer renderer = new CanvasFrameRenderer();
    private Player player = new ThreadedPlayer();
    private TaskQueueThread worker = null;
    private SeekRequest seekRequest = new SeekRequest();

    protected PlaybackListener eventForwarder = new SequenceEventForwarder(this);

    public FilterInfo replaceFilter(IVideoFilter filter, long start, long end) {
        return renderer.replaceFilter(filter,start,end);
    }

    public FilterInfo addFilter(IVideoFilter filter, long start, long end) {
        return replaceFilter(filter, start, end);
    }

    public FilterInfo addFilterInfo(FilterInfo filter) {
        renderer.addFilterInfo(filter);
        return filter;
    }

    public FilterInfo addFilter(FilterInfo filter) {
        return addFilterInfo(filter);
    }

    public void stopAudio() {
        timeline.getTransferController().getAudio().stop();
    }

    public void restart() throws InterruptedException {
        timeline.restart();
    }

    public void replay() throws InterruptedException {
        restart();
    }

    /**
     * Back to the start, showing its first frame, without playing.
     */
    public void rewind() throws InterruptedException {
        seekTo(0);
    }

    /**
     * Plays from the last position sought, with a seek worker again when stop dropped it.
     */
    public void play() throws InterruptedException {
        start();
        seekAndPlay(seekRequest.position, true);
    }

    public void start(long position, boolean runInBackground) throws InterruptedException {
        seekAndPlay(position, runInBackground);
    }

    public void setSpeed(double speed) {
        timeline.getTransferController().getAudio().setSpeed(speed);
    }

    public void playClip(int index) throws InterruptedException {
        timeline.playClip(index);
    }

    public void onPosition(int index) throws InterruptedException {
        playClip(index);
    }

    /**
     * Output is set to 2 channels at 48000 Hz here, whatever the clips contain.
     */
    public MediaSequencePlayer() {
        timeline = new TimelineEngine();
        timeline.setOutputRenderer(renderer);
        timeline.setOutputPlayer(player);
        timeline.setPlaybackListener(eventForwarder);
        MediaParams info  = new MediaParams();
        info.setChannelCount(2);
        info.setSampleRate(48000);
        player.setStream(info);
    }

    public void setViewport(int offsetX, int offsetY, int videoWidth, int videoHeight) {
        renderer.setViewport(offsetX,offsetY,videoWidth, videoHeight);
        videoRect.set(offsetX, offsetY, offsetX + videoWidth, offsetY + videoHeight);
    }

    public void setVideoRect(int offsetX, int offsetY, int videoWidth, int videoHeight) {
        setViewport(offsetX, offsetY, videoWidth, videoHeight);
    }

    /**
     * Ignored when transfer is null or index is not below the clip count.
     */
    public void setClipTransfer(int index, IVideoTransfer transfer) {
        if(transfer != null && index < timeline.getClips().size()) {
            ClipInfo clip = timeline.getClips().elementAt(index);
            clip.setTransfer(transfer);
        }
    }

    public void setTransfer(int index, IVideoTransfer transfer) {
        setClipTransfer(index, transfer);
    }

    /**
     * Every call reuses one SeekRequest, so a later call overwrites a position still queued.
     * Before start creates the worker, the position is stored and nothing is posted.
     */
    public synchronized void seekTo(long position) throws InterruptedException {
        this.seekRequest.position = position;
        if (this.worker != null) {
            this.worker.post(MediaSequencePlayer.WorkType.kMsgSeek.ordinal(), this.seekRequest, true);
        }
    }

    public void seekAndPlay(long position, boolean runInBackground) throws InterruptedException {
        timeline.seekAndPlay(position, runInBackground);
    }

    public void setSurface(SurfaceHolder surface) {
        timeline.setSurfaceHolder(surface);
        this.surfaceHolder = surface;
    }

    public void setDisplay(SurfaceHolder surface) {
        setSurface(surface);
    }

    public void setSurfaceHolder(SurfaceHolder surface) {
        setSurface(surface);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void addAudio(AudioInfo audio) {
        timeline.getTransferController().getAudio().addAudio(audio);
    }

    /**
     * The music becomes audio alone (none when null).
     */
    public void setAudio(AudioInfo audio) {
        clearAudios();
        if (audio != null) {
            addAudio(audio);
        }
    }

    public void clearAudios() {
        timeline.getTransferController().getAudio().clear();
    }

    /**
     * Volume (0 to 1) of the music.
     */
    public void setVolume(double volume) {
        timeline.getTransferController().getAudio().setVolume(volume);
    }

    public void addClip(ClipInfo clip) {
        timeline.addClip(clip);
    }

    public void setFonts(Vector<FontInfo> fonts) {
        fontStore.setFonts(fonts);
    }

    /**
     * Takes the texts of the sequence; the clips stay as set.
     */
    public void setClipInfo(ClipSequenceInfo sequence) {
        setFonts(sequence.getFonts());
    }

    public void clearFilters() {
        renderer.clearFilters();
    }

    public void removeAudio(AudioInfo audio) {
        timeline.getTransferController().getAudio().removeAudio(audio);
    }


    /**
     * Replaces every clip and recomputes the timeline. Each transfer is applied by index right
     * after its clip is added, so index i must name the clip just added.
     */
    public void setClips(Vector<ClipInfo> mediaClipList) {
        timeline.clearClips();
        for (int i = 0; i < mediaClipList.size(); i++) {
            ClipInfo clip = mediaClipList.elementAt(i);
            addClip(clip);
            setClipTransfer(i, clip.getTransfer());
        }
        timeline.recalculateTimeline();
    }

    public void resume() throws InterruptedException {
        timeline.resume();
    }

    /**
     * Synchronized with start, so the worker is not stopped while start is creating it. The worker
     * ends first, so a seek it is running does not meet the timeline stopping. Until play or start
     * makes a new one, seekTo only records positions.
     */
    public synchronized void stop() throws InterruptedException {
        if (worker != null) {
            worker.quit();
            worker = null;
        }
        timeline.stop();
    }

    public double getTimelinePosition() {
        return timeline.getDuration();
    }

    /**
     * Length of the timeline (µs).
     */
    public long getDuration() {
        return timeline.getDuration();
    }

    /**
     * Recalculates the timeline on every call, but creates the worker only when none exists.
     */
    public synchronized void start() {
        timeline.recalculateTimeline();
        if (worker == null) {
            worker = new SequenceMessageHandler(this);
        }
    }

    public void prepare() {
        start();
        prepared = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isStarted() {
        return isPrepared();
    }

    public boolean isInitialized() {
        return isPrepared();
    }

    public boolean isPlaying() {
        return timeline.isPlaying();
    }

    public boolean isPaused() {
        return timeline.isPaused();
    }

    public boolean isIdle() {
        return timeline.isIdle();
    }

    public boolean isStopped() {
        return isIdle();
    }

    public void pause() throws InterruptedException {
        timeline.pause();
    }

    public void reset() {

    }

    /**
     * Stops only the timeline; the worker keeps running.
     */
    public void release() throws InterruptedException {
        timeline.stop();
    }
}
