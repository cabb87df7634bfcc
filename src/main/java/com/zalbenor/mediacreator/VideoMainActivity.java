/*
 * Main editing screen for a clip sequence: it plays the sequence and offers three bottom panels,
 * for filters, transitions and background audio, and showPanel keeps at most one of them visible.
 * onCreate reads the orientation and the sequence from the Intent, loads it, looks up the views
 * and wires the buttons. onPostCreate fills the filter, transition and audio panels from the
 * sequence and marks the current choices. Results from launched screens come back through
 * onActivityResult, which either replaces the sequence and rebinds the transition strip or stores
 * a picked audio track. Filter preview images are rendered on worker threads from one
 * center-cropped frame of the first clip.
 */
package com.zalbenor.mediacreator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.activity.common.VideoSequencePlayerActivity;
import com.zalbenor.mediacreator.effects.FilterManager;
import com.zalbenor.mediacreator.filters.video.IVideoFilter;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.media.MediaReader;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;
import com.zalbenor.mediacreator.transfer.TransferRegistry;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;
import com.zalbenor.mediacreator.widget.VideoClipTransferLinearLayout;
import com.zalbenor.mediacreator.widget.VideoClipTransferView;

import java.util.Vector;

public class VideoMainActivity extends VideoSequencePlayerActivity {
    SeekBar timeSeekBar = null;
    private SurfaceViewLayout surfaceLayout = null;
    TextView timeText = null;
    ClipSequenceInfo clipSequence = null;
    int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private int pendingIndex = 0;
    private HorizontalScrollView effectScroll = null;
    private LinearLayout audioPanel = null;
    private LinearLayout transferPanel = null;
    VideoClipTransferLinearLayout transferList = null;
    /**
     * The panel shown now; showPanel compares against it to toggle.
     */
    private ShowType currentShowType = ShowType.NONE;
    DrawableButton toolButton = null;
    BoxDrawableButton selectedFilterButton = null;
    BoxDrawableButton selectedTransferButton = null;
    /**
     * Volume slider position from 0 to 100, read inversely as volume 1 - seekProgress / 100, so
     * the default 50 means half volume; handleMediaPick uses it for a newly picked track.
     */
    int seekProgress = 50;
    TextView durationText = null;

    private void setupAudioPanel() {
        this.durationText = super.findViewById(R.id.audio_duration_text);
        BoxDrawableButton bgMusicButton = super.findViewById(R.id.bg_music_selected_button);
        bgMusicButton.setDrawable(this.getResources().getDrawable(R.drawable.music_selectbtn_nor));
        bgMusicButton.setText(this.getResources().getString(R.string.select_bgmusic));
        BoxDrawableButton volResetButton = super.findViewById(R.id.vol_reset_button);
        volResetButton.setDrawable(this.getResources().getDrawable(R.drawable.music_resetbtn_nor));
        volResetButton.setText(this.getResources().getString(R.string.restore_mixing));
        // The field above and this local refer to the same view by id.
        TextView durationText = super.findViewById(R.id.audio_duration_text);
        SeekBar volSeekBar = super.findViewById(R.id.vol_control_seek_bar);
        // The 0 to 100 range matches the percentage kept in seekProgress.
        volSeekBar.setMax(100);
        volSeekBar.setProgress(this.seekProgress);
        volSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
        // Without a sequence, the label keeps its layout text and the slider keeps the default
        // position.
        if(this.clipSequence != null) {
            // Shows the listen text followed by the track label when audio is set, and the
            // original-sound text otherwise.
            durationText.setText(clipSequence.getAudio() != null
                ? this.getResources().getString(R.string.composite_listen) + clipSequence.getAudio().getLabel()
                : this.getResources().getString(R.string.composite_original));
            if(this.clipSequence.getAudio() != null) {
                // The slider is set from 1 minus the volume. For example, volume 0.25 gives 100 *
                // 0.75 = 75, rounded, as 1 - 0.8 is 0.19999...
                this.seekProgress = (int) Math.round(100 * (1.0 - this.clipSequence.getAudio().getVolume()));
                volSeekBar.setProgress(this.seekProgress);
            }
        }
        bgMusicButton.setOnClickListener(new AudioPickClickListener(this));
        // The reset listener is handed this local label view.
        volResetButton.setOnClickListener(new ResetClickListener(this, durationText));
    }

