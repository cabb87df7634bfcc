/*
 * Exports a clip sequence to an .mp4 file on a worker thread, while clients follow it through the
 * bound binder. The first qualifying bind creates a MakeThread. It loads the deserialized sequence
 * into a MediaComposer, opens it at the first clip's size, then blocks until the composer's onEnd
 * or a cancel calls end. onBind and Controller share the controller's monitor to guard maker; the
 * thread's own monitor guards its end and report flags. Composer positions go to whichever
 * listener the Controller holds, and one onComplete comes either from the thread at its end or
 * from a later setListener.
 */
package com.zalbenor.mediacreator.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.engine.PlaybackListener;
import com.zalbenor.mediacreator.helper.AudioInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FilterInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.media.MediaComposer;

import java.io.File;

/**
 * Writes a whole sequence to an .mp4 file. Only bound, never started: the first bind (extra
 * "service_opr" 0) starts the export of its VIDEO_CLIP_SEQUENCE, and the binder it returns is the
 * ServiceController of that export. The file goes to the app's external files folder (or its
 * files folder), both shared by the FileProvider.
 */
public class MakeIntentService extends Service {

    private static final String LOG_TAG = "MakeIntentService";
    /**
     * Output format handed to composer.open: frames per second, audio channels and audio sample
     * rate in Hz.
     */
    private static final int FRAME_RATE = 30;
    private static final int CHANNEL_COUNT = 2;
    private static final int SAMPLE_RATE = 48000;

