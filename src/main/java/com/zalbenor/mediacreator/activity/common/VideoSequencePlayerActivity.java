/*
 * Abstract base activity that feeds a clip sequence to a MediaSequencePlayer, shows it on a
 * surface the subclass supplies, and keeps a progress view in step. loadSequence or
 * loadSequenceForPlayback hands the player the clips plus an appended placeholder clip, the
 * resolved typefaces, the filters with their masks, and the audio tracks. preparePlayer later
 * prepares the player, sizes the progress view, binds the surface, registers this activity as
 * listener and starts at the stored position; onStart reaches it through a posted runnable. The
 * shared field position is updated by progress callbacks and seek-bar drags and reset to zero on
 * stop and on video end, and progress values are that position divided by 1000.
 */
package com.zalbenor.mediacreator.activity.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.SurfaceView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.engine.PlaybackListener;
import com.zalbenor.mediacreator.helper.AudioInfo;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FilterInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.media.MediaSequencePlayer;
import com.zalbenor.mediacreator.media.PlayerCallback;
import com.zalbenor.mediacreator.transfer.impl.FadeVideoTransfer;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

/**
 * Base activity that plays a video clip sequence.
 */
public abstract class VideoSequencePlayerActivity extends AppCompatActivity
        implements SeekBar.OnSeekBarChangeListener, PlayerCallback, PlaybackListener {
    /**
     * One player instance serves the whole activity; loadSequenceForPlayback resets it rather than
     * replacing it.
     */
    public MediaSequencePlayer player = new MediaSequencePlayer();
    /**
     * Last known playback time in player units; preparePlayer starts from it, so a value left from
     * an earlier run decides where playback begins.
     */
    public long position = 0;
    /**
     * Holds whichever sequence was last passed to either load method.
     */
    protected ClipSequenceInfo sequenceInfo;

    /**
     * Splits seconds into mm:ss.hh, truncating each part; for 75.25 the minutes are 1, the seconds
     * 15 and the hundredths 7525 - 7500 = 25, giving 01:15.25. The 00 pattern only sets a minimum
     * width, so 100 minutes prints as 100.
     */
    public String formatTime(double time) {
        int seconds = (int) (time);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        NumberFormat formatter = new DecimalFormat("00");

        StringBuffer sb = new StringBuffer();
        sb.append(formatter.format(minutes)).append(':').append(formatter.format(seconds)).append('.');
        sb.append(formatter.format((int) (time * 100) - (int) (time) * 100));
        return sb.toString();
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onSizeChanged(int vwidth, int vheight) {
        // Video size changed.  Re-compute player rectangle.
        int width = getSurfaceView().getWidth();
        int height = getSurfaceView().getHeight();
        double scaleWidth = width * 1.0 / vwidth;
        double scaleHeight = height * 1.0 / vheight;
        // Takes the smaller scale so the video fits inside the surface with its aspect ratio kept;
        // a 1920x1080 video on a 1080x1920 surface gives scale 0.5625, size 1080x607 and offsets 0
        // and 656, which centres it vertically.
        double scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        int scaledWidth = (int) (vwidth * scale);
        int scaledHeight = (int) (vheight * scale);
        int startx = (width - scaledWidth) / 2;
        int starty = (height - scaledHeight) / 2;
        player.setVideoRect(startx, starty, scaledWidth, scaledHeight);
    }

    @Override
    public void onPosition(long t) {
        // Every position report goes through updateProgress, so the seek bar and the position
        // field stay in step.
        updateProgress(t);
    }

    /**
     * Load a video clip sequence
     */
    public void loadSequence(ClipSequenceInfo sequence) {
        // Recalculates the duration first, then builds a new list, so the placeholder is appended
        // there and not to the list getClips returned; the clip objects are shared, so the fade
        // set by addClip lands on the sequence's own last clip.
        this.sequenceInfo = sequence;
        sequence.recalculateDuration();
        Vector<ClipInfo> clipList = new Vector<>();
        clipList.addAll(sequence.getClips());
        addClip(clipList, sequence.getFirstClipWidth(), sequence.getFirstClipHeight());
        player.setClips(clipList);
        for (int i = 0; i < sequence.getFonts().size(); i++) {
            FontInfo font = sequence.getFonts().elementAt(i);
            // A non-null label is loaded as an asset path; otherwise the font name is looked up as
            // a system family in normal style. Each FontInfo gets its typeface before the list
            // goes to the player.
            if (font.getLabel() != null) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), font.getLabel());
                font.setTypeface(typeface);
            } else {
                Typeface typeface = Typeface.create(font.getFontName(), Typeface.NORMAL);
                font.setTypeface(typeface);
            }
        }
        player.setFonts(sequence.getFonts());
        // Only filters of the two mask types get a mask. If decoding returns null, the filter keeps
        // whatever mask it already had. Every filter is added either way.
        for (int i = 0; i < sequence.getFilters().size(); i++) {
            FilterInfo filterInfo = sequence.getFilters().elementAt(i);
            Bitmap mask = null;
            String filterLabel = filterInfo.getFilter().getFilterType();
            if (filterLabel.compareTo("light_leak_mask") == 0) {
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.light_leak);
                if (mask != null) {
                    filterInfo.getFilter().setMask(mask);
                }
            } else if (filterLabel.compareTo("old_photo_mask") == 0) {
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.old_photo_scratch);
                if (mask != null) {
                    filterInfo.getFilter().setMask(mask);
                }
            }
            player.addFilter(filterInfo);
        }
        // Unlike loadSequenceForPlayback, this method neither resets the player nor clears its
        // filters and audio, so these are added on top of whatever the player already held.
        for (int i = 0; i < sequence.getAudios().size(); i++) {
            AudioInfo audioInfo = sequence.getAudios().elementAt(i);
            player.addAudio(audioInfo);
        }
    }

    /**
     * Show an error message in a dialog.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.tipTitle));
        builder.setMessage(message);
        // A null listener makes the button only dismiss the dialog.
        builder.setNegativeButton(getResources().getString(R.string.cannel), null);
        builder.show();
    }

    /**
     * Append a placeholder clip to the list, fading in from the previous last clip.
     */
    public void addClip(Vector<ClipInfo> source, int width, int height) {
        // Builds a placeholder clip with a duration of 2000000, in the same units as clip
        // durations.
        ClipInfo clipInfo = new ClipInfo();
        // The out point is 0, and the timeline and clip durations are equal; width and height come
        // from the sequence's first clip, so the placeholder matches its size.
        clipInfo.setOutPoint(0);
        clipInfo.setTimelineDuration(2000000);

        clipInfo.setHeight(height);
        clipInfo.setWidth(width);
        clipInfo.setDuration(2000000);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.addclip);
        clipInfo.setThumbnail(bitmap);
        // With an empty list no transfer is set and the placeholder stands alone; otherwise the
        // previous last clip gets a fade so it blends into the placeholder.
        if (source.size() > 0) {
            ClipInfo ci = source.elementAt(source.size() - 1);
            ci.setTransfer(new FadeVideoTransfer(getResources().getString(R.string.inAndOut)));
        }
        source.add(clipInfo);
    }

    @Override
    public void onVideoEnd() {
        // Position is reset before the rewind runnable is posted, so a later preparePlayer starts
        // from the beginning; posting to the layout puts the UI work on its message queue.
        position = 0;
        getSurfaceViewLayout().post(new SequenceRewindRunnable(this));
    }

    @Override
    public void onFrame(long t) {
    }

    /**
     * Load a video clip sequence
     */
    public void loadSequenceForPlayback(ClipSequenceInfo sequence) {
        this.sequenceInfo = sequence;
        sequence.recalculateDuration();
        // The reset comes first, and filters and audio are cleared below before they are re-added,
        // so this can be called again with a new or edited sequence without stacking entries from
        // the last load.
        player.reset();
        Vector<ClipInfo> clipList = new Vector<>();
        clipList.addAll(sequence.getClips());
        addClip(clipList, sequence.getFirstClipWidth(), sequence.getFirstClipHeight());
        player.setClips(clipList);
        for (int i = 0; i < sequence.getFonts().size(); i++) {
            FontInfo font = sequence.getFonts().elementAt(i);
            if (font.getLabel() != null) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), font.getLabel());
                font.setTypeface(typeface);
            } else {
                Typeface typeface = Typeface.create(font.getFontName(), Typeface.NORMAL);
                font.setTypeface(typeface);
            }
        }
        player.setFonts(sequence.getFonts());
        player.clearFilters();
        for (int i = 0; i < sequence.getFilters().size(); i++) {
            FilterInfo filterInfo = sequence.getFilters().elementAt(i);
            Bitmap mask = null;
            String filterLabel = filterInfo.getFilter().getFilterType();
            if (filterLabel.compareTo("light_leak_mask") == 0) {
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.light_leak);
                if (mask != null) {
                    filterInfo.getFilter().setMask(mask);
                }
            } else if (filterLabel.compareTo("old_photo_mask") == 0) {
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.old_photo_scratch);
                if (mask != null) {
                    filterInfo.getFilter().setMask(mask);
                }
            }
            player.addFilter(filterInfo);
        }
        player.clearAudios();
        for (int i = 0; i < sequence.getAudios().size(); i++) {
            AudioInfo audioInfo = sequence.getAudios().elementAt(i);
            player.addAudio(audioInfo);
        }
    }

    @Override
    public void onPreviewEnd() {
    }

    public void updateProgress(long t) {
        // Divides by 1000 to match the units preparePlayer gives setMax; t = 2500000 shows as
        // 2500.
        getProgressView().setProgress((int) (t / 1000));
        position = t;
    }

    @Override
    public void onPlaybackEnd() {
        // Unlike onVideoEnd, this leaves position as it is.
        getSurfaceViewLayout().post(new SequencePausedStateRunnable(this));
    }

    public abstract SurfaceViewLayout getSurfaceViewLayout();

    public abstract PlaybackProgressView getProgressView();

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        if (fromUser) {
            // The 1000L makes the multiplication run in long, so a progress of 3,000,000 gives
            // 3,000,000,000 instead of wrapping past the int range. The paused look is shown
            // before seeking, and position keeps the new value even if the seek is interrupted.
            position = progress * 1000L;
            getSurfaceViewLayout().showPausedState();
            try {
                player.seekTo(position);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting to the surface view queues toggleAfterStart to run later on the UI thread
        // instead of inside onStart.
        getSurfaceView().post(new StartTogglePlaybackRunnable(this));
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
    }

    /**
     * Play or pause the video.
     */
    public void togglePlayPause() {
        // An unprepared player means first use, and preparePlayer starts playback itself.
        // Otherwise a stopped player plays, a paused one resumes and any other state pauses; if a
        // call is interrupted, the state shown on screen is not changed.
        if (player.isPrepared()) {
            try {
                if (player.isStopped()) {
                    player.play();
                    getSurfaceViewLayout().showPlayingState();
                } else if (player.isPaused()) {
                    player.resume();
                    getSurfaceViewLayout().showPlayingState();
                } else {
                    player.pause();
                    getSurfaceViewLayout().showPausedState();
                }
            } catch (InterruptedException x) {
            }
        } else {
            preparePlayer();
            getSurfaceViewLayout().showPlayingState();
        }
    }

    /**
     * Stop playing the video.
     */
    public void stopPlayback() {
        try {
            player.stop();
        } catch (InterruptedException x) {
        }
        // Position is zeroed whether or not the stop was interrupted.
        position = 0;
    }

    /**
     * Return the {@link SurfaceView}.
     */
    public SurfaceView getSurfaceView() {
        return getSurfaceViewLayout().getSurfaceView();
    }

    /**
     * Pause the video.
     */
    public void pausePlayback() {
        try {
            player.pause();
        } catch (InterruptedException x) {
        }
    }

    /**
     * Prepare the video player and start it at the current position.
     */
    protected void preparePlayer() {
        player.prepare();
        // The duration is read after prepare and truncated to an int in thousandths, the same
        // scale that updateProgress and seek-bar drags use.
        getProgressView().setMax((int) (player.getDuration() / 1000.0));
        player.setSurfaceHolder(getSurfaceView().getHolder());
        // The listener is registered before start is called, so callbacks from start onward reach
        // this activity.
        player.setListener(this);
        try {
            player.start(position, true);
        } catch (InterruptedException x) {
        }
    }

    /**
     * Resume playback after activity start
     */
    public void toggleAfterStart() {
        // Works like togglePlayPause, except that a player that is already playing is left alone,
        // so returning to the activity never pauses running playback; interrupts are printed
        // rather than ignored.
        if (player.isPrepared()) {
            try {
                if (player.isStopped()) {
                    player.play();
                    getSurfaceViewLayout().showPlayingState();
                } else if (player.isPaused()) {
                    player.resume();
                    getSurfaceViewLayout().showPlayingState();
                } else {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            preparePlayer();
            getSurfaceViewLayout().showPlayingState();
        }
    }
}