    private void setupTransferPanel() {
        LinearLayout transferBorder = super.findViewById(R.id.transfer_border_linear_layout);
        this.transferList = super.findViewById(R.id.transfer_imagebuttons_layout);
        // Selections in the transition strip are reported along with the border layout that holds
        // the transition buttons.
        this.transferList.setOnSelectListener(new TransferSelectionListener(this, transferBorder));
        for(int i = 0; i < this.clipSequence.getClips().size(); ++i) {
            // One runnable per clip index is posted to the surface layout, so the strip's entries
            // are appended later on the UI thread in clip order.
            this.surfaceLayout.post(new ClipAppendRunnable(this, i));
        }

        ClipInfo firstClip = null;
        if(this.clipSequence.getClips().size() > 0) {
            firstClip = this.clipSequence.getClips().elementAt(0);
        }

        Vector<IVideoTransfer> transfers = TransferRegistry.getInstance(this).getTransfers();
        // Icons are picked by position, so the registry's transfers must be listed in the same
        // order as this table.
        int[] icons = new int[]{
            R.drawable.normaltransfer_none,
            R.drawable.normaltransfer_gradm,
            R.drawable.normaltransfer_remove,
            R.drawable.normaltransfer_white,
            R.drawable.normaltransfer_leftin,
            R.drawable.normaltransfer_leftpush,
            R.drawable.normaltransfer_rightin,
            R.drawable.normaltransfer_rightpush,
            R.drawable.normaltransfer_scalein,
            R.drawable.normaltransfer_moveinleft,
            R.drawable.normaltransfer_moveinright,
            R.drawable.normaltransfer_mosaic1
        };

        // Indexes the icon table in step with the transfers loop.
        int i = 0;
        for(IVideoTransfer transfer : transfers) {
            BoxDrawableButton transferBtn = new BoxDrawableButton(this);
            transferBtn.setDrawable(this.getResources().getDrawable(icons[i++]));
            transferBtn.setText(transfer.getName());
            transferBtn.setValue(transfer);
            transferBtn.setOnClickListener(new TransferButtonClickListener(this, transfer, transferBtn));
            // Preselects the button whose transfer has the first clip's transfer name (a sequence
            // that crossed an Intent holds copies). With no clips, no button is preselected.
            if(firstClip != null && firstClip.getTransfer() != null
                && transfer.getName().equals(firstClip.getTransfer().getName())) {
                transferBtn.setSelected(true);
                this.selectedTransferButton = transferBtn;
            }
            transferBorder.addView(transferBtn);
        }
    }

    protected Bitmap extractThumbnail(ClipInfo clipInfo, int width, int height) {
        // A reader is opened per call and released on both paths, and the result is null when the
        // file can't be opened.
        MediaReader reader = new MediaReader();
        // The frame is taken at the clip's out point, at the asked size and with the clip's
        // rotation.
        Bitmap frame = (reader.openVideo(clipInfo.getFilePath()))
            ? reader.captureFrame(clipInfo.getOutPoint(), width, height, clipInfo.getRotation())
            : null;
        reader.release();
        return frame;
    }

    /**
     * Called for every result code except the audio pick. With RESULT_OK and a sequence in the
     * Intent, the strip's views are rebound to the new clips by index and that sequence is loaded;
     * with RESULT_OK and no sequence it returns at once; with any other code the sequence held now
     * is reloaded.
     */
    protected void handleSequenceResult(int resultCode, Intent intent) {
        if(resultCode == Activity.RESULT_OK) {
            this.clipSequence = (ClipSequenceInfo) intent.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");
            if(this.clipSequence == null) {
                return;
            }
            // The returned sequence holds new clip objects; the transition strip edits these.
            for(int i = 0; i < this.transferList.getChildCount(); ++i) {
                ((VideoClipTransferView) this.transferList.getChildAt(i)).getVideoClipView().setVideoClipInfo(this.clipSequence.getClip(i));
            }
        }

        this.loadSequenceForPlayback(this.clipSequence);
    }

