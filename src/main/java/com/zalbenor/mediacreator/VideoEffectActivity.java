/*
 * Filter selection screen for a clip sequence. onCreate reads the orientation and the sequence
 * from the intent, applies the orientation before inflating the layout, and loads the sequence
 * into the player. onPostCreate adds a "no filter" button and one button per registered filter.
 * Each filter button gets a thumbnail rendered on its own thread by applying the filter to a
 * square frame taken from the sequence's first clip. Both playback progress and seek bar changes
 * write the time label, and togglePlayPause moves the player between prepare, pause, resume and
 * play.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.activity.common.VideoSequencePlayerActivity;
import com.zalbenor.mediacreator.effects.FilterManager;
import com.zalbenor.mediacreator.filters.video.IVideoFilter;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.media.MediaReader;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;

import java.util.Iterator;
import java.util.List;

/**
 * 视频特效（滤镜）选择界面
 */
public class VideoEffectActivity extends VideoSequencePlayerActivity
{
    private SurfaceViewLayout surfaceLayout = null;

    private DrawableButton closeButton = null;

    private Button actionButton = null;

    TextView timeText = null;

    SeekBar progressBar = null;

    /**
     * The sequence loaded from the intent; it may be null, in which case no sequence is loaded and
     * no filter buttons are built.
     */
    ClipSequenceInfo clipSequence = null;

    /**
     * The button currently marked selected; setupFilterButtons keeps exactly one of its buttons
     * selected.
     */
    BoxDrawableButton selectedFilterButton = null;

    private LinearLayout filterContainer = null;

    /**
     * Defaults to portrait when the intent carries no orientation extra.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;



    /**
     * 从剪辑的视频中截取一帧作为缩略图
     */
    protected Bitmap createThumbnail(ClipInfo clipInfo, int maxWidth, int maxHeight)
    {
        // Captures the frame at the clip's out point, passing the size limits and the clip's
        // rotation to the reader. The reader is released on both paths, and null is returned if
        // the video cannot be opened.
        MediaReader reader = new MediaReader();
        if( reader.openVideo( clipInfo.getFilePath() ) )
        {
            Bitmap frame = reader.captureFrame(
                            clipInfo.getOutPoint(), maxWidth, maxHeight, clipInfo.getRotation());
            reader.release();
            return frame;
        }
        else
        {
            reader.release();
            return null;
        }
    }

