/*
 * Base activity for previewing one clip: subclasses supply the surface layout, the seek bar and
 * the clip, and this class drives a MediaPlayer over them. playbackPosition is shared state, kept
 * in source microseconds after the clip's out point. Position callbacks update it together with
 * the seek bar, user seeks set it, and prepareClip and startPlayback start the player from it.
 * togglePlayback and resumePlayback move the player between playing, paused and replay, showing a
 * toast and the layout's matching state. The methods that read the clip return early when
 * getClipInfo gives null.
 */
package com.zalbenor.mediacreator.activity.common;

import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.engine.PlaybackListener;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.media.MediaPlayer;
import com.zalbenor.mediacreator.media.PlayerCallback;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class VideoPlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
    PlayerCallback, PlaybackListener {

    /**
     * One player serves the activity's whole life. setListener(this) comes before each open, so
     * the player's callbacks return here.
     */
    public MediaPlayer player = new MediaPlayer();

    /**
     * Player position after the clip's out point, in microseconds of the source. It is reset to 0
     * (the out point) when playback starts or stops.
     */
    public long playbackPosition = 0;

    /**
     * Formats seconds as minutes, seconds and hundredths, each at least two digits; for example,
     * 65.5 gives "01:05.50". Fractions are truncated, not rounded.
     */
    public String formatTime(final double seconds) {
        final int wholeSeconds = (int) seconds, minutes = wholeSeconds / 60, remainderSeconds = wholeSeconds % 60;

        final NumberFormat df = new DecimalFormat("00");

        return new StringBuffer().append(df.format(minutes)).append(':').append(df.format(remainderSeconds)).append('.')
            .append(df.format(((int) (100 * seconds)) - (100 * wholeSeconds))).toString();
    }

    @Override public void onEnd() {
    }

    /**
     * Sets a crop chosen by the clip's rotation, then fits the picture into the surface view,
     * keeping its aspect ratio and centring it. A rotation other than 0, 90, 180 or 270 sets no
     * crop but still sets the viewport.
     */
    @Override public void onSizeChanged(final int width, final int height) {
        final int viewWidth = getSurfaceView().getWidth(), viewHeight = getSurfaceView().getHeight();
        final ClipInfo clip = getClipInfo();
        if(clip == null) return;

        switch(clip.getRotation()) {
            case 0:
                this.player.setCrop(clip.getOffsetX(), clip.getOffsetY(), clip.getTrimStart() - clip.getOffsetX(),
                    clip.getTrimEnd() - clip.getOffsetY());
                break;
            case 90:
                this.player.setCrop(clip.getOffsetY(),
                    height + 0 - clip.getTrimStart(),
                    clip.getTrimEnd() - clip.getOffsetY(),
                    clip.getTrimStart() - clip.getOffsetX());
                break;
            case 180:
                this.player.setCrop(width - 1 - clip.getTrimStart(),
                    height + 0 - clip.getTrimEnd(),
                    clip.getTrimStart() - clip.getOffsetX(),
                    clip.getTrimEnd() - clip.getOffsetY());
                break;
            case 270:
                this.player.setCrop(width - 1 - clip.getTrimStart(),
                    clip.getOffsetY(),
                    clip.getTrimEnd() - clip.getOffsetY(),
                    clip.getTrimStart() - clip.getOffsetX());
                break;

            default:
                break;
        }

        // For 90 and 270 the reported width and height are swapped, because the shown picture is a
        // quarter turn of the frame.
        int w = height, h = width;

        if(clip.getRotation() % 180 == 0) {
            w = width;
            h = height;
        }

        // When trimStart exceeds offsetX, the crop extents replace the frame size as the picture
        // to fit.
        if(clip.getTrimStart() > clip.getOffsetX()) {
            w = clip.getTrimStart() - clip.getOffsetX();
            h = clip.getTrimEnd() - clip.getOffsetY();
        }

        // The smaller scale wins so that both sides fit. Example: a 1080 x 1920 view and a 1920 x
        // 1080 picture give scale 0.5625, so the viewport is 1080 x 607 at x 0, y 656.
        final double scaleX = (double) viewWidth / w, scaleY = (double) viewHeight / h;

        double scale = scaleX < scaleY ? scaleX : scaleY;

        final int videoW = (int) (w * scale), videoH = (int) (h * scale), videoX = (viewWidth - videoW) / 2, videoY = (viewHeight - videoH) / 2;

        this.player.setViewport(videoX, videoY, videoW, videoH);
    }

    @Override public void onPosition(final long position) {
        updateProgress(position);
    }

    /**
     * Posted so the paused state shows later on the UI thread through the layout's queue.
     */
    @Override public void onVideoEnd() {
        // Reset before posting, so the next start begins at the out point.
        this.playbackPosition = 0;
        getSurfaceLayout().post(new PlayerPausedStateRunnable(this));
    }

    @Override public void onFrame(final long position) {
    }

    @Override public void onPreviewEnd() {
    }

    /**
     * Also stores the position relative to the out point, which later starts and resumes use.
     */
    public void updateProgress(final long position) {
        final ClipInfo clip = getClipInfo();
        if (clip == null) return;
        final PlaybackProgressView seeker = getSeekBar();
        // Progress is in milliseconds after the out point, divided by speed. Microseconds are cut
        // to whole milliseconds first. Example: 13,999,999 us with out point 3,000,000 at speed 2
        // shows 5499.
        seeker.setProgress((int) (
            (position - clip.getOutPoint()) / 1000 /
                clip.getSpeed()
        ));
        this.playbackPosition = position - clip.getOutPoint();
    }

    @Override public void onPlaybackEnd() {
    }

    /**
     * Shows the clip at the current playback position.
     */
    public void startPlayback() {
        startPlayback(this.playbackPosition);
    }

    /**
     * startFrom is relative to the out point, like playbackPosition. The seek bar maximum and the
     * listener are set on every call, but a player that is already prepared returns before being
     * opened again.
     */
    public void startPlayback(final long startFrom) {
        final ClipInfo clip = getClipInfo();
        if (clip == null) return;
        getSeekBar().setMax((int) ((clip.getTimelineDuration() - clip.getOutPoint()) / clip.getSpeed() / 1000));
        this.player.setListener(this);
        if(this.player.isPrepared()) return;
        try {
            final boolean opened = this.player.open(clip.toRenderParams(), false, clip.getRotation(), getSurfaceView().getHolder());
            // If the player does not open, no range is configured.
            if(!opened) return;
            this.player.setSpeed(clip.getSpeed());
            // The player's start position is absolute: startFrom plus the out point.
            this.player.configureRange(clip.getOutPoint(), clip.getTimelineDuration(), startFrom + clip.getOutPoint(), clip.getWidth(), clip.getHeight());
            this.player.releasePlayer();
            this.player.closePlayer();
        } catch (InterruptedException ignored) {
        }
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override public void onProgressChanged(final SeekBar view, final int progress, final boolean fromUser) {
        // Progress set by updateProgress arrives with fromUser false and is ignored here, so
        // playback does not seek to its own position.
        if(!fromUser) return;
        final ClipInfo clip = getClipInfo();
        if(clip == null) return;
        // Maps seek bar milliseconds back to source microseconds after the out point. Example:
        // progress 5000 at speed 2 gives 10,000,000.
        this.playbackPosition = (long) (progress * 1000 * clip.getSpeed());
        // The seek takes played time from the file's start, which it scales by the speed: here
        // 5,000,000 plus out point 3,000,000 / 2 gives 6,500,000.
        final long played = progress * 1000L + (long) (clip.getOutPoint() / clip.getSpeed());
        try {
            // If the player is not open yet, it is opened at the chosen position. Otherwise
            // playback pauses while seeking and the paused state is shown. Either way the seek
            // draws the frame there and leaves the player paused.
            if(!this.player.isPrepared()) {
                this.player.setListener(this);
                final boolean opened = this.player.open(clip.toRenderParams(), true, clip.getRotation(), getSurfaceView().getHolder());
                if(!opened) return;
                this.player.setSpeed(clip.getSpeed());
                this.player.seekTo(played);
            } else {
                this.player.pausePlayback();
                getSurfaceLayout().showPausedState();
                this.player.seekTo(played);
            }
        } catch (InterruptedException ignored) {
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * Posted to the surface view's queue so that it runs later on the UI thread, and only when a
     * clip exists.
     */
    @Override protected void onStart() {
        super.onStart();
        if(getClipInfo() == null) return;
        getSurfaceView().post(new TogglePlaybackRunnable(this));
    }

    @Override public void onStartTrackingTouch(final SeekBar view) {
    }

    @Override public void onStopTrackingTouch(final SeekBar view) {
    }

    /**
     * When working: if paused, resume; if not finished, pause; if finished, reattach the surface
     * and rewind to replay. When not working, the clip is opened again through prepareClip().
     */
    public void togglePlayback() {
        if(this.player.isWorking()) {
            try {
                if(this.player.isPaused()) {
                    Toast.makeText(this, getResources().getString(R.string.message_resumimg_video), Toast.LENGTH_SHORT)
                        .show();
                    this.player.resumePlayback();
                } else if(!this.player.isFinished()) {
                    Toast.makeText(this, getResources().getString(R.string.message_pausing_video), Toast.LENGTH_SHORT)
                        .show();
                    this.player.pausePlayback();
                    getSurfaceLayout().showPausedState();
                    // Returns before showPlayingState so that the paused state stays shown.
                    return;
                } else {
                    Toast.makeText(this, getResources().getString(R.string.message_repeating_video), Toast.LENGTH_SHORT)
                        .show();
                    this.player.setSurface(getSurfaceView().getHolder());
                    this.player.rewind();
                }
                getSurfaceLayout().showPlayingState();
            } catch (InterruptedException ignored) {
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.message_start_video), Toast.LENGTH_SHORT).show();
            prepareClip();
            getSurfaceLayout().showPlayingState();
        }
    }

    /**
     * Interruption is ignored and the position is reset in every case, so the next start begins at
     * the out point.
     */
    public void stopPlayback() {
        try {
            this.player.releasePlayer();
            this.player.closePlayer();
        } catch (InterruptedException ignored) {
        }
        this.playbackPosition = 0;
    }

    public SurfaceView getSurfaceView() {
        return getSurfaceLayout().getSurfaceView();
    }

    public abstract SurfaceViewLayout getSurfaceLayout();

    public abstract PlaybackProgressView getSeekBar();

    public abstract ClipInfo getClipInfo();

    /**
     * Opens the clip and configures playback from the out point to the timeline duration, starting
     * at the out point plus the saved playbackPosition, so a start after a seek or a stop begins
     * where the seek bar shows. Unlike startPlayback, it does not check isPrepared first.
     */
    public void prepareClip() {
        final ClipInfo clip = getClipInfo();
        if (clip == null) return;
        final PlaybackProgressView seeker = getSeekBar();
        // Max is the output length in milliseconds, for example (23,000,000 - 3,000,000) / 2 / 1000
        // = 10000 at speed 2.
        seeker.setMax((int) ((double) (clip.getTimelineDuration() - clip.getOutPoint()) / clip.getSpeed() / 1000.0));
        this.player.setListener(this);
        final boolean opened = this.player.open(clip.toRenderParams(), true, clip.getRotation(), getSurfaceView().getHolder());
        // If opening fails, the seek bar keeps its new maximum but no range is configured.
        if (!opened) return;
        this.player.setSpeed(clip.getSpeed());
        try {
            this.player.configureRangeLoop(
                clip.getOutPoint(),
                clip.getTimelineDuration(),
                clip.getOutPoint() + this.playbackPosition,
                clip.getWidth(), clip.getHeight(), true
            );
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Same as togglePlayback, except that a working player which is neither paused nor finished is
     * left alone, with no toast and no state change.
     */
    protected void resumePlayback() {
        if(this.player.isWorking()) {
            try {
                if(this.player.isPaused()) {
                    Toast.makeText(this, getResources().getString(R.string.message_resumimg_video), Toast.LENGTH_SHORT)
                        .show();
                    this.player.resumePlayback();
                } else if(this.player.isFinished()) {
                    Toast.makeText(this, getResources().getString(R.string.message_repeating_video), Toast.LENGTH_SHORT)
                        .show();
                    this.player.setSurface(getSurfaceView().getHolder());
                    this.player.rewind();
                } else return;
                getSurfaceLayout().showPlayingState();
            } catch (InterruptedException ignored) {
            }
        } else {
            // Unlike togglePlayback, this branch shows the repeating message rather than the start
            // message.
            Toast.makeText(this, getResources().getString(R.string.message_repeating_video), Toast.LENGTH_SHORT).show();
            prepareClip();
            getSurfaceLayout().showPlayingState();
        }
    }
}
