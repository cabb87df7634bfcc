/*
 * Shows the progress of a render job run by MakeIntentService. onCreate reads the orientation and
 * clip sequence from the intent, holds a screen-dim wake lock and loads an ad. onPostCreate sets
 * the progress maximum and binds the service, passing it the sequence. When the connection
 * arrives, progressListener is handed to the service. updateProgress turns microsecond times into
 * progress and time text. onRestart rebinds and finishes once the job is done, and onDestroy
 * unbinds and releases the wake lock.
 */
package com.zalbenor.mediacreator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.service.MakeIntentService;
import com.zalbenor.mediacreator.service.ProgressListener;
import com.zalbenor.mediacreator.service.ServiceController;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.RoundProgressBar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MakeActivity extends AppCompatActivity implements OnSeekBarChangeListener {

	private static final String	LOG_TAG			= "MakeActivity";

	protected RoundProgressBar	progressBar		= null;
	protected TextView			timeText		= null;
	protected DrawableButton	actionButton	= null;

	protected ClipSequenceInfo	clipSequence	= null;
	private int					orientation		= Configuration.ORIENTATION_PORTRAIT;

	private WakeLock			wakeLock		= null;

	MessageDialog				messageDialog	= null;
	AdView						adView;

	protected long				startTime		= 0L;

	/**
	 * Starts the ad load. The same adView is paused, resumed and destroyed in the matching
	 * lifecycle methods.
	 */
	private void initAd() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		AdLoadListener adListener = new AdLoadListener(this);
		adView.setAdListener(adListener);
		adView.loadAd(adRequest);
	}

	/**
	 * Formats seconds as mm:ss.hh, truncating rather than rounding. For 75.456: sn is 75, m is 1,
	 * s is 15, and the hundredths are 7545 - 7500 = 45, giving "01:15.45". Minutes of 100 or more
	 * print with more digits.
	 */
	protected String formatTime(double time) {
		int sn = (int) (time);
		int m = sn / 60;
		int s = sn % 60;
		NumberFormat formatter = new DecimalFormat("00");
		StringBuffer res = new StringBuffer();
		res.append(formatter.format(m)).append(':');
		res.append(formatter.format(s)).append('.');
		res.append(formatter.format((int) (time * 100) - sn * 100));
		return res.toString();
	}

	public void shareFile(File file) {
		Intent shareIntent = new Intent();
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this,
					"com.zalbenor.mediacreator.provider", file);
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("video/*");
		startActivity(Intent.createChooser(shareIntent,
				getResources().getString(R.string.title_share)));
	}

	/**
	 * Posting through progressBar runs MakeFileRunnable on the main thread, whatever thread calls
	 * this.
	 */
	public void showMessage(final String outputPath) {
		progressBar.post(new MakeFileRunnable(this, outputPath));
	}

	ServiceConnector			connector			= new ServiceConnector();
	/**
	 * Created with the activity and passed to the service in onServiceConnected.
	 */
	private ProgressListener	progressListener	= new MakeServiceCallback(this);

	/**
	 * Tracks the bound service. The binder returned by the service must implement
	 * ServiceController, or the cast in onServiceConnected fails.
	 */
	class ServiceConnector implements ServiceConnection {

		ServiceController boundService = null;

		private ServiceConnector() {
		}

		public void stopService() {
			if (boundService != null) {
				boundService.cancel();
			}
		}

		/**
		 * Reports true when nothing is bound, and onRestart treats that as a finished job.
		 */
		public boolean isFinished() {
			if (boundService != null) {
				return boundService.isFinished();
			}
			return true;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			boundService = (ServiceController) binder;
			boundService.setListener(progressListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			boundService = null;
		}
	}

	/**
	 * time is in microseconds. 2,500,000 gives progress 2500 and 2.5 seconds of text. Progress is
	 * set on the calling thread, while the text is posted to timeText's thread.
	 */
	public void updateProgress(long time) {
		PlaybackProgressView progressController = createProgressController();
		int progress = (int) (time / 1000);
		progressController.setProgress(progress);
		double sec = time / 1000000.0;
		timeText.post(new MakeTimeRunnable(this, sec));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		orientation = intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION",
				Configuration.ORIENTATION_PORTRAIT);
		super.setRequestedOrientation(orientation);

		setContentView(R.layout.activity_make);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		timeText = (TextView) super.findViewById(R.id.text_make_time);
		progressBar = (RoundProgressBar) super
				.findViewById(R.id.make_progress_bar);
		actionButton = (DrawableButton) super
				.findViewById(R.id.button_send_back);
		actionButton.setImages(getResources().getDrawable(R.drawable.back),
				null, 13);
		// This sequence is handed to the service in onPostCreate and sizes the progress maximum
		// there.
		clipSequence = (ClipSequenceInfo) intent
				.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");
		// Held from creation until onDestroy releases it.
		acquireWakeLock();

		actionButton.setOnClickListener(new MakeCloseListener(this));

		messageDialog = new MessageDialog(this);
		// initializes ad
		initAd();
	}

	@Override
	protected void onDestroy() {
		Log.e(LOG_TAG, "--------------onDestroy");
		// unbindService throws IllegalArgumentException when the connection is not registered, for
		// example after onRestart has already unbound, so that case is ignored.
		try {
			unbindService(connector);
		} catch (IllegalArgumentException ex) {
		}
		releaseWakeLock();
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		Log.e(LOG_TAG, "--------------onPause");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		PlaybackProgressView progressController = createProgressController();
		// Requires the clip sequence extra, since clipSequence is not null-checked. The max uses the
		// same division by 1000 as updateProgress, so the max and the progress share units.
		progressController.setMax((int) (clipSequence.getTotalDuration() / 1000));

		// Binding with BIND_AUTO_CREATE creates the service if needed and delivers the operation
		// code, orientation and sequence in the intent.
		Intent service = new Intent(this, MakeIntentService.class);
		service.putExtra("service_opr", 0);
		service.putExtra("com.zalbenor.mediacreator.ORIENTATION", orientation);
		service.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", clipSequence);
		bindService(service, connector, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Without BIND_AUTO_CREATE this rebind does not create the service if it is gone.
		Intent service = new Intent(this, MakeIntentService.class);
		service.putExtra("service_opr", 2);
		bindService(service, connector, Context.BIND_ADJUST_WITH_ACTIVITY);
		Log.e(LOG_TAG, "--------------onRestart - " + connector.isFinished());
		// A finished job unbinds at once and closes the screen.
		if (connector.isFinished()) {
			unbindService(connector);
			finish();
		}
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
		Log.e(LOG_TAG, "--------------onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e(LOG_TAG, "--------------onStart");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(LOG_TAG, "--------------onStop");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * 用于更新进度条的视图
	 */
	public PlaybackProgressView createProgressController() {
		return new MakeProgressListener(this);
	}

	/**
	 * The lock is created once and acquired without a timeout, so it stays held until
	 * releaseWakeLock runs. SCREEN_DIM_WAKE_LOCK keeps the screen on but allows it to dim.
	 */
	protected void acquireWakeLock() {
		if (wakeLock == null) {
			// 申请保持屏幕开启（可变暗）的状态锁
			PowerManager powerManager = (PowerManager) getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, "mediacreator:MakeActivity");
		}
		if (wakeLock != null) {
			wakeLock.acquire();
		}
	}

	/**
	 * Clearing the field makes a second release a no-op, and the next acquire builds a new lock.
	 */
	protected void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
