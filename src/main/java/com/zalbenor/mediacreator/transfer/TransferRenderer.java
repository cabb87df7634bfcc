/*
 * Routes the frames of two SinglePlayerEngine instances to one output renderer by which decoder
 * stream each frame came from. Frames of the incoming engine are drawn into nextFrame, and their
 * crop is kept in buffered. Frames of the current engine go out, mixed with nextFrame by the
 * current clip's transfer in the first phase, or over black by the previous clip's transfer in the
 * second phase. switchClip swaps the engine roles and applies the held crop to the output. The
 * instance monitor guards all clip state, and wait/notifyAll on it pace the two engines against
 * each other when unthrottled.
 */
package com.zalbenor.mediacreator.transfer;

import android.view.SurfaceHolder;

import com.zalbenor.mediacreator.engine.Decoder;
import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.engine.SinglePlayerEngine;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.VideoFrame;
import com.zalbenor.mediacreator.transfer.impl.BlackPadBuffer;

/**
 * The renderer both engines of a TimelineEngine draw into. Frames of the current clip go on to the
 * output renderer at their timeline time; frames of the next clip are kept. A clip's transfer runs
 * over its last offset + duration (the next clip starts offset before the end) and, when it has a
 * duration, over the first duration of the next clip; there the two frames are mixed by the
 * transfer before they go out.
 */
public class TransferRenderer implements Renderer {

    public interface ClipChangeListener {
        /**
         * The next clip has started playing.
         */
        void onClipChanged(ClipInfo clip);
    }

    /**
     * Must be set before any Renderer method other than drawBuffer is called, because those
     * methods forward to it without a check.
     */
    private Renderer output = null;
    private ClipChangeListener listener = null;
    /**
     * Throttle of the engines started here, as the TimelineEngine plays.
     */
    private boolean throttle = false;
    /**
     * Written in drawBuffer from each current-clip frame. startNext also uses it to start the next
     * clip partway in when playback began inside the overlap.
     */
    private long lastTime = 0;

    private SinglePlayerEngine current = null;
    private SinglePlayerEngine next = null;
    private ClipInfo currentClip = null;
    private ClipInfo nextClip = null;
    /**
     * drawBuffer calls startNext on every frame past the start point, so this flag keeps the next
     * clip from being opened more than once per setNext or switchClip.
     */
    private boolean nextStarted = false;
    /**
     * Transfer of the clip before the current one, for its second phase.
     */
    private IVideoTransfer previousTransfer = null;

    /**
     * Both frames are reused across calls; blackFrame relies on the output's submitFrame giving
     * them pixel arrays. A null nextFrame.pixels means no incoming frame has arrived since the
     * last switch or reset.
     */
    private RenderFrame frame = new RenderFrame();
    private RenderFrame nextFrame = new RenderFrame();
    /**
     * The next engine reports its crop here through getBufferedRenderer, so the output crop of the
     * playing clip stays unchanged until the switch.
     */
    private final CropHolder buffered = new CropHolder();

    public void setRenderer(Renderer output) {
        this.output = output;
    }

    public void setListener(ClipChangeListener listener) {
        this.listener = listener;
    }

    public void setThrottle(boolean throttle) {
        this.throttle = throttle;
    }

    /**
     * Timeline time of the last frame that went out, 0 before any.
     */
    public long getLastTime() {
        return lastTime;
    }

    /**
     * Takes the next clip's crop until that clip becomes the current one.
     */
    public Renderer getBufferedRenderer() {
        return buffered;
    }

    public synchronized void setCurrent(SinglePlayerEngine engine, ClipInfo clip) {
        current = engine;
        currentClip = clip;
    }

    public synchronized void setNext(SinglePlayerEngine engine, ClipInfo clip) {
        next = engine;
        nextClip = clip;
        nextStarted = false;
    }

    /**
     * The current clip has ended: the next one (started now if its transfer has not started it)
     * becomes current, and clip is the one after it, for the engine that played the ended clip.
     */
    public synchronized void switchClip(ClipInfo clip) throws InterruptedException {
        // Called first so the clip becoming current is playing even when no transfer ever reached
        // its start point, for example when the ended clip had no transfer.
        startNext();
        // Read before currentClip is overwritten; drawBuffer's second phase uses this outgoing
        // clip's transfer over the first frames of the new clip.
        previousTransfer = currentClip != null ? currentClip.getTransfer() : null;
        // The engine that just finished becomes the spare for the clip after next. clip may be
        // null at the end of the timeline, and then drawBuffer ignores the new current clip's
        // transfer.
        SinglePlayerEngine freed = current;
        current = next;
        currentClip = nextClip;
        next = freed;
        nextClip = clip;
        nextStarted = false;
        // The crop the incoming engine reported while it was next now governs the output, before
        // buffered is cleared for the clip after.
        if (output != null) {
            output.setCrop(buffered.region.offsetX, buffered.region.offsetY, buffered.region.width,
                    buffered.region.height);
        }
        buffered.reset();
        // Drops the held incoming picture so it is never mixed into the following transfer; black
        // stands in until the new next engine delivers a frame.
        nextFrame.pixels = null;
    }

