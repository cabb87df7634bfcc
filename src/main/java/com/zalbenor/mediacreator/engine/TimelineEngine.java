/*
 * Arranges a list of ClipInfo on one timeline and drives playback, seeking and preview. Both
 * SinglePlayerEngines render into a TransferRenderer, while a TransferEngine is told which engine
 * and clip are current and next. play, seekToTime and seekAndPlay each find a clip, open it in the
 * active engine's HybridMediaSource, wire the listeners and prepare the following clip on the
 * inactive engine. Engine events pass through FrameRenderListener to EngineEventRelay, which maps
 * clip time to timeline time, advances clipIndex and swaps engines at each picture end.
 * recalculateTimeline has to run after the list changes, so that in points are valid for seeking.
 */
package com.zalbenor.mediacreator.engine;

import android.view.SurfaceHolder;

import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.media.BitmapFrameSource;
import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.VideoFrame;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;
import com.zalbenor.mediacreator.transfer.TransferEngine;
import com.zalbenor.mediacreator.transfer.TransferRenderer;

import java.util.Iterator;
import java.util.Vector;

/**
 * Plays the clip list as one timeline with two SinglePlayerEngines. The active one plays the
 * current clip while the inactive one is prepared with the next. They swap in onVideoEnd when the
 * current clip's picture ends.
 */
public class TimelineEngine implements TransferRenderer.ClipChangeListener {

    /**
     * Listener on the active engine. It is the only one given an owner, so its frame, position and
     * end events reach engineEventRelay.
     */
    private FrameRenderListener currentListener;
    /**
     * Listener on the inactive engine. It never forwards events; it only sets ended and crops the
     * buffered renderer on size changes.
     */
    private FrameRenderListener nextListener;
    private Renderer outputRenderer;
    private PlaybackListener playbackListener;
    private Player outputPlayer;

    private Vector<ClipInfo> clips;

    private SinglePlayerEngine playerA;
    private SinglePlayerEngine playerB;
    private HybridMediaSource sourceA;
    private HybridMediaSource sourceB;

    private SinglePlayerEngine activePlayer;

    /**
     * Index of the clip in play. It is -1 after stop or clearPlayback and once playback runs past
     * the last clip, which onEnd and onPlaybackEnd read as the end.
     */
    private int clipIndex;
    /**
     * Set together with clipIndex by play and the seeks, and reset to -1 with it.
     * EngineEventRelay.onEnd uses it to choose between catching up to clipIndex and handing on the
     * clip two ahead.
     */
    private int pendingIndex;

    /**
     * Clip in play, or null when idle; isPlaying, isPaused and isIdle all test it first.
     */
    private ClipInfo currentClip;

    /**
     * Throttle flag passed to transferHub and startPlayback. play sets it true, seekAndPlay copies
     * its argument and restart reuses it.
     */
    private boolean autoPlay;
    private long totalDuration;
    /**
     * Reference transferHub time for the hold check: -1 waits for the first positive time, and 0
     * means onPreviewEnd has fired.
     */
    private long pendingSeekUs;
    private SurfaceHolder surfaceHolder;


    /**
     * Shared render target of both engines. It is given the current and next engine with their
     * clips, and it calls onClipChanged.
     */
    private TransferRenderer transferHub;
    /**
     * Told which engine and clip are current and next through setCurrent, setNext and swapClip.
     * stop and suspend finish it, and setOutputPlayer binds the output Player to it.
     */
    private TransferEngine transferController;

    /**
     * Created with the instance so that FrameRenderListener can always forward to it; bindEngine
     * points it at the engine to flush.
     */
    private EngineEventRelay engineEventRelay = new EngineEventRelay();

    /**
     * How far transferHub's last time may run past pendingSeekUs before onPreviewEnd is reported; 0
     * turns the check off.
     */
    private long holdUs;

    /**
     * Assigns in points, each clip spanning (timelineDuration - outPoint) / speed. Example: a
     * 5000000us clip with outPoint 1000000 at speed 2 spans 2000000us, so the next clip starts at
     * 2033333, or 2000000us earlier when the first has a transfer with that offset (the next clip
     * starts that long before it ends, as in ClipSequenceInfo.recalculateDuration). totalDuration
     * ends as the total including gaps, or 0 for an empty list.
     */
    private void computeTimeline() {
        long offset = 0;
        ClipInfo previous = null;
        Iterator<ClipInfo> iterator = clips.iterator();
        // The first clip starts at 0 with no gap, and it becomes previous so the loop can subtract
        // its transfer's offset.
        if (iterator.hasNext()) {
            ClipInfo current = iterator.next();
            current.setInPoint(offset);
            offset += (current.getTimelineDuration() - current.getOutPoint()) / current.getSpeed();
            previous = current;
        }
        while (iterator.hasNext()) {
            ClipInfo current = iterator.next();
            // following clips start 33333us after the previous one, less its transfer's offset
            if (previous.getTransfer() != null) {
                offset -= previous.getTransfer().getOffset();
            }
            current.setInPoint(offset + 33333L);
            offset += 33333L + (current.getTimelineDuration() - current.getOutPoint()) / current.getSpeed();
            previous = current;
        }

        this.totalDuration = offset;
    }

