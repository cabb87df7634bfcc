/*
 * Screen that plays one clip with a CropController overlay, built on VideoPlayerActivity. onCreate
 * reads the requested orientation and the clip from the intent, applies the orientation before
 * inflating the layout, and sizes the seek bar to the clip's span. It also wires the close,
 * confirm, surface and overlay listeners. The player calls onSizeChanged to fit the video into the
 * surface and updateProgress while it plays. Player updates and the user's drags both write the
 * time label.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.activity.common.VideoPlayerActivity;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.widget.CropController;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;
import com.zalbenor.mediacreator.widget.TextMoveLayout;

public class VideoClipActivity extends VideoPlayerActivity
{
    SeekBar progressBar = null;

    private SurfaceViewLayout surfaceLayout = null;
    private TextMoveLayout textMoveLayout = null;
    ClipInfo clipInfo = null;
    CropController overlayController = null;
    TextView timeText = null;

    /**
     * Defaults to portrait when the intent has no orientation extra; the value is also passed to
     * the CropController.
     */
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    public void onSizeChanged( int width, int height )
    {
        // Fits the video inside the surface without cropping: it uses the smaller of the two scale
        // ratios and centres the result. For example, a 1080×1920 surface and a 1920×1080 video
        // give a scale of 0.5625 and a 1080×607 viewport at y=656.
        int sw = getSurfaceView().getWidth();
        int sh = getSurfaceView().getHeight();
        // 旋转 90 或 270 度时交换宽高
        if( getClipInfo().getRotation() % 180 != 0 ) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        double scaleX = sw * 1.0 / width;
        double scaleY = sh * 1.0 / height;
        double scale = scaleX < scaleY ? scaleX : scaleY;
        int vw = (int) (width * scale);
        int vh = (int) (height * scale);
        int x = ( sw - vw ) / 2;
        int y = ( sh - vh ) / 2;
        player.setViewport( x, y, vw, vh );
    }

    @Override
    public void updateProgress( long timestamp )
    {
        super.updateProgress( timestamp );

        // The shown time is measured from the clip's out point and divided by 1,000,000; for
        // example, a timestamp of 12,500,000 with an out point of 10,000,000 shows 2.5.
        double time = timestamp - clipInfo.getOutPoint();
        time /= 1000000;
        // 播放过程中，实时显示剪辑时间
        timeText.post( new VideoClipTimeUpdater(this, time) );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Intent intent = getIntent();
        // 读取屏幕方向（横屏或竖屏）
        requestedOrientation = intent.getIntExtra( "com.zalbenor.mediacreator.ORIENTATION",
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        // 从上一Activity获取目标素材的相关信息，即剪辑项信息
        clipInfo = (ClipInfo) intent.getSerializableExtra( "com.zalbenor.avguilder.VIDEO_CLIP" );
        // 设置屏幕方向
        super.setRequestedOrientation( requestedOrientation );
        setContentView( R.layout.activity_video_cutter );
        // 设置工具栏
        Toolbar toolbar = (Toolbar) super.findViewById( R.id.toolbar );
        super.setSupportActionBar( toolbar );
        // 通过id锁定布局中的组件，返回控件对象
        surfaceLayout = (SurfaceViewLayout) super.findViewById( R.id.surface_layout );
        textMoveLayout = (TextMoveLayout) super.findViewById( R.id.overlay_layout );
        progressBar = (SeekBar) super.findViewById( R.id.progress_bar );
        // The activity itself receives seek bar changes, in onProgressChanged below.
        progressBar.setOnSeekBarChangeListener( this );
        // 显示剪辑时间的文本
        timeText = (TextView) super.findViewById( R.id.time_text );
        // 设置视频剪辑后的实际时间，如若无结束时间，则直接从０到asset的duration
        if( clipInfo.getTimelineDuration() > 0 ) {
            // With a timeline duration, the maximum is the span from the out point to that
            // duration in thousandths; for example, 10,000,000 and 2,000,000 give 8000.
            progressBar.setMax( (int) ((clipInfo.getTimelineDuration() - clipInfo.getOutPoint()) / 1000) );
        } else {
            // Without a timeline duration, the whole clip duration divided by 1000 is used.
            progressBar.setMax( (int) (clipInfo.getDuration() / 1000) );
        }
        // 创建覆盖层控制器
        overlayController = new CropController( this, textMoveLayout, clipInfo, requestedOrientation );
        // 获取关闭按钮控件，返回控件对象
        DrawableButton closeButton = (DrawableButton) super.findViewById( R.id.play_button );
        // 获取完成按钮控件，返回控件对象
        Button actionButton = (Button) super.findViewById( R.id.action_button );
        // 设置关闭按钮的图标
        closeButton.setImages( getResources().getDrawable( R.drawable.exit ), null, 13.0 );
        // 关闭按钮的点击响应事件
        closeButton.setOnClickListener( new VideoClipCloseListener(this) );
        // 完成按钮的点击响应事件
        actionButton.setOnClickListener( new VideoClipConfirmListener(this) );
        // 添加播放区域的 Surface 回调
        surfaceLayout.getHolder().addCallback( new VideoClipSurfaceCallback(this) );
        // 设置覆盖层的点击监听
        overlayController.setClickListener( new VideoClipClickListener(this) );

    }

    /**
     * 用户拖动滑块时，根据滑块位置显示播放时间
     */
    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
        super.onProgressChanged( seekBar, progress, fromUser );

        // Only user drags set the label here; during playback it is set through updateProgress. A
        // progress value of 2500 is shown as formatTime(2.5).
        if( fromUser ) {
            double time = progress / 1000.0;
            timeText.setText( formatTime(time) );
        }
    }

    /**
     * 获取控件对象，即播放区域
     */
    @Override
    public SurfaceViewLayout getSurfaceLayout()
    {
        return surfaceLayout;
    }

    /**
     * 创建进度显示对象
     */
    @Override
    public PlaybackProgressView getSeekBar()
    {
        // Each call builds a new VideoClipProgressListener instead of returning a stored one.
        return new VideoClipProgressListener( this );
    }

    /**
     * 获取剪辑信息
     */
    @Override
    public ClipInfo getClipInfo()
    {
        return clipInfo;
    }

}
