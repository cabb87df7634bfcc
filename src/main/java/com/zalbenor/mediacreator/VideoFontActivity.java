/*
 * Lets the user place styled text over a playing clip sequence and choose when each text shows.
 * onCreate reads the orientation and the sequence from the launching Intent, loads the sequence
 * for playback and wires the seek bar, surface and buttons. onPostCreate then builds the text
 * overlay editor, the timing editor tied to the progress bar, the font sample buttons and one row
 * per stored font entry. Seek changes update the time label and the timing editor, and playback
 * progress posts a time label update. Each FontItemView row shows one entry's text, color and
 * times, and is highlighted while it is the sequence's current font.
 */
package com.zalbenor.mediacreator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.activity.common.VideoSequencePlayerActivity;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.FontButton;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;
import com.zalbenor.mediacreator.widget.TextMoveLayout;
import com.zalbenor.mediacreator.widget.TextOverlayEditor;
import com.zalbenor.mediacreator.widget.TrimRangeController;
import com.zalbenor.mediacreator.widget.VideoFontSeekBar;

public class VideoFontActivity extends VideoSequencePlayerActivity {
    /**
     * Color of the placeholder text that onPostCreate creates.
     */
    static final int defaultTextColor = Color.rgb(0, 10, 0xCA);
    SurfaceViewLayout surfaceView = null;
    private DrawableButton actionButton = null;
    private Button confirmButton = null;
    TextView timeText = null;
    VideoFontSeekBar progressBar = null;
    LinearLayout fontListLayout = null;
    TextOverlayEditor textOverlayEditor = null;
    TrimRangeController timingEditor = null;
    /**
     * Stays null when the Intent carries no sequence, and onPostCreate then builds none of the
     * editors.
     */
    ClipSequenceInfo clipSequence = null;
    /**
     * Passed to setRequestedOrientation. It is replaced by the ORIENTATION intent extra, which
     * defaults to portrait.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    VideoFontActivity.FontItemView selectedItem = null;
    TextMoveLayout textMoveLayout = null;

    private void addFontButtons() {
        LinearLayout buttonsLayout = super.findViewById(R.id.font_bottom_buttons_layout);
        // Buttons are added font by font, each font first in FILL and then in STROKE style, so
        // these four paths give eight buttons in that order.
        String[] fontPaths = {"fonts/hanzhenguangbiao.ttf", "fonts/baidu-zongyijianti.ttf", "fonts/huakang-shaonv.ttf", "fonts/suxinshi-luanshi.ttf"};
        FontInfo.FontStyle[] styles = {FontInfo.FontStyle.FILL, FontInfo.FontStyle.STROKE};
        // one sample button per font file and style combination
        for (int i = 0; i < fontPaths.length; ++i) {
            for (int j = 0; j < styles.length; ++j) {
                FontButton fontButton = new FontButton(this);
                fontButton.setFont(null, fontPaths[i], styles[j]);
                fontButton.setText("字效");
                buttonsLayout.addView(fontButton);
                // Each button gets its own listener that holds both the activity and that button.
                fontButton.setOnClickListener(new FontButtonClickListener(this, fontButton));
            }

        }
    }

    private void loadFontItems() {
        // Rows follow the order of the sequence's font list, and getFonts() is read again on each
        // pass, so the loop uses the list's current size.
        for (int i = 0; i <  clipSequence.getFonts().size(); ++i) {
            FontInfo fontInfo =  clipSequence.getFonts().elementAt(i);
            VideoFontActivity.FontItemView fontItemView = new VideoFontActivity.FontItemView(this);
            fontItemView.setFontInfo(fontInfo);
            fontListLayout.addView(fontItemView);
            // Each row gets its own remove listener bound to this activity.
            fontItemView.setOnRemoveListener(new FontRemoveListener(this));
        }

    }

    private void addTextOverlay(int x, int y, String content, int color, float fontSize) {
        // The editor is framed by the surface view's position and by the move layout's width and
        // height as they are when this runs.
        textMoveLayout = (TextMoveLayout) super.findViewById(R.id.textinfo_movelayout);
        textOverlayEditor = new TextOverlayEditor(this, textMoveLayout, surfaceView.getX(), surfaceView.getY(), textMoveLayout.getWidth(), textMoveLayout.getHeight());
        textOverlayEditor.setPlayer(player);
        textOverlayEditor.setClipSequence(this.clipSequence);
        textOverlayEditor.createViews(x, y, content, color, fontSize);
        // The placeholder text exists from here on but starts hidden.
        textOverlayEditor.hideViews();
    }

    private void setupTimingEditor() {
        TextMoveLayout sliderLayout = super.findViewById(R.id.time_slider_layout);
        // The timing editor spans the sequence's total duration, is placed at the progress bar's
        // position and is sized to the slider layout.
        timingEditor = new TrimRangeController(this, sliderLayout, clipSequence.getTotalDuration(), progressBar.getX(), progressBar.getY(), sliderLayout.getWidth(), sliderLayout.getHeight());
        timingEditor.hideHandles();
        // This reads textOverlayEditor, so addTextOverlay must run first, and onPostCreate keeps
        // that order.
        textOverlayEditor.setListener(new FontListListener(this));
        timingEditor.setListener(new FontTimingListener(this));
    }

    protected int dpToPx(double dp) {
        // densityDpi over the 160 dpi baseline gives the scale, and the cast truncates: 6.6 dp at
        // 480 dpi gives 19.8 and then 19 px, while 40 dp gives 120 px.
        double density = this.getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * density / 160f);
    }

    @Override
    public void updateProgress(long timeUs) {
        super.updateProgress(timeUs);
        // Microseconds become seconds, so 2,500,000 gives 2.5, and the label update is posted so
        // it runs on the text view's UI thread.
        timeText.post(new FontTimeRunnable(this, timeUs / 1000000.0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        this.orientation = intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.setRequestedOrientation(this.orientation);
        // The views below are looked up only after the layout is inflated here.
        this.setContentView(R.layout.activity_videofont);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));

        this.surfaceView = super.findViewById(R.id.video_surfaceview);
        this.actionButton = super.findViewById(R.id.actionButton);
        this.actionButton.setImages(this.getResources().getDrawable(R.drawable.video_toolsbtn_up), null, 13);
        this.confirmButton = super.findViewById(R.id.videofont_confirmButton);
        this.progressBar = super.findViewById(R.id.seekBar);
        this.fontListLayout = super.findViewById(R.id.videofont_fontlist_layout);
        this.timeText = super.findViewById(R.id.timetext);
        // The sequence arrives as a Serializable extra and may be absent. In that case loading is
        // skipped, and so are the progress bar's and onPostCreate's parts that read it.
        this.clipSequence = (ClipSequenceInfo) intent.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");

        if(null != clipSequence) {
            loadSequence(clipSequence);
            this.progressBar.setClipSequenceInfo(clipSequence);
        }

        // The activity itself is the seek bar listener, so seek changes reach onProgressChanged
        // below.
        this.progressBar.setOnSeekBarChangeListener(this);
        this.surfaceView.setOnTouchListener(new FontTouchListener(this));
        this.actionButton.setOnClickListener(new FontCloseListener(this));
        this.confirmButton.setOnClickListener(new FontConfirmListener(this));
        // The start runnable is posted, so it runs later on the UI thread and not inside onCreate.
        this.progressBar.post(new FontStartRunnable(this));
        this.surfaceView.getHolder().addCallback(new FontSurfaceCallback(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(null == clipSequence) {
            return;
        }
        // Places the placeholder text at 33.3 dp by 66.6 dp with a 13.3 dp font size, all
        // converted to pixels for the current screen.
        this.addTextOverlay(this.dpToPx(33.3), this.dpToPx(66.6), "输入文字", VideoFontActivity.defaultTextColor, this.dpToPx(13.3));
        this.setupTimingEditor();
        this.addFontButtons();
        // Font rows are added last, after the timing editor and its listeners exist.
        this.loadFontItems();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // The seek bar's progress is read as milliseconds, so 12,345 shows as 12.345 seconds, and
        // the timing editor gets the raw value.
        this.timeText.setText(formatTime(progress / 1000.0));
        timingEditor.updateCurrentPosition(progress);
    }

    @Override
    public SurfaceViewLayout getSurfaceViewLayout() {
        return this.surfaceView;
    }

    @Override
    public PlaybackProgressView getProgressView() {
        // Returns a new listener on each call, not a kept instance.
        return new FontProgressListener(this);
    }

    /**
     * One row of the font list, where four children of equal weight (text, start time, end time,
     * remove button) share the width in that order.
     */
    public class FontItemView extends LinearLayout {
        final VideoFontActivity activity = VideoFontActivity.this;
        FontInfo fontInfo = null;
        TextView nameText = null;
        private TextView startText = null;
        private TextView endText = null;
        private DrawableButton removeButton = null;
        /**
         * Only stored here and read back through getOnRemoveListener.
         */
        VideoFontActivity.FontItemRemovedCallback removeListener = null;