    public TimelineEngine() {
        outputRenderer = null;
        playbackListener = null;
        outputPlayer = null;
        surfaceHolder = null;
        clips = new Vector<>();
        currentListener = new FrameRenderListener();
        nextListener = new FrameRenderListener();
        playerA = new SinglePlayerEngine();
        playerB = new SinglePlayerEngine();

        sourceA = new HybridMediaSource();
        sourceB = new HybridMediaSource();

        activePlayer = null;

        currentClip = null;

        autoPlay = false;
        transferHub = new TransferRenderer();
        transferController = new TransferEngine();

        // Each engine owns a separate HybridMediaSource, so the current and next clip are opened
        // independently.
        playerA.setDecoder(sourceA);
        playerB.setDecoder(sourceB);
        currentListener.setOwner(this);
        holdUs = 0;

        //建立的管道
        playerA.setRenderer(transferHub);
        // One transferHub receives both engines' frames; play and the seeks tell it which engine
        // is current through detachTransfer and attachTransfer.
        playerB.setRenderer(transferHub);

        // each engine gets its audio player from the transfer controller
        finishEngine(playerA, null);
        // Registering playerA as the controller's current engine and playerB as next matches
        // activePlayer = playerA below.
        prepareEngine(playerB, null);

        // transferHub reports clip changes back through onClipChanged.
        transferHub.setListener(this);

        activePlayer = playerA;
    }

    private SinglePlayerEngine getActivePlayer() {
        return activePlayer;
    }

    /**
     * Leaves in points and totalDuration as they were; call recalculateTimeline after changing
     * the list.
     */
    public void clearClips() {
        clips.clear();
    }

    /**
     * Wraps one engine's events. Crop and size changes go to renderer and downstream, while frame,
     * position and end events reach engineEventRelay only when an owner is set.
     */
    protected class FrameRenderListener implements PlaybackListener {
        private ClipInfo clip = null;
        private Renderer renderer = null;
        private PlaybackListener downstream = null;
        private TimelineEngine owner = null;
        /**
         * Without an owner: the next clip played to its end before it became the current one.
         */
        private volatile boolean ended = false;

        public FrameRenderListener() {

        }

        @Override
        public void onSizeChanged(int width, int height) {
            // Before setClip, nothing is cropped or reported.
            if(clip == null)
                return;
            // A crop is applied only when trimStart exceeds offsetX, and only for rotations 0, 90,
            // 180 and 270. Example at rotation 0 with offsetX 200, offsetY 100, trimStart 800 and
            // trimEnd 700: setCrop(200, 100, 600, 600).
            if (renderer != null && clip.getTrimStart() > clip.getOffsetX()) {
                switch (clip.getRotation()) {
                    case 0:
                        renderer.setCrop(clip.getOffsetX(), clip.getOffsetY(),
                                clip.getTrimStart() - clip.getOffsetX(), clip.getTrimEnd() - clip.getOffsetY());
                        break;
                    case 90:
                        renderer.setCrop(clip.getOffsetY(),
                                height + 0 - clip.getTrimStart(),
                                clip.getTrimEnd() - clip.getOffsetY(),
                                clip.getTrimStart() - clip.getOffsetX());
                        break;
                    case 180:
                        renderer.setCrop(width - 1 - clip.getTrimStart(),
                                height + 0 - clip.getTrimEnd(),
                                clip.getTrimStart() - clip.getOffsetX(),
                                clip.getTrimEnd() - clip.getOffsetY());
                        break;
                    case 270:
                        renderer.setCrop(width - 1 - clip.getTrimStart(), clip.getOffsetY(),
                                clip.getTrimEnd() - clip.getOffsetY(),
                                clip.getTrimStart() - clip.getOffsetX());
                        break;
                }
            }
            int realWidth, realHeight;
            // Rotations 90 and 270 swap the sides, so a 1920x1080 frame at 90 is reported as
            // 1080x1920.
            if (this.clip.getRotation() % 180 == 0) {
                realWidth = width;
                realHeight = height;
            } else {
                realWidth = height;
                realHeight = width;
            }

            // With a crop, the crop's size replaces the rotated size; the example above reports
            // 600x600.
            if (clip.getTrimStart() > clip.getOffsetX()) {
                realWidth = clip.getTrimStart() - clip.getOffsetX();
                realHeight = clip.getTrimEnd() - clip.getOffsetY();
            }
            if (downstream != null) {
                downstream.onSizeChanged(realWidth, realHeight);
            }
        }