    @Override
    public synchronized void reset() {
        current = next = null;
        currentClip = nextClip = null;
        nextStarted = false;
        previousTransfer = null;
        lastTime = 0;
        buffered.reset();
        nextFrame.pixels = null;
    }

    /**
     * Opens the next clip on its engine and plays it from its out point, or from the current time
     * when that is already past the clip's in point (playback started inside the overlap).
     */
    private void startNext() throws InterruptedException {
        if (nextStarted || next == null || nextClip == null) {
            return;
        }
        // Unpaced (an export), the engine takes the clip after next once the sound of the one it
        // played has been mixed: the pictures may run ahead of the sound.
        while (!throttle && ((TransferEngine.ClipPlayer) next.getPlayer()).isSounding()) {
            wait(10);
        }
        // Set before the clip is opened, so a failed fillFrame is not retried on every later
        // frame, and the listener is told of the change either way.
        nextStarted = true;
        Decoder decoder = next.getDecoder();
        decoder.close();
        // The engine is prepared and started only when fillFrame reports success on the freshly
        // closed decoder.
        if (decoder.fillFrame(nextClip.toRenderParams(), true)) {
            next.prepare();
            next.setSpeed(nextClip.getSpeed());
            // The source start is the out point plus the timeline time already past the in point,
            // times speed. For example, in point 10,000,000, out point 2,000,000, speed 2 and
            // lastTime 10,500,000 give 2,000,000 + 500,000 × 2 = 3,000,000. With lastTime before
            // the in point, the max keeps it at the out point.
            next.startPlayback(nextClip.getOutPoint(), nextClip.getTimelineDuration(), nextClip.getOutPoint()
                            + (long) (Math.max(0, lastTime - nextClip.getInPoint()) * nextClip.getSpeed()),
                    nextClip.getWidth(), nextClip.getHeight(), throttle);
        }
        if (listener != null) {
            listener.onClipChanged(nextClip);
        }
    }

    @Override
    public synchronized void drawBuffer(SurfaceHolder holder, VideoFrame buffer, long position, MediaParams params,
                                        boolean cropped) {
        if (output == null) {
            return;
        }
        // Unpaced (an export), the incoming clip keeps step with the outgoing one over the overlap.
        while (!throttle && next != null && next != current && params == next.getDecoder().getStream()
                && current != null && current.isWorking() && currentClip != null && nextClip != null
                && (position - nextClip.getOutPoint()) / nextClip.getSpeed() > lastTime - overlapStart()) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        // The incoming engine is recognised by decoder stream identity. The next != current test
        // keeps a single engine in both roles from being treated as incoming.
        if (next != null && next != current && params == next.getDecoder().getStream()) {
            // A frame of the incoming clip, kept for the transfer.
            output.submitFrame(nextFrame);
            // The picture is drawn into nextFrame.pixels using the crop held in buffered, so it is
            // laid out for the next clip and not for the playing one.
            output.drawFrameInfo(buffered.region, buffer, position, params, cropped, nextFrame.pixels,
                    nextFrame.frameWidth, nextFrame.frameHeight);
            return;
        }
        ClipInfo clip = currentClip;
        // Before setCurrent or after reset there is no clip, so frames pass straight through at
        // the engine's own position.
        if (clip == null) {
            output.drawBuffer(holder, buffer, position, params, cropped);
            return;
        }
        // Clip position is converted to timeline time. For example, position 5,000,000, out point
        // 1,000,000 and speed 2 give elapsed 2,000,000; with in point 20,000,000, lastTime becomes
        // 22,000,000.
        long elapsed = (long) ((position - clip.getOutPoint()) / clip.getSpeed());
        lastTime = clip.getInPoint() + elapsed;
        // Wakes an incoming-engine thread held in the loop above, now that lastTime has advanced.
        notifyAll();

        // With no next clip (the last clip on the timeline) there is nothing to mix, so the
        // transfer is ignored.
        IVideoTransfer transfer = nextClip != null ? clip.getTransfer() : null;
        // The transfer's offset and duration are timeline time; the clip's position runs speed times as fast.
        long start = transfer != null ? clip.getTimelineDuration()
                - (long) ((transfer.getOffset() + transfer.getDuration()) * clip.getSpeed()) : 0;
        // For example, timeline duration 10,000,000, offset 500,000, duration 1,000,000 and speed
        // 2 put start at 7,000,000 and start the next clip at 9,000,000. Starting only while the
        // current engine is not paused means redraws during a pause do not start it.
        if (transfer != null && position >= clip.getTimelineDuration() - (long) (transfer.getOffset() * clip.getSpeed())
                && !current.isPaused()) {
            try {
                startNext();
            } catch (InterruptedException e) {
            }
        }
        if (transfer != null && position >= start) {
            // first phase: the outgoing frame with the incoming one
            renderFrame(frame, buffer, position, params, cropped);
            // Until the incoming engine delivers a frame, black stands in for it.
            if (nextFrame.pixels == null) {
                blackFrame(nextFrame);
            }
            // The transfer sees timeline time since start. In the example above it runs from 0 to
            // 1,500,000 (offset + duration) over the first phase.
            transfer.render(frame, nextFrame, (long) ((position - start) / clip.getSpeed()));
            output.drawFrame(holder, frame, lastTime);
        } else if (previousTransfer != null && elapsed < previousTransfer.getDuration()) {
            // second phase: the incoming frame, now current, over black
            renderFrame(frame, buffer, position, params, cropped);
            // A separate frame is needed because frame holds the incoming picture, which the
            // transfer now takes as its second input over black.
            RenderFrame target = new RenderFrame();
            blackFrame(target);
            // Progress continues from offset + duration, where the first phase ended, so one
            // transfer spans both clips. For example, offset 500,000, duration 1,000,000 and
            // elapsed 200,000 give 1,700,000.
            previousTransfer.render(target, frame,
                    previousTransfer.getOffset() + previousTransfer.getDuration() + elapsed);
            output.drawFrame(holder, target, lastTime);
        } else {
            // Outside both phases the buffer goes out unchanged but stamped with timeline time
            // instead of clip position.
            output.drawBuffer(holder, buffer, lastTime, params, cropped);
        }
    }