        public FontItemView(Context context) {
            this(context, null);
        }

        public FontItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public FontItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.setBackgroundColor(Color.DKGRAY);
            // The row is full width and 40 dp tall.
            super.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, VideoFontActivity.this.dpToPx(40.0)));
            this.nameText = new TextView(context);
            this.startText = new TextView(context);
            this.endText = new TextView(context);
            this.removeButton = new DrawableButton(context);
            this.removeButton.setImages(this.getResources().getDrawable(R.drawable.video_toolsbtn_up), null, 13);
            super.addView(this.nameText);
            super.addView(this.startText);
            super.addView(this.endText);
            super.addView(this.removeButton);
            // Each child is added before its params are fetched, because addView gives it
            // LinearLayout.LayoutParams, and the casts below depend on that.
            LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) this.nameText.getLayoutParams();
            nameParams.weight = 1f;
            nameParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            nameParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            // The three text cells sit 6.6 dp below the top, and the remove button gets no margin.
            nameParams.setMargins(0, VideoFontActivity.this.dpToPx(6.6), 0, 0);
            this.nameText.setLayoutParams(nameParams);
            LinearLayout.LayoutParams startParams = (LinearLayout.LayoutParams) this.startText.getLayoutParams();
            startParams.weight = 1f;
            startParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            startParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            startParams.setMargins(0, VideoFontActivity.this.dpToPx(6.6), 0, 0);
            this.startText.setLayoutParams(startParams);
            LinearLayout.LayoutParams endParams = (LinearLayout.LayoutParams) this.endText.getLayoutParams();
            endParams.weight = 1f;
            endParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            endParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            endParams.setMargins(0, VideoFontActivity.this.dpToPx(6.6), 0, 0);
            this.endText.setLayoutParams(endParams);
            LinearLayout.LayoutParams removeParams = (LinearLayout.LayoutParams) this.removeButton.getLayoutParams();
            removeParams.weight = 1f;
            removeParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            removeParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            this.removeButton.setLayoutParams(removeParams);
            // Clicks on the text, on the remove button and on the rest of the row go to three
            // separate listeners.
            this.nameText.setOnClickListener(new ColorPickerClickListener(this, VideoFontActivity.this));
            this.removeButton.setOnClickListener(new FontDeleteClickListener(this, VideoFontActivity.this));
            this.setOnClickListener(new FontPreviewClickListener(this, VideoFontActivity.this));
            this.setBackground(this.getResources().getDrawable(R.drawable.video_attachment_bg));
            // fontInfo is still null here, so the row starts in the unselected colors.
            this.updateHighlight();
        }

        public void refreshLabels() {
            // While no FontInfo is set, the labels are left unchanged.
            if(null != this.fontInfo) {
                this.nameText.setText(this.fontInfo.getContent());
                // The color is rebuilt from its red, green and blue parts only, so the text is
                // drawn opaque whatever alpha the stored color has.
                this.nameText.setTextColor(Color.rgb(Color.red(this.fontInfo.getColor()), Color.green(this.fontInfo.getColor()), Color.blue(this.fontInfo.getColor())));
                // Start and end are held in microseconds and shown in seconds, so 1,500,000 shows
                // as 1.5.
                this.startText.setText(formatTime(this.fontInfo.getStartTime() / 1000000.0));
                this.endText.setText(formatTime(this.fontInfo.getEndTime() / 1000000.0));
            }
        }

        public void updateHighlight() {
            int highlight;
            // A row without FontInfo never reads clipSequence and takes the normal colors.
            if(null != this.fontInfo &&
                    this.fontInfo == clipSequence.getCurrentFont()) {
                this.startText.setTextColor(Color.BLUE);
                this.endText.setTextColor(Color.BLUE);
                highlight = Color.GRAY;
            } else {
                this.startText.setTextColor(Color.WHITE);
                this.endText.setTextColor(Color.WHITE);
                highlight = Color.DKGRAY;
            }
            this.setBackgroundColor(highlight);
        }

        public FontInfo getFontInfo() {
            return this.fontInfo;
        }

        public VideoFontActivity.FontItemRemovedCallback getOnRemoveListener() {
            return this.removeListener;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        public void setFontInfo(FontInfo fontInfo) {
            // Labels refresh here but the highlight does not, so updateHighlight must be called to
            // restyle the row.
            this.fontInfo = fontInfo;
            this.refreshLabels();
        }

        public void setOnRemoveListener(VideoFontActivity.FontItemRemovedCallback listener) {
            this.removeListener = listener;
        }
    }

    /**
     * Callback that receives the row being removed.
     */
    public interface FontItemRemovedCallback {
        void onItemRemove(VideoFontActivity.FontItemView itemView);
    }
}