    /**
     * Shows exactly the panel asked for and hides the other two, or hides all three for NONE; for
     * example, AUDIO twice in a row first shows the audio panel and then hides everything.
     */
    protected void showPanel(ShowType type) {
        // selecting the panel that is already shown hides it
        if(type == this.currentShowType) {
            type = ShowType.NONE;
        }
        switch(type) {
            case EFFECT: {
                this.effectScroll.setVisibility(View.VISIBLE);
                this.transferPanel.setVisibility(View.GONE);
                this.audioPanel.setVisibility(View.GONE);
                break;
            }
            case TRANSFER: {
                this.effectScroll.setVisibility(View.GONE);
                this.transferPanel.setVisibility(View.VISIBLE);
                this.audioPanel.setVisibility(View.GONE);
                break;
            }
            case AUDIO: {
                this.effectScroll.setVisibility(View.GONE);
                this.transferPanel.setVisibility(View.GONE);
                this.audioPanel.setVisibility(View.VISIBLE);
                break;
            }
            case NONE: {
                this.effectScroll.setVisibility(View.GONE);
                this.transferPanel.setVisibility(View.GONE);
                this.audioPanel.setVisibility(View.GONE);
                break;
            }
        }
        // The resolved type is stored, so after a toggle it is NONE and a third AUDIO call shows
        // the panel again.
        this.currentShowType = type;
    }

