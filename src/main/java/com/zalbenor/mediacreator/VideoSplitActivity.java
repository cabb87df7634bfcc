/*
 * Plays one clip received through the Intent so the user can choose a split point, keeping that
 * clip alone in a sequence for the scroll bar. Bar values are milliseconds of the clip's range
 * past its out point, divided by speed, while player positions are microseconds counted from the
 * clip's start. Touch, close, confirm and apply clicks, an initial load step posted to the scroll
 * bar and surface events are all handled by helper objects given this activity. startPlayback and
 * prepareClip both open the player on the surface holder, prepareClip with looped range playback.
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
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;
import com.zalbenor.mediacreator.widget.VideoScrollBar;

public class VideoSplitActivity extends VideoPlayerActivity {
	
	private SurfaceViewLayout surfaceLayout=null;
	private DrawableButton actionButton=null;
	private Button confirmButton=null;
	
	VideoScrollBar scrollBar=null;
		
	/**
	 * Set only in onCreate from the Intent extra and returned by getClipInfo.
	 */
	private ClipInfo clipInfo=null;
	TextView timeText=null;

	private String path=null;
	private Bitmap thumbnail=null;
	private long duration=0; 
	
	/**
	 * Cleared and refilled in onCreate so it holds just the received clip.
	 */
	ClipSequenceInfo clipSequence=new ClipSequenceInfo();
	
	/**
	 * Portrait unless the Intent carries another orientation.
	 */
	private int orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	/**
	 * Sets the progress maximum, then opens the clip only if the player is not prepared, applies
	 * speed and range, and releases and closes the player again.
	 */
	@Override
	public void startPlayback(long position){
		ClipInfo clipInfo=getClipInfo();
		PlaybackProgressView seekBar=this.getSeekBar();
		// Timeline 10,000,000, out point 2,000,000 and speed 2 give 8,000,000/1000 = 8000, then
		// 4000; the long division truncates before the double conversion.
		double maxFloat=(double)((clipInfo.getTimelineDuration()-clipInfo.getOutPoint())/1000L)/clipInfo.getSpeed();
		
		// getSeekBar builds a new VideoSplitProgressListener on each call, so this maximum goes to
		// that fresh object.
		seekBar.setMax((int)maxFloat);
		player.setListener(this);
		
		if(player.isPrepared()==false && clipInfo!=null){
			try {
				if(player.open(clipInfo.toRenderParams(),false,clipInfo.getRotation(),this.getSurfaceView().getHolder())==true){
					player.setSpeed(clipInfo.getSpeed());
					// The range runs from the out point to the timeline duration; the start is the
					// out point plus the requested position, so position 0 starts at the out
					// point.
					player.configureRange(clipInfo.getOutPoint(), 
									  clipInfo.getTimelineDuration(), 
									  clipInfo.getOutPoint()+position, 
									  clipInfo.getWidth(), 
									  clipInfo.getHeight());
					player.releasePlayer();
					player.closePlayer();
				}
			} catch (InterruptedException e) {
			}
		}
	}
	
	@Override
	public void updateProgress(long position){
		// The base class handles progress first; the label update is posted so it runs on the text
		// view's UI thread.
		super.updateProgress(position);
		
		// Shown time is relative to the out point, in seconds: position 3,500,000 with out point
		// 500,000 shows 3.0.
		timeText.post(new VideoSplitTimeUpdater(this,(double)(position-clipInfo.getOutPoint())/1E06));		
	}
	
	/**
	 * Reads orientation and clip from the Intent before setContentView, wires views and listeners,
	 * then posts the load step and registers the surface callback last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();  
		orientation=intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		clipInfo=(ClipInfo)intent.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP");       
		
		setRequestedOrientation(orientation);
		
		setContentView(R.layout.activity_video_split);
		
		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		
		surfaceLayout=(SurfaceViewLayout)super.findViewById(R.id.SurfaceViewLayout);//读取窗体上的显示区域
		actionButton=(DrawableButton)super.findViewById(R.id.actionButton);
		actionButton.setImages(getResources().getDrawable(R.drawable.icon_close), null,13);
		confirmButton=(Button)super.findViewById(R.id.confirmButton);
		
		timeText=(TextView)super.findViewById(R.id.timeText);
		scrollBar=(VideoScrollBar)super.findViewById(R.id.seekBar);
		
		DrawableButton applyButton=(DrawableButton)super.findViewById(R.id.apply_button);
		
		applyButton.setImages(getResources().getDrawable(R.drawable.icon_tick), null,-1);		
		if(clipInfo!=null){
			path=clipInfo.getFilePath();
			duration=clipInfo.getDuration();
			thumbnail=ThumbnailUtils.createVideoThumbnail(path,2);
			
			// Cleared first so the sequence holds exactly this one clip.
			clipSequence.clearClips();
			clipSequence.addClip(clipInfo);
		}
	
		scrollBar.setClipSequenceInfo(clipSequence);
		// A positive timeline duration sets the bar to the range past the out point; otherwise it
		// spans the whole duration, and duration 6,000,000 at speed 0.5 gives 6000/0.5 = 12000.
		if(clipInfo.getTimelineDuration()>0){
			scrollBar.setMax((int)((double)((clipInfo.getTimelineDuration()-clipInfo.getOutPoint())/1000L)/clipInfo.getSpeed()));
		}else{
			scrollBar.setMax((int)((double)(duration/1000L)/clipInfo.getSpeed()));
		}
		
		
		// This activity handles bar changes itself in onProgressChanged.
		scrollBar.setOnSeekBarChangeListener(this);

		surfaceLayout.setOnTouchListener(new VideoSplitTouchListener(this));
		actionButton.setOnClickListener(new VideoSplitCloseClickListener(this));
		confirmButton.setOnClickListener(new VideoSplitConfirmClickListener(this));
		applyButton.setOnClickListener(new VideoSplitApplyClickListener(this));
		
		
		// Posting defers the load step to the scroll bar's message queue instead of running it
		// inside onCreate.
		scrollBar.post(new VideoSplitLoadRunnable(this));		
		surfaceLayout.getHolder().addCallback(new VideoSplitSurfaceCallback(this));//添加回调函数		
	}
	
	/**
	 * Only user drags rewrite the label, in seconds, so progress 2500 shows formatTime(2.5);
	 * playback times reach it through updateProgress.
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
	 * Returns a new VideoSplitProgressListener on every call rather than a stored one.
	 */
	@Override
	public PlaybackProgressView getSeekBar() {
		return new VideoSplitProgressListener(this);
	}


	@Override
	public ClipInfo getClipInfo() {
		return this.clipInfo;
	}
	
	/**
	 * Does nothing without a clip; otherwise it sets the same maximum as startPlayback, opens the
	 * clip and loops its range from the saved playbackPosition past the out point.
	 */
	@Override
	public void prepareClip(){
		
		ClipInfo clipInfo=getClipInfo();
		
		if(clipInfo!=null){
			PlaybackProgressView seekBar=this.getSeekBar();
			double maxFloat=(double)((clipInfo.getTimelineDuration()-clipInfo.getOutPoint())/1000L)/clipInfo.getSpeed();
					
			seekBar.setMax((int)maxFloat);
			player.setListener(this);
			if(player.open(clipInfo.toRenderParams(),true,clipInfo.getRotation(),this.getSurfaceView().getHolder())==true){
				player.setSpeed(clipInfo.getSpeed());
				try {
					player.configureRangeLoop(clipInfo.getOutPoint(), clipInfo.getTimelineDuration(), this.playbackPosition+clipInfo.getOutPoint(), clipInfo.getWidth(), clipInfo.getHeight(),true);
				} catch (InterruptedException e) {
				}
			}
	    }
	}
}