    /**
     * 在视频播放过程中，更新序列进度
     */
    @Override
    public void updateProgress(long timestamp)
    {
        super.updateProgress(timestamp);
        // The timestamp is divided by 1,000,000 (4,200,000 becomes 4.2) and posted to the label.
        // Unlike the clip screen, no out point is subtracted.
        double time = timestamp;
        time /= 1000000;
        timeText.post( new VideoEffectTimeUpdater(this, time) );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        orientation = intent.getIntExtra( "com.zalbenor.mediacreator.ORIENTATION",
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        // The orientation is requested before setContentView, so the layout is inflated for it.
        super.setRequestedOrientation( orientation );

        setContentView( R.layout.activity_video_effect );

        Toolbar toolbar = (Toolbar) super.findViewById(R.id.toolbar);
        super.setSupportActionBar(toolbar);

        surfaceLayout = (SurfaceViewLayout) super.findViewById( R.id.surface_layout );
        closeButton = (DrawableButton) super.findViewById( R.id.play_button );
        closeButton.setImages(getResources().getDrawable( R.drawable.exit), null, 13.0);
        actionButton = (Button) super.findViewById( R.id.action_button );
        progressBar = (SeekBar) super.findViewById( R.id.progress_bar );
        timeText = (TextView) super.findViewById( R.id.time_text );

        // The sequence arrives as a serialized extra under this key.
        clipSequence = (ClipSequenceInfo)
                        intent.getSerializableExtra( "com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE" );

        // Without a sequence extra nothing is loaded, and onPostCreate builds no filter buttons.
        if( clipSequence != null ) {
            loadSequence( clipSequence);
        }

        progressBar.setOnSeekBarChangeListener( this );

        closeButton.setOnClickListener( new VideoEffectCloseClickListener(this) );

        actionButton.setOnClickListener( new VideoEffectConfirmClickListener(this) );

        // 处理播放区域的触摸事件
        surfaceLayout.setOnTouchListener( new VideoEffectTouchListener(this) );
    }


    /**
     * 处理标题栏左上角的返回键
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // The toolbar's home item navigates up to the parent activity; every other item goes to
        // the superclass.
        switch( item.getItemId() )
        {
            case android.R.id.home:
                // 返回父 Activity
                NavUtils.navigateUpFromSameTask( this );
                return true;
        }

        return super.onOptionsItemSelected( item );
    }


    @Override
    protected void onPostCreate( Bundle savedInstanceState )
    {
        // Filter buttons are built here, after onCreate has loaded clipSequence.
        super.onPostCreate( savedInstanceState );
        // setupFilterButtons reads clip 0 of the sequence for its thumbnail, so it runs only when
        // a sequence was loaded.
        if( clipSequence != null ) {
            setupFilterButtons();
        }
        surfaceLayout.getHolder().addCallback( new VideoEffectSurfaceCallback(this) );
    }

    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
        super.onProgressChanged( seekBar, progress, fromUser );
        // The progress is in thousandths, so 61500 shows as formatTime(61.5). Unlike the clip
        // screen, this runs for player updates as well as user drags.
        double sec = progress;
        sec /= 1000;
        timeText.setText( formatTime( sec ));
    }

    @Override
    public SurfaceViewLayout getSurfaceViewLayout()
    {
        return surfaceLayout;
    }

    @Override
    public PlaybackProgressView getProgressView()
    {
        // Each call builds a new VideoEffectProgressListener instead of returning a stored one.
        return new VideoEffectProgressListener( this );
    }

    /**
     * 实现播放和停止的判定方法
     */
    @Override
    public void togglePlayPause()
    {
        // Not started means the player is prepared and the overlay refreshed. If it is started but
        // neither playing nor paused (as a seek leaves it), it plays from the position sought.
        if( player.isStarted() ) {
            // An InterruptedException from pause, resume or play is swallowed; the toast has
            // already been shown, but the surface layout's state display is not changed.
            try {
                if( player.isPlaying() ) {
                    Toast.makeText( this,
                                    getResources().getString(R.string.toast_video_pause), Toast.LENGTH_SHORT).show();
                    player.pause();
                    getSurfaceViewLayout().showPausedState();
                } else if( player.isPaused() ) {
                    Toast.makeText( this,
                                    getResources().getString(R.string.toast_video_resume), Toast.LENGTH_SHORT).show();
                    player.resume();
                    getSurfaceViewLayout().showPlayingState();
                } else {
                    Toast.makeText( this,
                                    getResources().getString(R.string.toast_video_play), Toast.LENGTH_SHORT).show();
                    player.play();
                    getSurfaceViewLayout().showPlayingState();
                }
            } catch( InterruptedException ex ) {
                // do nothing
            }
        }
        else
        {
            Toast.makeText( this,
                            getResources().getString(R.string.toast_video_play), Toast.LENGTH_SHORT).show();
            // On the first press the player is prepared rather than played directly, and the
            // playing state is shown right away.
            preparePlayer();
            getSurfaceViewLayout().showPlayingState();
        }
    }


    protected Bitmap createSquareThumbnail()
    {
        // Centre-crops the first clip's frame to a square on its shorter side. For example, a
        // 300×169 frame gives a 169×169 crop at x=65, y=0. A null frame is returned unchanged.
        Bitmap bmp = createThumbnail( clipSequence.getClip(0), 300, 300 );
        if( bmp != null )
        {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int size = w > h ? h : w;
            int x = (w - size) / 2;
            int y = (h - size) / 2;
            bmp = Bitmap.createBitmap( bmp, x, y, size, size );
        }
        return bmp;
    }


    /**
     * 创建滤镜按钮，并标记当前选中的滤镜
     */
    protected void setupFilterButtons()
    {
        filterContainer = (LinearLayout) super.findViewById(R.id.filter_container);

        // "No filter" is selected by default. A registry filter replaces it only when it has the
        // name of the sequence's filter.
        BoxDrawableButton nofilterButton = new BoxDrawableButton( this );
        nofilterButton.setText( getResources().getString(R.string.nofilter_button_text));
        nofilterButton.setDrawable( getResources().getDrawable( R.drawable.nofilter) );
        nofilterButton.setOnClickListener( new VideoEffectTabClickListener(this, nofilterButton) );
        filterContainer.addView( nofilterButton );
        selectedFilterButton = nofilterButton;
        selectedFilterButton.setSelected( true );

        // The filter buttons follow the "no filter" button in the order of the registry's list.
        FilterManager registry = FilterManager.getInstance( this );
        List<IVideoFilter> filters = registry.getFilters();
        Iterator<IVideoFilter> iter = filters.iterator();
        // One square thumbnail is made for the whole list and shared by every loader; it is null
        // if the first clip could not be read.
        Bitmap bmp = createSquareThumbnail();
        while( iter.hasNext() )
        {
            final IVideoFilter filter = iter.next();
            final BoxDrawableButton button = new BoxDrawableButton( this );
            button.setText( filter.getName() );
            button.setOnClickListener( new VideoEffectFilterClickListener(this, filter, button) );

            // The sequence's filter is matched through the name of the filter it wraps. If several
            // registry filters share that name, the last one ends up selected.
            if( clipSequence.getFilter() != null &&
                            filter.getName().equals( clipSequence.getFilter().getFilter().getName() ) )
            {
                selectedFilterButton.setSelected(false);
                selectedFilterButton = button;
                selectedFilterButton.setSelected( true );
            }
            filterContainer.addView( button );

            ThumbnailLoader loader = new ThumbnailLoader( button, filter, bmp );
            // Each filter's thumbnail is rendered on a separate new thread, so the buttons appear
            // before their images.
            new Thread( loader ).start();
        }
    }


    /**
     * Renders one filter's preview image for its button from the shared square thumbnail.
     */
    protected class ThumbnailLoader implements Runnable
    {
        BoxDrawableButton button;

        private IVideoFilter filter;

        private Bitmap bitmap;

        public ThumbnailLoader(BoxDrawableButton button, IVideoFilter filter, Bitmap bmp)
        {
            this.button = button;
            this.filter = filter;
            this.bitmap = bmp;
        }

        @Override
        public void run()
        {
            // 为部分滤镜预加载遮罩图片
            String type = filter.getFilterType();
            // Two filter types get a mask decoded from a drawable before rendering; if decoding
            // fails, the filter is left without a mask.
            if( type.compareTo( "light_leak_mask") == 0 ) {
                Bitmap background = BitmapFactory.decodeResource( getResources(), R.drawable.light_leak);
                if( background != null ) {
                    filter.setMask( background );
                }
            } else if( type.compareTo( "old_photo_mask" ) == 0 ) {
                Bitmap background = BitmapFactory.decodeResource( getResources(), R.drawable.old_photo_scratch);
                if( background != null ) {
                    filter.setMask( background );
                }
            }

            // 预加载处理，根据滤镜效果生成效果图片
            Bitmap tb = bitmap;
            // With no source thumbnail, nothing is rendered and the button keeps only its text.
            if( tb != null )
            {
                // copy() always makes a new mutable bitmap; createBitmap returns an immutable
                // source itself, as a thumbnail that needed no scaling or crop is.
                Bitmap bmp = tb.copy( Bitmap.Config.ARGB_8888, true );
                // The filter draws into the mutable copy, so the shared source bitmap used by the
                // other loaders is not changed.
                long time = -30;
                // 对样例图片应用滤镜
                filter.applyToBitmap( bmp, time, 1.0 );
                filter.reset();
                // 根据滤镜样例图更新按钮图标
                button.setDrawable( new BitmapDrawable( getResources(), bmp) );
                // The button's redraw is posted to its message queue through InvalidateRunnable,
                // which receives this loader.
                button.post( new InvalidateRunnable(this) );
            }
        }
    }




}