    /**
     * Timeline time at which the current clip's transfer starts the next clip.
     */
    private long overlapStart() {
        // Callers check currentClip first. For example, in point 20,000,000, timeline duration
        // 10,000,000, out point 1,000,000, speed 2 and offset 500,000 give 20,000,000 + 4,500,000
        // − 500,000 = 24,000,000.
        long offset = currentClip.getTransfer() != null ? currentClip.getTransfer().getOffset() : 0;
        return currentClip.getInPoint()
                + (long) ((currentClip.getTimelineDuration() - currentClip.getOutPoint()) / currentClip.getSpeed()) - offset;
    }

    /**
     * Clears target to black, then draws the buffer through the output's viewport, so areas the
     * picture does not cover stay black.
     */
    private void renderFrame(RenderFrame target, VideoFrame buffer, long position, MediaParams params, boolean cropped) {
        blackFrame(target);
        output.drawFrameInfo(output.getViewport(), buffer, position, params, cropped, target.pixels,
                target.frameWidth, target.frameHeight);
    }

    /**
     * Relies on the output's submitFrame to give target a pixel array for its frame, then fills
     * the whole array black.
     */
    private void blackFrame(RenderFrame target) {
        output.submitFrame(target);
        BlackPadBuffer.fillBlack(target.pixels, 0, target.pixels.length);
    }

    @Override
    public void setViewport(int offsetX, int offsetY, int width, int height) {
        // This and the following Renderer methods forward unchanged to output.
        output.setViewport(offsetX, offsetY, width, height);
    }

    @Override
    public void setCrop(int left, int top, int width, int height) {
        output.setCrop(left, top, width, height);
    }

    @Override
    public Viewport getViewport() {
        return output.getViewport();
    }

    @Override
    public void drawFrame(SurfaceHolder surfaceHolder, RenderFrame renderFrame, long position) {
        output.drawFrame(surfaceHolder, renderFrame, position);
    }

    @Override
    public void submitFrame(RenderFrame renderFrame) {
        output.submitFrame(renderFrame);
    }

    @Override
    public void drawFrameInfo(Viewport viewport, VideoFrame frame, long position, MediaParams mediaParams,
                              boolean cropped, int[] pixels, int width, int height) {
        output.drawFrameInfo(viewport, frame, position, mediaParams, cropped, pixels, width, height);
    }

    /**
     * Keeps a crop in the form the output renderers keep theirs (origin in offsetX/offsetY, size in
     * width/height; a zero size lets the first frame fill it); draws nothing.
     */
    private static class CropHolder implements Renderer {
        /**
         * switchClip reads this directly; every drawing method of this class ignores its input, so
         * nothing reaches a screen through it.
         */
        final Viewport region = new Viewport();

        @Override
        public void reset() {
            // A zero size, as the class comment explains, lets the next clip's first frame set the
            // crop.
            setCrop(0, 0, 0, 0);
        }

        @Override
        public void setViewport(int offsetX, int offsetY, int width, int height) {
        }

        @Override
        public void setCrop(int left, int top, int width, int height) {
            region.offsetX = left;
            region.offsetY = top;
            region.width = width;
            region.height = height;
        }

        @Override
        public Viewport getViewport() {
            return region;
        }

        @Override
        public void drawFrame(SurfaceHolder surfaceHolder, RenderFrame renderFrame, long position) {
        }

        @Override
        public void submitFrame(RenderFrame renderFrame) {
        }

        @Override
        public void drawBuffer(SurfaceHolder surfaceHolder, VideoFrame frame, long position, MediaParams mediaParams,
                               boolean cropped) {
        }

        @Override
        public void drawFrameInfo(Viewport viewport, VideoFrame frame, long position, MediaParams mediaParams,
                                  boolean cropped, int[] pixels, int width, int height) {
        }
    }
}
