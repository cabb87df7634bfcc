/*
 * Plays a clip sequence full screen in the orientation opposite to the one passed in. Tapping the
 * video toggles play and pause. Touching the seek bar or the time text restarts a countdown that
 * hides the controls. Hiding and showing run through one handler, and each path cancels the
 * other's pending task. When playback ends, the position resets to 0 and a task is posted that
 * stops the player and shows the controls again. The player, position, loadSequence and
 * preparePlayer come from VideoSequencePlayerActivity.
 */
package com.zalbenor.mediacreator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.activity.common.VideoSequencePlayerActivity;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;

public class PreviewActivity extends VideoSequencePlayerActivity {

	SeekBar							seekBar			= null;
	private SurfaceViewLayout		surfaceLayout	= null;
	TextView						timeText		= null;

	private ClipSequenceInfo		clipSequence	= null;
	private int						orientation		= Configuration.ORIENTATION_PORTRAIT;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * posted tasks run on the main thread.
	 */
	private final Handler			handler			= new Handler();
	/**
	 * The tasks are kept in fields so that removeCallbacks can cancel these exact instances.
	 */
	private final Runnable			hideSystemUiTask	= new PreviewUiRunnable(
															this);
	private final Runnable			showControlsTask	= new PreviewActionBarRunnable(
															this);
	private final Runnable			autoHideTask	= new PreviewAutoHideRunnable(
															this);
	private final OnTouchListener	touchListener	= new PreviewTouchListener(
															this);

	/*
	 * view to hide in full screen mode
	 */
	View	controlsView;
	View	rootView;

	/*
	 * whether the controls are shown
	 */
	private boolean	controlsVisible;

	/**
	 * Removing the pending task first leaves at most one countdown. Touches at 0 ms and 2000 ms
	 * with a 3000 ms delay hide the controls at 5000 ms.
	 */
	void scheduleHide(int delay) {
		handler.removeCallbacks(autoHideTask);
		handler.postDelayed(autoHideTask, delay);
	}

	/**
	 * Cancels any pending show task and queues the system-UI task 300 ms later. If show and hide
	 * are called within 300 ms, only the last call's task runs.
	 */
	final void hideControls() {
		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.hide();
		}
		controlsView.setVisibility(View.GONE);
		controlsVisible = false;
		// Schedule the follow-up runnable after a delay
		handler.removeCallbacks(showControlsTask);
		handler.postDelayed(hideSystemUiTask, 300);
	}

	/**
	 * This is the mirror of hideControls: it cancels a pending system-UI task and queues the show
	 * task.
	 */
	@SuppressLint("InlinedApi")
	final void showControls() {
		// Show the system bar
		rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		controlsVisible = true;
		// Schedule the follow-up runnable after a delay
		handler.removeCallbacks(hideSystemUiTask);
		handler.postDelayed(showControlsTask, 300);
	}

	/**
	 * The stop and layout reset are posted to the surface layout's queue rather than run on the
	 * caller's thread.
	 */
	@Override
	public void onEnd() {
		position = 0;
		getSurfaceViewLayout().post(new PreviewPlaybackTask(this));
	}

	/**
	 * time is in microseconds, so 2,500,000 shows as 2.5 seconds.
	 */
	@Override
	public void updateProgress(long time) {
		super.updateProgress(time);

		double sec = time / 1000000.0;
		timeText.post(new PreviewTimeRunnable(this, sec));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		orientation = intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION",
				Configuration.ORIENTATION_PORTRAIT);
		// A portrait extra requests landscape, and any other value requests portrait.
		super.setRequestedOrientation((orientation == Configuration.ORIENTATION_PORTRAIT) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_preview);

		controlsVisible = true;
		controlsView = findViewById(R.id.fullscreen_content_controls);
		rootView = findViewById(R.id.container_preview);
		// Touches on these two views only restart the hide countdown.
		findViewById(R.id.video_play_progress).setOnTouchListener(touchListener);
		findViewById(R.id.text_time).setOnTouchListener(touchListener);

		DrawableButton backBtn = (DrawableButton) super
				.findViewById(R.id.button_send_back);
		backBtn.setImages(getResources().getDrawable(R.drawable.back), null, 24);
		seekBar = (SeekBar) super.findViewById(R.id.video_play_progress);
		timeText = (TextView) super.findViewById(R.id.text_time);
		surfaceLayout = (SurfaceViewLayout) super
				.findViewById(R.id.container_preview);
		seekBar.setOnSeekBarChangeListener(this);

		clipSequence = (ClipSequenceInfo) intent
				.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");
		// Without the extra no sequence is loaded.
		if (null != clipSequence) {
			loadSequence(clipSequence);
		}

		surfaceLayout.getHolder().addCallback(new PreviewSurfaceCallback(this));
		surfaceLayout.setOnTouchListener(new PreviewLayoutTouchListener(this));
		backBtn.setOnClickListener(new PreviewCloseClickListener(this));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// schedule the first run of the auto-hide task
		scheduleHide(100);
	}

	/**
	 * A prepared player cycles through three cases. Playing pauses and paused resumes, and both
	 * then hide the controls. Any other state replays and shows the controls. An unprepared player
	 * is prepared, started and the controls are hidden. An interrupt is ignored and leaves the
	 * controls as they were.
	 */
	@Override
	public void togglePlayPause() {
		if (player.isPrepared()) {
			try {
				if (player.isPlaying()) {
					Toast.makeText(this,
							getResources().getString(R.string.text_pause),
							Toast.LENGTH_SHORT).show();
					// 暂停视频回放
					player.pause();
					getSurfaceViewLayout().showPausedState();
				} else if (player.isPaused()) {
					Toast.makeText(this,
							getResources().getString(R.string.text_continue),
							Toast.LENGTH_SHORT).show();
					player.resume();
					getSurfaceViewLayout().showPlayingState();
				} else {
					Toast.makeText(this,
							getResources().getString(R.string.text_replay),
							Toast.LENGTH_SHORT).show();
					player.replay();
					getSurfaceViewLayout().showPlayingState();
					showControls();
					return;
				}
				hideControls();
			} catch (InterruptedException ex) {
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.text_start_to_play),
					Toast.LENGTH_SHORT).show();
			preparePlayer();
			getSurfaceViewLayout().showPlayingState();
			hideControls();
		}
	}

	@Override
	public SurfaceViewLayout getSurfaceViewLayout() {
		return surfaceLayout;
	}

	/**
	 * Each call returns a new PreviewProgressListener wrapping this activity.
	 */
	@Override
	public PlaybackProgressView getProgressView() {
		return new PreviewProgressListener(this);
	}

	/**
	 * Same as togglePlayPause, except that a prepared player that is neither playing nor paused is
	 * left alone, and an interrupt's stack trace is printed.
	 */
	@Override
	public void toggleAfterStart() {
		if (player.isPrepared()) {
			try {
				if (player.isPlaying()) {
					Toast.makeText(this,
							getResources().getString(R.string.text_pause),
							Toast.LENGTH_SHORT).show();
					// 暂停视频回放
					player.pause();
					getSurfaceViewLayout().showPausedState();
				} else if (player.isPaused()) {
					Toast.makeText(this,
							getResources().getString(R.string.text_continue),
							Toast.LENGTH_SHORT).show();
					player.resume();
					getSurfaceViewLayout().showPlayingState();
				} else {
					return;
				}
				hideControls();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.text_start_to_play),
					Toast.LENGTH_SHORT).show();
			preparePlayer();
			getSurfaceViewLayout().showPlayingState();
			hideControls();
		}
	}
}