        @Override
        public void onVideoEnd() {
            if (owner != null) {
                engineEventRelay.onVideoEnd();
            } else {
                ended = true;
            }
        }

        @Override
        public void onPreviewEnd() {

        }

        @Override
        public void onPlaybackEnd() {
            if (owner != null) {
                engineEventRelay.onPlaybackEnd();
            }
        }

        @Override
        public void onEnd() {
            if (owner != null) {
                engineEventRelay.onEnd();
            }
        }

        @Override
        public void onFrame(long timeUs) {
            if (owner != null) {
                engineEventRelay.onFrame(timeUs);
            }
        }

        /**
         * downstream only receives onSizeChanged. play and seekAndPlay point it at the relay,
         * while seekToTime and swapPlayers point it at playbackListener.
         */
        public void setDownstream(PlaybackListener downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onPosition(long timeUs) {
            if (owner != null) {
                engineEventRelay.onPosition(timeUs);
            }
        }

        public void setRenderer(Renderer renderer) {
            this.renderer = renderer;
        }

        public void setOwner(TimelineEngine owner){
            this.owner = owner;
        }

        public void setClip(ClipInfo clip) {
            this.clip = clip;
        }
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void addClip(ClipInfo clip) {
        clips.add(clip);
    }

    public long getDuration() {
        return this.totalDuration;
    }

    public void recalculateTimeline() {
        computeTimeline();
    }

    public void playClip(int where) throws InterruptedException {
        play(where);
    }

    public void seekTo(long timelineStep) throws InterruptedException {
        seekToTime(timelineStep);
    }

    public void play(int where) throws InterruptedException {
        // Unlike seekAndPlay, play always throttles. stop then clears the indices and currentClip
        // before the new clip is chosen.
        autoPlay = true;
        transferHub.setThrottle(autoPlay);

        // 1. 重置所有播放数据, 取消所有准备的转换操作
        stop();

        // 2. 获取当前播放片段
        currentClip = null;
        clipIndex = 0;
        pendingIndex = 0;
        // An index past the end leaves currentClip null, so nothing starts and clipIndex and
        // pendingIndex stay 0. A negative index makes elementAt throw.
        if (where < clips.size()) {
            currentClip = clips.elementAt(where);
            clipIndex = where;
            pendingIndex = where;
        } else {
            where = 0;
        }

        if (currentClip != null) {
            // close acts on the decoder's previous request, if there is one. If fillFrame cannot
            // open the clip, the engines stay stopped.
            Decoder ctrl = getActivePlayer().getDecoder();
            ctrl.close();
            if (ctrl.fillFrame(currentClip.toRenderParams(), true)) {
                // 3. 初始播放引擎并开始播放
                getActivePlayer().prepare();
                getActivePlayer().setSurfaceHolder(surfaceHolder);
                getActivePlayer().setRange(currentClip.getOutPoint(), currentClip.getTimelineDuration());
                getActivePlayer().setSpeed(currentClip.getSpeed());

                getInactivePlayer().setSurfaceHolder(surfaceHolder);

                if (outputRenderer != null) {
                    outputRenderer.reset();
                }

                // The active engine's events pass through currentListener to the relay, which
                // flushes that same engine at its picture end.
                currentListener.setClip(currentClip);
                engineEventRelay.bindEngine(getActivePlayer());
                currentListener.setDownstream(engineEventRelay);
                currentListener.setRenderer(outputRenderer);

                getActivePlayer().setListener(currentListener);

                // Clearing the transfers and nextListener.ended first keeps state from an earlier
                // run away from the new pair.
                resetTransfers();

                // next..
                int nextIndex = where + 1;
                // The inactive engine gets the next clip with the buffered renderer; when there is
                // none, both transfer objects get a null next clip.
                if (clips.size() > nextIndex) {
                    nextListener.setClip(clips.elementAt(nextIndex));
                    nextListener.setRenderer(transferHub.getBufferedRenderer());
                    getInactivePlayer().setListener(nextListener);
                    attachTransfer(getInactivePlayer(), clips.elementAt(nextIndex));
                    prepareEngine(getInactivePlayer(), clips.elementAt(nextIndex));
                } else {
                    attachTransfer(getInactivePlayer(), null);
                    prepareEngine(getInactivePlayer(), null);
                }
                // The active engine becomes current in both transfer objects after the next one is
                // set.
                detachTransfer(getActivePlayer(), currentClip);
                finishEngine(getActivePlayer(), currentClip);

                // start shortly before the clip end, earlier when a transfer is attached
                long startOffset = currentClip.getTimelineDuration() - 1000000L;
                IVideoTransfer transfer = currentClip.getTransfer();
                // Example: timelineDuration 10000000, outPoint 0 and speed 1 start at 9000000 with
                // holdUs 2000000. A transfer with offset 1000000 and duration 500000 gives 8000000
                // and 4000000, and speed 2 then halves the start to 4000000.
                long holdUs = 2000000L;
                if (transfer != null) {
                    startOffset = currentClip.getTimelineDuration() - transfer.getOffset()
                            - transfer.getDuration() - 500000L;
                    holdUs = 2000000L + (transfer.getOffset() + transfer.getDuration() * 2L);
                }

                // A scaled start before outPoint is raised to it; for example, an 800000us clip
                // gives -200000 and starts at outPoint.
                long adjustOffset = (long) (startOffset / currentClip.getSpeed());
                if (adjustOffset < currentClip.getOutPoint()) {
                    adjustOffset = currentClip.getOutPoint();
                }
                this.holdUs = holdUs;
                // Arms the hold check: onPosition reports onPreviewEnd once transferHub's time passes
                // the first value it saw by more than holdUs.
                this.pendingSeekUs = -1;
                getActivePlayer()
                        .startPlayback(currentClip.getOutPoint(), currentClip.getTimelineDuration(),
                                adjustOffset, currentClip.getWidth(), currentClip.getHeight(), autoPlay);
            }
        }
    }

    /**
     * Renders one frame at timelineStep and leaves the engine stopped. A clip matches when inPoint
     * <= timelineStep < inPoint + (timelineDuration - outPoint) / speed; with no match, only stop()
     * takes effect.
     */
    public void seekToTime(long timelineStep) throws InterruptedException {
        // 1. 重置所有播放数据, 取消所有准备的转换操作
        stop();

        // 2. 获取当前播放片段
        // 2.1 遍历所有片段, 找出片段置入索引
        currentClip = null;
        // Indices set before the search stay 0 when nothing matches.
        clipIndex = 0;
        pendingIndex = 0;
        // The first match wins. After recalculateTimeline, a time in the 33333us gap before a clip
        // whose predecessor has no transfer matches nothing.
        for (int i = 0; i < clips.size(); ++i) {
            ClipInfo clip = clips.elementAt(i);
            if ((timelineStep) >= clip.getInPoint()
                    && (timelineStep) < clip.getInPoint() + (clip.getTimelineDuration()
                    - clip.getOutPoint()) / clip.getSpeed()) {
                currentClip = clip;
                clipIndex = i;
                pendingIndex = i;
                break;
            }
        }
        if (currentClip != null) {
            // 根据非负时间获取音频帧和视频帧, 如果失败, 则不播放
            Decoder ctrl = getActivePlayer().getDecoder();
            ctrl.close();
            if (ctrl.fillFrame(currentClip.toRenderParams(), true)) {
                // 3. 初始播放引擎
                getActivePlayer().prepare();
                getActivePlayer().setSurfaceHolder(surfaceHolder);
                getActivePlayer().setSpeed(currentClip.getSpeed());

                getInactivePlayer().setSurfaceHolder(surfaceHolder);

                if (outputRenderer != null) {
                    outputRenderer.reset();
                }

                currentListener.setClip(currentClip);
                engineEventRelay.bindEngine(getActivePlayer());

                //控制渲染
                currentListener.setDownstream(playbackListener);
                currentListener.setRenderer(outputRenderer);

                getActivePlayer().setListener(currentListener);

                resetTransfers();

                // next..
                if (clips.size() > clipIndex + 1) {
                    nextListener.setClip(clips.elementAt(clipIndex + 1));
                    nextListener.setRenderer(transferHub.getBufferedRenderer());
                    getInactivePlayer().setListener(nextListener);
                    attachTransfer(getInactivePlayer(), clips.elementAt(clipIndex + 1));
                    prepareEngine(getInactivePlayer(), clips.elementAt(clipIndex + 1));
                } else {
                    attachTransfer(getInactivePlayer(), null);
                    prepareEngine(getInactivePlayer(), null);
                }
                detachTransfer(getActivePlayer(), currentClip);
                finishEngine(getActivePlayer(), currentClip);

                // relative position in play; seekAndRender scales it by the speed
                getActivePlayer().seekAndRender(timelineStep - currentClip.getInPoint()
                        + (long) (currentClip.getOutPoint() / currentClip.getSpeed()));

                // The second stop clears currentClip and sets the indices to -1. isIdle is then
                // true, and a later seekAndPlay never takes its resume-in-place branch.
                stop();
            }
        }
    }

    public void seekAndPlay(long timelineStep, boolean throttle)
            throws InterruptedException {
        // throttle becomes autoPlay, so a later restart replays with it.
        autoPlay = throttle;
        transferHub.setThrottle(throttle);


        // holdUs 0 switches off the preview-end check that play arms.
        pendingSeekUs = -1;
        holdUs = 0;

        // 1. 在当前范围内则继续播放
        if (currentClip != null && (timelineStep) >= currentClip.getInPoint()
                && (timelineStep) < currentClip.getInPoint() + (currentClip.getTimelineDuration()
                - currentClip.getOutPoint()) / currentClip.getSpeed()) {
            getActivePlayer().resume();
            return;
        } else if (clips.size() <= 0) {
            return;
        }

        // 2. 重置所有播放数据, 取消所有准备的转换操作
        clearPlayback();
        suspend();

        // 2. 获取当前播放片段
        // 2.1 遍历所有片段, 找出片段置入索引
        currentClip = null;
        // With no match, the method returns with the engines suspended, currentClip null and
        // clipIndex -1 from clearPlayback.
        for (int i = 0; i < clips.size(); ++i) {
            ClipInfo clip = clips.elementAt(i);
            if ((timelineStep) >= clip.getInPoint()
                    && (timelineStep) < clip.getInPoint() + (clip.getTimelineDuration()
                    - clip.getOutPoint()) / clip.getSpeed()) {
                currentClip = clip;
                clipIndex = i;
                pendingIndex = i;
                break;
            }
        }

        if (currentClip == null) {
            return;
        }

        // 根据非负时间获取音频帧和视频帧, 如果失败, 则不播放
        Decoder ctrl = getActivePlayer().getDecoder();
        ctrl.close();
        if (ctrl.fillFrame(currentClip.toRenderParams(), true)) {                // 3. 初始播放引擎并开始播放
            getActivePlayer().prepare();
            getActivePlayer().setSurfaceHolder(surfaceHolder);
            getInactivePlayer().setSurfaceHolder(surfaceHolder);
            getActivePlayer().setSpeed(currentClip.getSpeed());
            if (outputRenderer != null) {
                outputRenderer.reset();
            }
            engineEventRelay.bindEngine(getActivePlayer());
            currentListener.setClip(currentClip);

            currentListener.setDownstream(engineEventRelay);
            currentListener.setRenderer(outputRenderer);
            getActivePlayer().setListener(currentListener);

            resetTransfers();

            // next..
            if (clips.size() > clipIndex + 1) {
                nextListener.setClip(clips.elementAt(clipIndex + 1));
                nextListener.setRenderer(transferHub.getBufferedRenderer());
                getInactivePlayer().setListener(nextListener);
                attachTransfer(getInactivePlayer(), clips.elementAt(clipIndex + 1));
                prepareEngine(getInactivePlayer(), clips.elementAt(clipIndex + 1));
            } else {
                attachTransfer(getInactivePlayer(), null);
                prepareEngine(getInactivePlayer(), null);
            }
            detachTransfer(getActivePlayer(), currentClip);
            finishEngine(getActivePlayer(), currentClip);

            // The start position inside the clip is (timelineStep - inPoint) * speed + outPoint.
            // For example, inPoint 2033333, outPoint 1000000, speed 2 and timelineStep 3000000
            // give 2933334.
            getActivePlayer()
                    .startPlayback(currentClip.getOutPoint(), currentClip.getTimelineDuration(),
                            (long) ((timelineStep - currentClip.getInPoint()) * currentClip.getSpeed())
                                    + currentClip.getOutPoint(),
                            currentClip.getWidth(), currentClip.getHeight(), autoPlay);
        }
    }

    /**
     * Returns whichever engine is not activePlayer; swapPlayers flips the pair.
     */
    protected SinglePlayerEngine getInactivePlayer() {
        return activePlayer == playerA ? playerB : playerA;
    }

    /**
     * Receives the active engine's events through currentListener, maps clip time to timeline time
     * for playbackListener and moves playback from clip to clip.
     */
    private class EngineEventRelay implements PlaybackListener {
        /**
         * Engine whose decoder onVideoEnd flushes. The play paths bind the active engine, and
         * onVideoEnd rebinds after each swap.
         */
        private SinglePlayerEngine sourceEngine = null;

        /**
         * Stops the engine whose sound ended, the active one (the one active at the end before
         * may already play the clip after next). With clipIndex < 0, playback is past the last clip
         * and the end is reported. Otherwise pendingIndex catches up with clipIndex, or, if it is
         * not behind, the clip two ahead goes to the transfer controller.
         */
        @Override
        public void onEnd() {
            int nofClips = clips.size();
            getActivePlayer().cancelAndStop();
            if (clipIndex < 0) {
                if (playbackListener != null) {
                    playbackListener.onEnd();
                }
                return;
            }
            // Example: pendingIndex 2 and clipIndex 3 only catch up. With both at 3, clip 5 goes
            // to the controller if the list has six clips or more.
            if (pendingIndex < clipIndex) {
                pendingIndex = clipIndex;
            } else {
                int nextIndex = pendingIndex + 2;
                if (nofClips > nextIndex) {
                    attachTransferClip(clips.elementAt(nextIndex));
                }
            }
        }

        @Override
        public void onSizeChanged(final int width, final int height) {
            // The same lock guards onPosition and onFrame, so these three callbacks do not
            // overlap.
            synchronized (TimelineEngine.this) {
                if (playbackListener != null) {
                    playbackListener.onSizeChanged(width, height);
                }
            }
        }

        @Override
        public void onPosition(final long timeUs) {
            synchronized (TimelineEngine.this) {
                if (playbackListener != null && currentClip != null) {
                    // Clip time becomes timeline time. inPoint 2033333, outPoint 1000000, speed 2
                    // and timeUs 2933334 give 3000000, which inverts seekAndPlay's start.
                    playbackListener.onPosition((long) (currentClip.getInPoint() + (timeUs
                            - currentClip.getOutPoint()) / currentClip.getSpeed()));
                }

                if (holdUs > 0) {
                    // The first positive transferHub time becomes the reference. onPreviewEnd fires
                    // once, after which holdUs 0 disables the check.
                    if (pendingSeekUs < 0 && transferHub.getLastTime() > 0) {
                        pendingSeekUs = transferHub.getLastTime();
                    }
                    if (pendingSeekUs >= 0) {
                        // Example: with holdUs 4000000 and a first time of 9000000, onPreviewEnd
                        // fires once transferHub passes 13000000.
                        if (transferHub.getLastTime() - pendingSeekUs > holdUs) {
                            if (playbackListener != null) {
                                playbackListener.onPreviewEnd();
                            }
                            holdUs = 0;
                            pendingSeekUs = 0;
                        }
                    }
                }
            }
        }

        public void bindEngine(SinglePlayerEngine engine) {
            sourceEngine = engine;
        }

        /**
         * Fires at the clip's picture end. It flushes the decoder of the player that was playing,
         * advances clipIndex, hands the clip after it to the transfers and swaps players. Past the
         * last clip it sets clipIndex to -1, clears currentClip and reports the end to
         * playbackListener.
         */
        @Override
        public void onVideoEnd() {
            // The engine that just finished its picture is flushed before any swap.
            if (sourceEngine != null) {
                sourceEngine.flushDecoder();
            }
            try {
                ++clipIndex;
                if (clipIndex < clips.size()) {
                    currentClip = clips.elementAt(clipIndex);
                    // When a clip follows the new current one, it goes to the inactive engine's
                    // listener and to both transfer objects; otherwise they get null.
                    if (clips.size() > clipIndex + 1) {
                        nextListener.setClip(clips.elementAt(clipIndex + 1));
                        nextListener.setRenderer(transferHub.getBufferedRenderer());
                        getInactivePlayer().setListener(nextListener);
                        primeTransfer(clips.elementAt(clipIndex + 1));
                        attachTransferClip(clips.elementAt(clipIndex + 1));
                    } else {
                        primeTransfer(null);
                        attachTransferClip(null);
                    }

                    // The swap comes last, so the engine that held the next clip becomes active
                    // with currentListener.
                    swapPlayers();
                } else {
                    clipIndex = -1;
                    currentClip = null;
                    if (playbackListener != null) {
                        playbackListener.onVideoEnd();
                        // When the sound ended first, its end was not reported (clipIndex was
                        // still set): report it now.
                        if (getActivePlayer().seekWork.endOfStream) {
                            playbackListener.onEnd();
                        }
                    }
                }
            } catch (InterruptedException e) {
            }
            // Rebinding to the now-active engine makes the next picture end flush it. On the end
            // path no swap happened, so it stays the engine that ended.
            sourceEngine = getActivePlayer();
            // The clip now current ended before the switch (shorter than the overlap): move on.
            if (clipIndex >= 0 && nextListener.ended) {
                nextListener.ended = false;
                onVideoEnd();
            }
        }

        @Override
        public void onPreviewEnd() {

        }

        @Override
        public void onPlaybackEnd() {
            // The end is reported outward only once playback has passed the last clip.
            if (clipIndex < 0 && playbackListener != null) {
                playbackListener.onPlaybackEnd();
            }
        }

        @Override
        public void onFrame(final long timeUs) {
            synchronized (TimelineEngine.this) {
                if (playbackListener != null && currentClip != null) {
                    // Uses the same clip-to-timeline mapping as onPosition.
                    playbackListener.onFrame((long) (currentClip.getInPoint() + (timeUs
                            - currentClip.getOutPoint()) / currentClip.getSpeed()));
                }
            }

        }
    }

    /**
     * Registers engine and clip as the transfer controller's next pair.
     */
    public void prepareEngine(SinglePlayerEngine engine, ClipInfo clip) {
        transferController.setNext(engine, clip);
    }

    /**
     * The player goes to transferController.bindEngine; outputPlayer itself is only stored.
     */
    public void setOutputPlayer(Player player) {
        outputPlayer = player;
        transferController.bindEngine(player);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * The same renderer becomes transferHub's output and, on play and the seeks, currentListener's
     * crop target.
     */
    public void setOutputRenderer(Renderer renderer) {
        outputRenderer = renderer;
        transferHub.setRenderer(renderer);
    }

    /**
     * Flips activePlayer, moves currentListener to the new active engine and nextListener to the
     * other. From then on, currentListener's size changes go straight to playbackListener.
     */
    protected void swapPlayers() throws InterruptedException {
        activePlayer = activePlayer == playerA ? playerB : playerA;

        currentListener.setClip(currentClip);
        currentListener.setDownstream(playbackListener);
        currentListener.setRenderer(outputRenderer);

        getInactivePlayer().setListener(nextListener);
        activePlayer.setListener(currentListener);
    }

    public TransferEngine getTransferController() {
        return transferController;
    }

    /**
     * Registers engine and clip as the transfer controller's current pair.
     */
    public void finishEngine(SinglePlayerEngine engine, ClipInfo clip) {
        transferController.setCurrent(engine, clip);
    }

    /**
     * Registers engine and clip as transferHub's next pair; null means there is no next clip.
     */
    public void attachTransfer(SinglePlayerEngine engine, ClipInfo transfer) {
        transferHub.setNext(engine, transfer);
    }

    public Vector<ClipInfo> getClips() {
        return clips;
    }

    /**
     * Passes a clip to the transfer controller's swapClip; onEnd, onVideoEnd and onClipChanged
     * call it.
     */
    public void attachTransferClip(ClipInfo clip) {
        transferController.swapClip(clip);
    }

    /**
     * Registers engine and clip as transferHub's current pair.
     */
    public void detachTransfer(SinglePlayerEngine engine, ClipInfo clip) {
        transferHub.setCurrent(engine, clip);
    }

    /**
     * Switches transferHub to the given clip; onVideoEnd passes the clip after the new current
     * one.
     */
    public void primeTransfer(ClipInfo clip) throws InterruptedException {
        transferHub.switchClip(clip);
    }

    /**
     * Hands the clip after the one that started (or null if there is none) to the transfer
     * controller. clipIndex has already moved on when the switch, not a transfer, started it.
     */
    @Override
    public void onClipChanged(ClipInfo clip) {
        // Example with five clips: a change to clip 3 gives index 2 and hands clip 4 on. A change
        // to clip 4 hands null, since 5 > 5 fails.
        int index = clips.indexOf(clip) - 1;
        if (index + 1 < clips.size()) {
            int nofClips = clips.size();
            ClipInfo nextClip = clips.elementAt(index + 1);
            ClipInfo nextTransferClip =
                    nofClips > index + 2 ? clips.elementAt(index + 2) : null;
            attachTransferClip(nextTransferClip);
        }
    }

    /**
     * Decoder that routes each call by the last fillFrame request: a request with a path goes to
     * the MediaReader, and any other goes to the BitmapFrameSource.
     */
    private static class HybridMediaSource implements Decoder {

        com.zalbenor.mediacreator.media.MediaReader videoSource = new com.zalbenor.mediacreator.media.MediaReader();
        BitmapFrameSource audioSource = new BitmapFrameSource();
        /**
         * Null until the first fillFrame; until then reads return false or null and every other
         * call does nothing.
         */
        Decoder.FrameInfo activeRequest = null;

        @Override
        public MediaParams getStream() {
            if (activeRequest == null) {
                return null;
            }
            return activeRequest.getPath() != null ? videoSource.getParams() : audioSource.getStream();
        }

        @Override
        public void seekAudio(long timelineUs) {
            if (activeRequest == null) {
                return;
            }
            if (activeRequest.getPath() != null) {
                videoSource.seekAudio(timelineUs);
            } else {
                audioSource.seekAudio(timelineUs);
            }
        }


        @Override
        public boolean fillFrame(Decoder.FrameInfo params, boolean withAudio) {
            // The request is kept even when opening fails, so later calls still route by it.
            activeRequest = params;
            if (params.getPath() != null) {
                if (videoSource.openVideo(params.getPath())) {
                    // openAudio's result is ignored; success depends only on openVideo.
                    if (withAudio) {
                        videoSource.openAudio(params.getPath());
                    }
                    return true;
                }
                return false;
            } else if (params.getThumbnail() != null) {
                return audioSource.fillFrame(params, withAudio);
            }
            return false;
        }

        @Override
        public boolean readVideoFrame(VideoFrame frame) {
            if (activeRequest == null) {
                return false;
            }
            return activeRequest.getPath() != null ? videoSource.readVideoFrame(frame) : audioSource.readVideoFrame(frame);
        }


        @Override
        public boolean hasVideo() {
            if (activeRequest == null) {
                return false;
            }
            return activeRequest.getPath() != null ? videoSource.hasVideo() : audioSource.hasVideo();
        }

        @Override
        public boolean readAudioFrame(VideoFrame frame) {
            if (activeRequest == null) {
                return false;
            }
            return activeRequest.getPath() != null ? videoSource.readAudioFrame(frame) : audioSource.readAudioFrame(frame);
        }

        @Override
        public void seekVideo(long endTimelineUs) {
            if (activeRequest == null) {
                return;
            }
            if (activeRequest.getPath() != null) {
                videoSource.seekVideo(endTimelineUs);
            } else {
                audioSource.seekVideo(endTimelineUs);
            }
        }

        @Override
        public void releaseAudio() {
            if (activeRequest == null) {
                return;
            }
            if (activeRequest.getPath() != null) {
                videoSource.releaseAudio();
            } else {
                audioSource.releaseAudio();
            }
        }

        /**
         * Releases the source of the stored request. play and the seeks call it before fillFrame,
         * so it ends the previous clip's source.
         */
        @Override
        public void close() {
            if (activeRequest == null) {
                return;
            }
            if (activeRequest.getPath() != null) {
                videoSource.release();
            } else {
                audioSource.close();
            }
        }

        @Override
        public void releaseVideo() {
            if (activeRequest == null) {
                return;
            }
            if (activeRequest.getPath() != null) {
                videoSource.releaseVideo();
            } else {
                audioSource.releaseVideo();
            }
        }

        @Override
        public boolean hasAudio() {
            if (activeRequest == null) {
                return false;
            }
            return activeRequest.getPath() != null ? videoSource.hasAudio() : audioSource.hasAudio();
        }
    }

    /**
     * Both report false whenever no clip is current, including after stop() or seekToTime. A
     * paused engine is one whose loop stopped at a pause (isPaused).
     */
    public boolean isPlaying() {
        return this.currentClip != null ? getActivePlayer().isWorking() && !getActivePlayer().isPaused() : false;
    }

    public boolean isPaused() {
        return this.currentClip != null ? getActivePlayer().isPaused() : false;
    }

    public boolean isIdle() {
        return this.currentClip == null;
    }

    /**
     * Both engines pause, including an inactive one that is playing.
     */
    public void pause() throws InterruptedException {
        getActivePlayer().pause();
        getInactivePlayer().pause();
    }

    public void resetTransfers(){
        // Clearing ended keeps a finish recorded for an earlier next clip from making onVideoEnd
        // skip a clip.
        nextListener.ended = false;
        transferHub.reset();
        transferController.reset();
    }

    /**
     * The inactive engine resumes only while it plays (during a transfer); otherwise it would
     * start the next clip early.
     */
    public void resume() throws InterruptedException {
        getActivePlayer().resume();
        if (!getInactivePlayer().isFinished()) {
            getInactivePlayer().resume();
        }
    }

    public void restart() throws InterruptedException {
        // stop clears currentClip, so seekAndPlay always searches and starts from timeline 0 with
        // the last throttle.
        stop();
        seekAndPlay(0, autoPlay);
    }

    /**
     * Leaving clipIndex at -1 makes onEnd and onPlaybackEnd treat playback as past the last clip.
     */
    public void stop() throws InterruptedException {
        transferController.finish();
        getActivePlayer().stop();
        getInactivePlayer().stop();

        clipIndex = -1;
        pendingIndex = -1;
        currentClip = null;
    }

    /**
     * Requests cancellation without resetting indices or currentClip. The active player's reader
     * is paused only when it reports started.
     */
    public void suspend() {
        transferController.finish();
        getActivePlayer().requestCancel();
        getInactivePlayer().requestCancel();
        if(getActivePlayer().getPlayer().isStarted()){
            getActivePlayer().getPlayer().pause();
        }
    }

    /**
     * Unlike stop, this does not finish the transfer controller, and the engines finish decoding
     * rather than stop; seekAndPlay pairs it with suspend.
     */
    public void clearPlayback() throws InterruptedException {
        getActivePlayer().finishDecode();
        getInactivePlayer().finishDecode();
        clipIndex = -1;
        pendingIndex = -1;
        currentClip = null;
    }

}
