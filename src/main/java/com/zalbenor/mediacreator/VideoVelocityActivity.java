/*
 * Plays one clip from the Intent with a speed selector offering half, normal and double speed, set
 * to the clip's own speed. The seek bar spans the clip's range past its out point in milliseconds,
 * not divided by speed. Player positions in microseconds past the out point are shown in seconds
 * in the time label. Touch, close, confirm, speed change and surface events go to helper objects
 * given this activity.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.activity.common.VideoPlayerActivity;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.SpinBar;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;

/**
 * Lets the user pick a playback speed for one clip.
 */
public class VideoVelocityActivity extends VideoPlayerActivity {
	
	private SurfaceViewLayout surfaceLayout=null;
	private DrawableButton actionButton=null;
	private Button confirmButton=null;
	SeekBar seekBar=null;
	private SpinBar speedBar=null;
	
	/**
	 * Read from the Intent in onCreate and returned by getClipInfo.
	 */
	ClipInfo clipInfo=null;

	TextView timeText=null;
		
	private String path=null;
	private Bitmap thumbnail=null;
	long duration=0; 

	private int rotation=0;
	
	
	/**
	 * Portrait unless the Intent carries another orientation.
	 */
	private int orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	/**
	 * Posts the time in seconds past the out point: position 2,250,000 with out point 250,000
	 * shows 2.0.
	 */
	@Override
	public void updateProgress(long position){
		super.updateProgress(position);
		
		timeText.post(new VelocityTextUpdater(this,(double)(position-clipInfo.getOutPoint())/1E06));		
	}
	
	/**
	 * Reads orientation and clip from the Intent before setContentView, fills the speed selector,
	 * sizes the seek bar, then wires the listeners and the surface callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();  
		orientation=intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		clipInfo=(ClipInfo)intent.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP");       
		
		setRequestedOrientation(orientation);
		
		setContentView(R.layout.activity_video_velocity);
		
		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		
		surfaceLayout=(SurfaceViewLayout)super.findViewById(R.id.SurfaceViewLayout);//读取窗体上的显示区域
		actionButton=(DrawableButton)super.findViewById(R.id.actionButton);
		actionButton.setImages(getResources().getDrawable(R.drawable.icon_close), null,13);
		confirmButton=(Button)super.findViewById(R.id.confirmButton);
		
		timeText=(TextView)super.findViewById(R.id.timeText);
		seekBar=(SeekBar)super.findViewById(R.id.seekBar);
		speedBar=(SpinBar)super.findViewById(R.id.speedBar);
		
		// A selection is set here and set again from the clip's speed below, after the change
		// listener is attached.
		speedBar.addOption(0.5,"1/2");
		speedBar.addOption(1,"1X");
		speedBar.addOption(2,"2X");
		speedBar.setCurSel(2);
		speedBar.setOnValueChangedListener(new VelocityChangeListener(this));

		if(clipInfo!=null){
			path=clipInfo.getFilePath();
			duration=clipInfo.getDuration();
			thumbnail=ThumbnailUtils.createVideoThumbnail(path,2);
			rotation=clipInfo.getRotation();  //设置参数为旋转角度
		}
	
        speedBar.setCurValue(clipInfo.getSpeed());
		// Unlike VideoSplitActivity, the maximum is not divided by speed: timeline 8,000,000 with
		// out point 3,000,000 gives 5000; without a timeline, duration 4,000,000 gives 4000.
		if(clipInfo.getTimelineDuration()>0){
			seekBar.setMax((int)((clipInfo.getTimelineDuration()-clipInfo.getOutPoint())/1000L));
		}else{
			seekBar.setMax((int)(duration/1000L));
		}
		
		
		// This activity handles seek bar changes itself in onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);
		
		surfaceLayout.setOnTouchListener(new VelocityTouchListener(this));
		actionButton.setOnClickListener(new VelocityCloseListener(this));
		confirmButton.setOnClickListener(new VelocityConfirmListener(this));
		surfaceLayout.getHolder().addCallback(new VelocitySurfaceCallback(this));//添加回调函数
	}

	/**
	 * Only user drags rewrite the label, in seconds; playback times reach it through
	 * updateProgress.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		super.onProgressChanged(seekBar, progress, fromUser);
		if(fromUser==true){
			timeText.setText(formatTime((double)progress/1000.0));
		}
	}
	
	@Override
	public SurfaceViewLayout getSurfaceLayout(){		
		return this.surfaceLayout;
	}

	/**
	 * Returns a new VelocityProgressController on every call rather than a stored one.
	 */
	@Override
	public PlaybackProgressView getSeekBar() {
		return new VelocityProgressController(this);
	}

	@Override
	public ClipInfo getClipInfo() {
		return this.clipInfo;
	}
}