    /**
     * Acts only on RESULT_OK with a Uri; the first row of the query gives the track's path, title
     * and duration.
     */
    protected void handleMediaPick(int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            Uri audioUri = data.getData();
            if(audioUri != null) {
                // A null projection asks for all columns, and getColumnIndexOrThrow throws if a
                // named column is absent.
                Cursor cursor = getContentResolver().query(audioUri, null, null, null, null);
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        int audioId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                        String albumPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        int albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        // DURATION in milliseconds is scaled by 1000 to microseconds, so 180,000
                        // ms becomes 180,000,000. The volume is 1 - seekProgress / 100, as the
                        // slider sets it, so 30 gives 0.7.
                        this.clipSequence.setAudio(filePath, title, 0L, duration * 1000L, 1.0 - this.seekProgress / 100.0);
                        // The player gets the sequence's audio object right after it is stored.
                        player.setAudio(this.clipSequence.getAudio());
                        // The label update is posted to run on the UI thread after this method
                        // returns.
                        this.getSurfaceView().post(new DurationTextUpdater(this));
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // The stop work is posted so it runs on the surface layout's UI thread.
        this.getSurfaceViewLayout().post(new PlaybackStopRunnable(this));
    }

    @Override
    public void updateProgress(long timeUs) {
        super.updateProgress(timeUs);
        // Microseconds become seconds, so 3,200,000 shows as 3.2.
        this.timeText.post(new VideoTimeUpdater(this, timeUs / 1000000.0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 and any unknown code reload a returned sequence, and only code 3
        // is an audio pick.
        switch(requestCode) {
            case 1:
            case 2: {
                this.handleSequenceResult(resultCode, data);
                return;
            }
            case 3: {
                this.handleMediaPick(resultCode, data);
                return;
            }
            default: {
                this.handleSequenceResult(resultCode, data);
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        this.orientation = intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.setRequestedOrientation(this.orientation);
        this.setContentView(R.layout.activity_videomain);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));

        DrawableButton actionButton = super.findViewById(R.id.actionButton);
        actionButton.setImages(this.getResources().getDrawable(R.drawable.video_toolsbtn_down), null, 24.0);

        Button nextButton = super.findViewById(R.id.nextButton);
        DrawableButton effectButton = super.findViewById(R.id.effectButton);
        DrawableButton subTitleButton = super.findViewById(R.id.subTitleButton);
        DrawableButton transferButton = super.findViewById(R.id.transfer_button_layout);
        DrawableButton audioModeButton = super.findViewById(R.id.audio_mode_button_layout);
        DrawableButton previewButton = super.findViewById(R.id.video_main_preview_button);
        effectButton.setImages(this.getResources().getDrawable(R.drawable.mainbtn_filter_nor),
            this.getResources().getDrawable(R.drawable.mainbtn_filter_press), 36.0);
        subTitleButton.setImages(this.getResources().getDrawable(R.drawable.mainbtn_caption_nor),
            this.getResources().getDrawable(R.drawable.mainbtn_caption_press), 36.0);
        transferButton.setImages(this.getResources().getDrawable(R.drawable.mainbtn_translation_nor),
            this.getResources().getDrawable(R.drawable.mainbtn_translation_press), 36.0);
        audioModeButton.setImages(this.getResources().getDrawable(R.drawable.mainbtn_music_nor),
            this.getResources().getDrawable(R.drawable.mainbtn_music_press), 36.0);
        previewButton.setImages(this.getResources().getDrawable(R.drawable.mainbtn_preview_nor),
            this.getResources().getDrawable(R.drawable.mainbtn_preview_nor), 36.0);
        effectButton.setText(this.getResources().getString(R.string.filter));
        subTitleButton.setText(this.getResources().getString(R.string.title_and_logo));
        transferButton.setText(this.getResources().getString(R.string.translation));
        audioModeButton.setText(this.getResources().getString(R.string.music));
        previewButton.setText(this.getResources().getString(R.string.effect_preview));
        this.timeSeekBar = this.findViewById(R.id.seekBar);
        this.timeText = this.findViewById(R.id.timetext);
        this.surfaceLayout = this.findViewById(R.id.video_surfaceview);
        // The activity itself listens to the time seek bar.
        this.timeSeekBar.setOnSeekBarChangeListener(this);
        this.clipSequence = (ClipSequenceInfo) intent.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");

        // Loading is skipped when the Intent has no sequence.
        if(null != clipSequence) {
            loadSequence(clipSequence);
        }

        this.surfaceLayout.getHolder().addCallback(new VideoMainSurfaceCallback(this));
        this.surfaceLayout.setOnTouchListener(new VideoMainTouchListener(this));
        actionButton.setOnClickListener(new VideoMainCloseListener(this));
        nextButton.setOnClickListener(new MakeActivityClickListener(this));
        effectButton.setOnClickListener(new EffectButtonClickListener(this, effectButton));
        subTitleButton.setOnClickListener(new SubtitleClickListener(this));
        transferButton.setOnClickListener(new TransferClickListener(this, transferButton));
        audioModeButton.setOnClickListener(new AudioModeClickListener(this, audioModeButton));
        previewButton.setOnClickListener(new VideoMainPreviewClickListener(this));
        this.effectScroll = this.findViewById(R.id.effect_scroll);
        this.transferPanel = this.findViewById(R.id.transfer_scrollview);
        this.audioPanel = this.findViewById(R.id.music_audio_layout);
        // currentShowType is already NONE, so the toggle rule leaves it NONE and all three panels
        // start hidden.
        this.showPanel(ShowType.NONE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Panels are filled here, after onCreate has looked up their views and loaded the
        // sequence.
        this.setupEffectPanel();
        this.setupTransferPanel();
        this.setupAudioPanel();
    }

    @Override
    public SurfaceViewLayout getSurfaceViewLayout() {
        return this.surfaceLayout;
    }

    @Override
    public PlaybackProgressView getProgressView() {
        // Returns a new listener on each call.
        return new VideoMainProgressListener(this);
    }

    /**
     * Crops the first clip's frame, requested at 300 by 300, to its central square; for a 400 by
     * 300 frame dim is 300, so the crop starts at x 50 and y 0, and a null frame is returned as
     * null.
     */
    protected Bitmap createCenterCropThumbnail() {
        Bitmap extracted = this.extractThumbnail(this.clipSequence.getClip(0), 300, 300);
        if(extracted != null) {
            int width = extracted.getWidth();
            int height = extracted.getHeight();
            int dim = width > height ? height : width;
            extracted = Bitmap.createBitmap(extracted, (width - dim) / 2, (height - dim) / 2, dim, dim);
        }
        return extracted;
    }

    /**
     * The None button starts selected. A filter with the name of the sequence's filter takes over
     * the selection. Each filter gets its own thread to render a preview from one
     * shared thumbnail.
     */
    protected void setupEffectPanel() {
        LinearLayout effectLayout = super.findViewById(R.id.effect_layout);
        BoxDrawableButton noEffectButton = new BoxDrawableButton(this);
        noEffectButton.setText(this.getResources().getString(R.string.none));
        noEffectButton.setDrawable(this.getResources().getDrawable(R.drawable.normaltransfer_none));
        noEffectButton.setOnClickListener(new ButtonSelectListener(this, noEffectButton));
        effectLayout.addView(noEffectButton);
        this.selectedFilterButton = noEffectButton;
        this.selectedFilterButton.setSelected(true);
        Vector<IVideoFilter> filters = FilterManager.getInstance(this).getFilters();
        // One thumbnail is built before the loop and shared by every preview task, and it is null
        // when the first clip can't be opened.
        Bitmap thumbnail = this.createCenterCropThumbnail();
        for(IVideoFilter filter : filters) {
            BoxDrawableButton filterButton = new BoxDrawableButton(this);
            filterButton.setText(filter.getName());
            filterButton.setOnClickListener(new FilterApplyClickListener(this, filter, filterButton));
            // Each matching name moves the selection, so if several filters share the name, the
            // last of them stays selected.
            if(this.clipSequence.getFilter() != null &&
                filter.getName().equals(this.clipSequence.getFilter().getFilter().getName())) {
                this.selectedFilterButton.setSelected(false);
                this.selectedFilterButton = filterButton;
                this.selectedFilterButton.setSelected(true);
            }
            effectLayout.addView(filterButton);
            // Each preview renders on a new thread, so the buttons get their images in no fixed
            // order.
            new Thread(new FilterThumbnailTask(filterButton, filter, thumbnail)).start();
        }
    }

    /**
     * Which bottom panel is visible; NONE hides all three.
     */
    enum ShowType {
        NONE,
        EFFECT,
        TRANSFER,
        AUDIO
    }

    /**
     * Renders one filter's preview onto its button away from the UI thread.
     */
    protected class FilterThumbnailTask implements Runnable {
        BoxDrawableButton button;
        private IVideoFilter filter;
        /**
         * Shared among all tasks, and the code here only copies it.
         */
        private Bitmap sourceBitmap;

        public FilterThumbnailTask(BoxDrawableButton button, IVideoFilter filter,
                                   Bitmap sourceBitmap) {
            super();
            this.button = button;
            this.filter = filter;
            this.sourceBitmap = sourceBitmap;
        }

        @Override
        public void run() {
            final String filterType = this.filter.getFilterType();
            Bitmap bitmap = null;
            // mask-based filters need their mask image before rendering a preview
            if(filterType.compareTo("light_leak_mask") != 0) {
                // Filter types other than the two mask types load no mask.
                if(filterType.compareTo("old_photo_mask") == 0) {
                    bitmap = BitmapFactory.decodeResource(VideoMainActivity.this.getResources(), R.drawable.old_photo_scratch);
                    if(bitmap != null) {
                        this.filter.setMask(bitmap);
                    }
                }
            }
            else {
                bitmap = BitmapFactory.decodeResource(VideoMainActivity.this.getResources(), R.drawable.light_leak);
                if(bitmap != null) {
                    this.filter.setMask(bitmap);
                }
            }

            // With no source frame the button gets no preview image, though any mask is still set.
            if(this.sourceBitmap != null) {
                // Each filter draws on a mutable copy of its own (createBitmap returns an immutable
                // source itself).
                bitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                this.filter.applyToBitmap(bitmap, -30L, 1.0);
                this.filter.reset();
                this.button.setDrawable(new BitmapDrawable(VideoMainActivity.this.getResources(), bitmap));
                // The drawable is set on this worker thread, and the follow-up runnable is posted
                // to run on the button's UI thread.
                this.button.post(new VideoMainRefreshRunnable(this));
            }
        }
    }
}
