/*
 * Lets the user set a transition for each clip of a sequence received through the Intent while the
 * sequence plays on a surface. onCreate loads the sequence, wires touch, close, confirm, surface
 * and clip selection listeners, posts one append step per clip to the surface layout, then builds
 * one button per registered transfer. The first clip's transition starts marked. Seek bar changes
 * update the time label in seconds, and the end of a preview posts a stop step.
 */
package com.zalbenor.mediacreator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.activity.common.VideoSequencePlayerActivity;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;
import com.zalbenor.mediacreator.transfer.TransferRegistry;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;
import com.zalbenor.mediacreator.widget.VideoClipTransferLinearLayout;

import java.util.Vector;

public class VideoTransferActivity extends VideoSequencePlayerActivity {
	
	SeekBar seekBar=null;
	private SurfaceViewLayout surfaceLayout=null;
	private DrawableButton actionButton=null;
	private Button confirmButton=null;
	private TextView timeText=null;

	/**
	 * Comes from the Intent; onCreate loads it into the player only when it is non-null.
	 */
	ClipSequenceInfo clipSequence=null;
    VideoClipTransferLinearLayout transferLayout;
    
	private int orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	/**
	 * The button marked while building buttons, for the first clip's transfer.
	 */
	BoxDrawableButton selectedButton=null;
	
	LinearLayout optionsLayout=null;

	/**
	 * Posts the stop step to the surface layout's queue instead of running it in place.
	 */
	@Override
	public void onPreviewEnd(){
		getSurfaceViewLayout().post(new TransferStopRunnable(this));
	}
	
	
	/**
	 * Builds one selectable button per transfer, in the registry's order, with an icon from a
	 * fixed array in that same order; the first clip's transfer, if any, picks the initial
	 * selection.
	 */
	private void addTransferButtons(){
        
        ClipInfo clip=null;
        // With an empty sequence, clip stays null and no button starts selected.
        if(clipSequence.getClips().size()>0){
        	clip=clipSequence.getClips().elementAt(0);
        }
        
        
        optionsLayout=(LinearLayout)super.findViewById(R.id.widget_layout);

        Vector<IVideoTransfer> transfers=TransferRegistry.getInstance(this).getTransfers();
        int i=0;
        // Icons pair with transfers by position, so the registry may hold at most as many
        // transfers as this array has entries, twelve here, or icons[i++] runs past its end.
        int[] icons=new int[]{R.drawable.transition_circlein,
        					  R.drawable.icon_filters,
        					  R.drawable.transition_circleout,
        					  R.drawable.transition_luminance_in,
        					  R.drawable.transition_fadein,
        					  R.drawable.transition_fadeout,
        					  R.drawable.transition_fadeup,
        					  R.drawable.transition_leftslide,
        					  R.drawable.transition_ninewindowsfadein,
		        			  R.drawable.transition_ninewindowsfadeout,
		        			  R.drawable.transition_ninewindowsfadeup,
		        			  R.drawable.icon_none};
        
        for (IVideoTransfer transfer : transfers) {
        	
            final BoxDrawableButton btn = new BoxDrawableButton(this);
            
            btn.setDrawable(this.getResources().getDrawable(icons[i++]));
            btn.setText(transfer.getName());	        
            // The transfer is kept as the button's value so handlers can read it back from the
            // button.
            btn.setValue(transfer);      
            
            // Each button gets its own listener holding its transfer and the button itself.
            btn.setOnClickListener(new TransferApplyListener(this,transfer,btn));
            
	        // Compared by name, as a sequence that crossed an Intent holds copies of the
	        // registry's transfers.
	        if(clip!=null && clip.getTransfer()!=null && transfer.getName().equals(clip.getTransfer().getName())){	        	
	        	btn.setSelected(true);
	        	selectedButton=btn;
	        }       	        
	        
	        optionsLayout.addView(btn);	
        }	
	}
	
	/**
	 * Order matters: views are found before listeners attach, the sequence is read before append
	 * steps are posted, and buttons come last because they read the sequence's first clip.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();  
		orientation=intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setRequestedOrientation(orientation);
		
		setContentView(R.layout.activity_video_transfer);
		
		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		
		seekBar=(SeekBar)super.findViewById(R.id.seekBar);
		timeText=(TextView)super.findViewById(R.id.timeText);
		transferLayout=(VideoClipTransferLinearLayout)super.findViewById(R.id.scrollLayout);
		
		surfaceLayout=(SurfaceViewLayout)super.findViewById(R.id.SurfaceViewLayout);//读取窗体上的显示区域
		actionButton=(DrawableButton)super.findViewById(R.id.actionButton);
		actionButton.setImages(getResources().getDrawable(R.drawable.icon_close), null,13);
		confirmButton=(Button)super.findViewById(R.id.confirmButton);
		
		// This activity handles seek bar changes itself in onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);
		
		this.clipSequence=(ClipSequenceInfo)intent.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");       
        
        if(clipSequence!=null){
           loadSequence(clipSequence);
        }
		
		surfaceLayout.setOnTouchListener(new VideoTransferTouchListener(this));
		actionButton.setOnClickListener(new CloseButtonListener(this));
		confirmButton.setOnClickListener(new TransferConfirmListener(this));
		
		surfaceLayout.getHolder().addCallback(new TransferSurfaceCallback(this));//添加回调函数
		
		transferLayout.setOnSelectListener(new ClipSelectionListener(this));
		
		
		// One post per clip; posts on the same queue run in order, so clips are appended by
		// ascending index.
		for(int i=0;i<clipSequence.getClips().size();i++){

	        surfaceLayout.post(new TransferClipAppendRunnable(this,i));
			
		}
		
		addTransferButtons();
	}

	/**
	 * Updates the label on every change, from the user or from playback, in seconds: progress 1500
	 * shows formatTime(1.5).
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		super.onProgressChanged(seekBar, progress, fromUser);
		timeText.setText(formatTime(progress/1000.0));
	}
	
	@Override
	public SurfaceViewLayout getSurfaceViewLayout(){		
		return this.surfaceLayout;
	}

	/**
	 * Returns a new TransferProgressListener on every call rather than a stored one.
	 */
	@Override
	public PlaybackProgressView getProgressView() {
		return new TransferProgressListener(this);
	}
}