    /**
     * The only binder ever handed out; its monitor also guards maker.
     */
    private final Controller controller = new Controller();
    /**
     * Set by the first qualifying bind and never cleared, so one service instance runs at most one
     * export.
     */
    private MakeThread maker = null;

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (controller) {
            // A missing service_opr reads as 0 and also starts the export; any later bind just
            // gets the controller of the running or finished one.
            if (maker == null && intent.getIntExtra("service_opr", 0) == 0) {
                ClipSequenceInfo sequence = (ClipSequenceInfo) intent
                        .getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");
                // Portrait is assumed when no orientation is given; it only matters when the first
                // clip has no usable size.
                int orientation = intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION",
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                maker = new MakeThread(sequence, orientation);
                maker.start();
            }
        }
        return controller;
    }

    @Override
    public void onDestroy() {
        // Wakes the waiting thread, which then stops the composer and deletes the partial file.
        controller.cancel();
        super.onDestroy();
    }

    /**
     * Restores what a deserialized sequence lacks, as loadSequence does: typefaces from the font
     * assets, filter masks and the music's decoder; then hands everything to the composer.
     */
    void load(MediaComposer composer, ClipSequenceInfo sequence) {
        // Recomputed before use, since run later passes getTotalDuration to composer.open and to
        // the final onProgress.
        sequence.recalculateDuration();
        composer.setClips(sequence.getClips());
        for (int i = 0; i < sequence.getFonts().size(); i++) {
            FontInfo font = sequence.getFonts().elementAt(i);
            // A font with a label is loaded from that asset path; otherwise the system family
            // named by getFontName is used in normal weight.
            if (font.getLabel() != null) {
                font.setTypeface(Typeface.createFromAsset(getAssets(), font.getLabel()));
            } else {
                font.setTypeface(Typeface.create(font.getFontName(), Typeface.NORMAL));
            }
        }
        composer.setFonts(sequence.getFonts());
        for (int i = 0; i < sequence.getFilters().size(); i++) {
            FilterInfo filterInfo = sequence.getFilters().elementAt(i);
            Bitmap mask = null;
            // Only these two filter types get a mask bitmap from resources; every other filter is
            // added as it came.
            String filterType = filterInfo.getFilter().getFilterType();
            if ("light_leak_mask".equals(filterType)) {
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.light_leak);
            } else if ("old_photo_mask".equals(filterType)) {
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.old_photo_scratch);
            }
            if (mask != null) {
                filterInfo.getFilter().setMask(mask);
            }
            composer.addFilter(filterInfo);
        }
        for (int i = 0; i < sequence.getAudios().size(); i++) {
            // The mixer opens the music's decoder as it takes the track.
            AudioInfo audioInfo = sequence.getAudios().elementAt(i);
            composer.addAudio(audioInfo);
        }
    }

    File outputFolder() {
        // External storage can be unavailable and give null, so the internal files folder is used
        // instead; mkdirs' result is not checked.
        File folder = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (folder == null) {
            folder = getFilesDir();
        }
        folder.mkdirs();
        return folder;
    }

    /**
     * The binder MakeActivity casts to ServiceController.
     */
    class Controller extends Binder implements ServiceController {
        private ProgressListener listener = null;

        @Override
        public void cancel() {
            // maker is read under the controller's lock but end is called outside it, so this
            // never holds both monitors at once.
            MakeThread task;
            synchronized (this) {
                task = maker;
            }
            if (task != null) {
                task.end(true);
            }
        }

        @Override
        public synchronized boolean isFinished() {
            // Also true before any export started, while maker is still null.
            return maker == null || maker.finished;
        }

        /**
         * A listener set after the end is told the result here, once.
         */
        @Override
        public void setListener(ProgressListener listener) {
            MakeThread task;
            synchronized (this) {
                // A null listener only stops further reports.
                this.listener = listener;
                task = maker;
            }
            if (task != null && listener != null) {
                // Delivers the outcome only if the export already finished and was not yet
                // reported; otherwise the thread reports at its end.
                task.report(listener);
            }
        }

        synchronized ProgressListener getListener() {
            return listener;
        }
    }

    /**
     * Runs one export: starts the composer, waits for the end of the timeline or a cancel, then
     * stops the composer (the engine's threads must not stop themselves) and reports.
     */
    class MakeThread extends Thread implements PlaybackListener {
        final ClipSequenceInfo sequence;
        final int orientation;
        /**
         * Read by isFinished without the thread's lock, hence volatile; set only after result is
         * settled.
         */
        volatile boolean finished = false;
        /**
         * ended, cancelled, reported and result are guarded by this thread's monitor.
         */
        boolean ended = false;
        boolean cancelled = false;
        boolean reported = false;
        String result = null;

        MakeThread(ClipSequenceInfo sequence, int orientation) {
            this.sequence = sequence;
            this.orientation = orientation;
        }

        synchronized void end(boolean cancel) {
            // Only the first end decides: onEnd then a cancel keeps the file, a cancel then onEnd
            // still deletes it.
            if (!ended) {
                cancelled = cancel;
            }
            ended = true;
            notifyAll();
        }

        @Override
        public void run() {
            // The first clip's picture size.
            int width = sequence.getFirstClipWidth() / 2 * 2;
            // Rounded down to even, e.g. 721 becomes 720; a missing size, or one of 1, gives 0 and
            // the defaults below.
            int height = sequence.getFirstClipHeight() / 2 * 2;
            // Defaults are 360x640, swapped to 640x360 only when landscape was asked for.
            if (width <= 0 || height <= 0) {
                width = 360;
                height = 640;
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    width = 640;
                    height = 360;
                }
            }
            // The current time in milliseconds keeps file names apart.
            File file = new File(outputFolder(), "video_" + System.currentTimeMillis() + ".mp4");
            MediaComposer composer = new MediaComposer();
            boolean opened = false;
            try {
                load(composer, sequence);
                // A failed open leaves opened false, so nothing runs and the file is deleted
                // below.
                opened = composer.open(file.getPath(), sequence.getTotalDuration(), width, height,
                        FRAME_RATE, CHANNEL_COUNT, SAMPLE_RATE);
                if (opened) {
                    // The listener is set before start so no position or end event is missed.
                    composer.setListener(this);
                    composer.start();
                    composer.seekToStart();
                    synchronized (this) {
                        // Loops against spurious wakeups; only end, from onEnd or cancel, lets it
                        // leave.
                        while (!ended) {
                            wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt counts as a cancel, so the file is deleted and nothing is reported.
                cancelled = true;
            } catch (RuntimeException e) {
                // A runtime failure leaves ended false, so the path is dropped, yet a composer
                // that had opened is still stopped.
                Log.e(LOG_TAG, "export failed", e);
            }
            if (opened) {
                composer.stop();
            }
            for (int i = 0; i < sequence.getAudios().size(); i++) {
                // The music decoders are released whatever the outcome.
                sequence.getAudios().elementAt(i).release();
            }
            synchronized (this) {
                // A path is kept only when the timeline really ended without a cancel; any other
                // outcome removes the file.
                if (opened && ended && !cancelled) {
                    result = file.getPath();
                } else {
                    file.delete();
                }
            }
            // Set after result, so a report that sees it also sees the path.
            finished = true;
            // Reports to the listener current at the end; with none set, a later setListener
            // reports instead.
            ProgressListener listener = controller.getListener();
            if (listener != null) {
                report(listener);
            }
        }

        void report(ProgressListener listener) {
            synchronized (this) {
                // reported is claimed under the lock, so run and setListener cannot both report; a
                // cancelled export is never reported.
                if (!finished || cancelled || reported) {
                    return;
                }
                reported = true;
            }
            if (result != null) {
                // A success ends progress at the full duration before onComplete; a failure gets
                // onComplete(null) alone.
                listener.onProgress(sequence.getTotalDuration());
            }
            listener.onComplete(result);
        }

        @Override
        public void onPosition(long position) {
            // Called on the composer's thread and passed straight on.
            ProgressListener listener = controller.getListener();
            if (listener != null) {
                listener.onProgress(position);
            }
        }

        @Override
        public void onVideoEnd() {
        }

        /**
         * The timeline has ended, its sound and its pictures.
         */
        @Override
        public void onEnd() {
            end(false);
        }

        @Override
        public void onSizeChanged(int width, int height) {
        }

        @Override
        public void onFrame(long position) {
        }

        @Override
        public void onPreviewEnd() {
        }

        @Override
        public void onPlaybackEnd() {
        }
    }
}
