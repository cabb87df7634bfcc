/*
 * Runs the main editing screen: a strip of video clips, a preview surface driven by the
 * VideoPlayerActivity base class, a seek bar and a time label. Videos and edits come back from
 * other screens through onActivityResult, which routes them by request code to handlers. These
 * handlers build or update VideoClipView objects with duration, size, rotation and a crop fitted
 * to 16:9 or 9:16, then place them in the strip. applyOrientation rebuilds the whole layout on
 * create and on every configuration change, and it must run before any method touches clipLayout,
 * surfaceLayout or timeLabel. isResumed is set by the lifecycle callbacks and decides whether a
 * background load starts playback.
 */
package com.zalbenor.mediacreator;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalbenor.mediacreator.activity.album.entities.PhotoItem;
import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.activity.common.VideoPlayerActivity;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.media.MediaReader;
import com.zalbenor.mediacreator.media.VideoFrame;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;
import com.zalbenor.mediacreator.widget.VideoClipLinearLayout;
import com.zalbenor.mediacreator.widget.VideoClipView;

import java.util.ArrayList;
import java.util.Vector;

public class MainActivity extends VideoPlayerActivity {
	/**
	 * Banner bound in setupAds; the lifecycle methods pause, resume and destroy it only when it is
	 * non-null.
	 */
	AdView adView;
	/**
	 * Null until the first applyOrientation, which is why that method tests it before reading the
	 * old clips. A new instance replaces it on every rotation.
	 */
	VideoClipLinearLayout clipLayout;

	SeekBar progressBar = null;
	private SurfaceViewLayout surfaceLayout = null;
	TextView timeLabel = null;
	
	/**
	 * Last orientation passed to applyOrientation. It picks the crop aspect: 16:9 only for
	 * landscape, 9:16 for anything else.
	 */
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * Orientation chooser from showOrientationDialog, dismissed after a configuration change
	 * rebuilds the layout.
	 */
	private AlertDialog dialog = null;
	/**
	 * False from onPause until onStart or onResume. Clips loaded in the background while the
	 * screen is hidden are still added, but playback is not started.
	 */
	private boolean isResumed = true;
	
	/**
	 * Adds one clip to the strip on the UI thread. Runnables posted to the same view run in
	 * posting order, so the preview check posted for the last clip runs before togglePlayback.
	 */
	protected class ClipInsertRunnable implements Runnable {
		final MainActivity activity = MainActivity.this;
		private VideoClipView clipView;
		private boolean isLastClip;
		
		public ClipInsertRunnable(VideoClipView clipView, boolean isLastClip) {
			this.clipView = clipView;
			this.isLastClip = isLastClip;
		}

		@Override
		public void run() {
			clipLayout.addClip(clipView);
			
			// Only the last clip of a batch restarts playback, so a batch of several clips
			// restarts it once.
			if ( isLastClip && isResumed ) {
				stopPlayback();
				// The picker hid the preview: it shows again with the first frame of the clip.
				surfaceLayout.post(new MainPlaybackCheckRunnable(this));
				
				surfaceLayout.post(new Runnable() {

					@Override
					public void run() {
						togglePlayback();
					}
				});
			}
		}
		
	}
	
	/**
	 * Builds a clip view for each picked video off the UI thread. A photo with no MediaStore
	 * thumbnail is skipped without a clip, and the load-failed message shows.
	 */
	protected class PickedVideoLoader implements Runnable {
		final MainActivity host = MainActivity.this;
		ArrayList<PhotoItem> photos;
		public PickedVideoLoader(ArrayList<PhotoItem> photos) {
			this.photos = photos;
		}

		@Override
		public void run() {
			// Counts clips posted so far, compared with the list size to flag the last clip.
			int posted = 0;
			for (PhotoItem photo : photos) {
				// A null thumbnail from MediaStore sends the photo to the else branch at the end
				// of the loop, so no rotation or size is read for it.
				Bitmap videoThumbnail = createThumbnail(photo.getPhotoId(), 255, 255);
				
				if ( videoThumbnail != null ) {
					
					MediaMetadataRetriever retr = new MediaMetadataRetriever();
					retr.setDataSource(photo.getPath());
					String rotation = null;
					int videoRotation = 0;
					
					// The rotation comes from the container metadata as a decimal string of
					// degrees.
					rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
					
					// Normalizes the rotation to 0..359, e.g. -90 becomes 270. A video with no
					// rotation metadata is taken as unturned.
					videoRotation = rotation == null ? 0 : Integer.parseInt(rotation) % 360;
					
					// Java's remainder keeps the sign of the dividend, so a negative angle is
					// still negative after % 360 and needs this correction.
					if ( videoRotation < 0 ) {
						videoRotation += 360;
					}
					MediaReader videoData = new MediaReader();
					
					// These stay 0 when openVideo fails. The crop then compares 0/0 (NaN), which
					// is false, and ends as 0 by 0. Duration 0 also gives a clip with start and
					// end both 0.
					int videoWidth = 0, videoHeight = 0;
					long videoDuration = 0;
					
					if ( videoData.openVideo(photo.getPath()) ) {
						videoData.setVideoFrame(new VideoFrame());
						// Microseconds are cut to milliseconds here and multiplied back when
						// stored, so any sub-millisecond part is dropped: 5,000,750 us is stored
						// as 5,000,000 us.
						videoDuration = videoData.getParams().getDurationUs() / 1000;
						// Frame size is the reader's bounding box: right minus left, and bottom
						// minus top.
						videoWidth = videoData.getParams().getRight() - videoData.getParams().getLeft();
						videoHeight = videoData.getParams().getBottom() - videoData.getParams().getTop();
						videoData.releaseVideo();
					}
					
					if (videoThumbnail != null) {
						// The new clip spans the whole file, from 0 to its full duration.
						VideoClipView clipView = new VideoClipView(clipLayout, MainActivity.this);
						clipView.getVideoClipInfo().setFileId(photo.getPhotoId());
						clipView.getVideoClipInfo().setFilePath(photo.getPath());
						clipView.getVideoClipInfo().setDurationUs(1000L * videoDuration);
						clipView.getVideoClipInfo().setStartUs(0L);
						clipView.getVideoClipInfo().setEndUs(1000L * videoDuration);
						clipView.getVideoClipInfo().setVideoWidth(videoWidth);
						clipView.getVideoClipInfo().setVideoHeight(videoHeight);
						clipView.setThumb(videoThumbnail);
						clipView.setVideoRotation(videoRotation);
						
						// For rotation 0 or 180 the width and height trade places before the crop
						// is fitted. For 90 or 270 they are used as read.
						if ( videoRotation % 180 == 0) {
							int tmp = videoHeight;
							videoHeight = videoWidth;
							videoWidth = tmp;
						}
						float aspectRatioWidth = 16;
						float aspectRatioHeight = 9;
						
						if ( orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
							aspectRatioWidth = 9;
							aspectRatioHeight = 16;
						}
						
						// Keeps the side that already fits the target aspect and shrinks the
						// other. Landscape, 1920x1080 at rotation 90: 1080/1920 = 0.5625 is not
						// above 9/16, so the width becomes 1080*16/9 = 1920. Portrait, same video:
						// 0.5625 is not above 16/9, so the width becomes 1080*9/16 = 607, a
						// 607x1080 crop.
						if (  (double)videoHeight / videoWidth > aspectRatioHeight / aspectRatioWidth ) {
							videoHeight = (int)(videoWidth * aspectRatioHeight / aspectRatioWidth);
						} else {
							videoWidth = (int)(videoHeight * aspectRatioWidth / aspectRatioHeight);
						}
						
						// The crop is anchored at the top-left corner of the frame.
						clipView.getVideoClipInfo().setCropX(0);
						clipView.getVideoClipInfo().setCropY(0);
						clipView.getVideoClipInfo().setCropHeight(videoHeight);
						clipView.getVideoClipInfo().setCropWidth(videoWidth);
						
						posted++;
						// Runs on a worker thread, so the clip is added through a post to the UI
						// thread. posted counts only posted clips, so the last-clip flag is set only
						// when every photo produced a thumbnail.
						surfaceLayout.post(new ClipInsertRunnable(clipView, posted == photos.size()));
					} else {
						surfaceLayout.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(MainActivity.this, "Failed to open file", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					surfaceLayout.post(new ToastRunnable(this));
				}
			}
		}
	}
	
	/**
	 * Requested together as one batch. Only the write permission, index 1, is checked before
	 * asking.
	 */
	private static String[] PERMISSIONS = {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.WAKE_LOCK
						};
	
	/**
	 * Asks for all three permissions with request code 1 whenever write storage is not yet
	 * granted. It does nothing when that permission is already held.
	 */
	public static void requestStoragePermission(Activity activity) {
		if ( ContextCompat.checkSelfPermission(activity, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED ) {
			ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
		}
	}
	
	
	/**
	 * Returns MediaStore's micro thumbnail for the given id; width and height do not affect the
	 * result. A null return means MediaStore gave no thumbnail.
	 */
	protected Bitmap createThumbnail(int fileId, int width, int height) {
		return MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), fileId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
	}
	
	/**
	 * A clip starting at 0 reuses the MediaStore thumbnail. Any later start decodes the frame at
	 * startUs with MediaReader, at the requested size and the clip's rotation. The result is null
	 * when the file cannot be opened.
	 */
	protected Bitmap createClipThumbnail(ClipInfo clipInfo, int width, int height) {
		Bitmap clipFrame;
		if ( clipInfo.getStartUs() == 0 ) {
			clipFrame = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), clipInfo.getFileId(), MediaStore.Video.Thumbnails.MICRO_KIND, null);
		} else {
			MediaReader reader = new MediaReader();
			if ( reader.openVideo( clipInfo.getFilePath() ) ) {
				clipFrame = reader.captureFrame(clipInfo.getStartUs(), width, height, clipInfo.getVideoRotation());
			} else {
				clipFrame = null;
			}
		}
		
		return clipFrame;
	}
	
	/**
	 * Replaces the selected clip's info with the edited one, without a new thumbnail. The playback
	 * position is reset even when the edit was cancelled.
	 */
	protected void handleClipResult(int resultCode, Intent resultData) {
		if ( resultCode == RESULT_OK ) {
			// The extra key must match the key the editing screen writes, or the cast gets null.
			ClipInfo clipInfo = (ClipInfo)resultData.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP");
			VideoClipView currentClipView = clipLayout.getCurrentVideoClipView();
			
			if ( currentClipView != null ) {
				currentClipView.setVideoClipInfo(clipInfo);
			}
		}
		
		resetStartTime();
	}
	
	/**
	 * Plain error dialog whose OK button only closes it.
	 */
	public void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getResources().getString(R.string.error_title));
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.ok), null);
		builder.show();
	}
	
	/**
	 * Loading runs on a new thread because MediaStore, MediaMetadataRetriever and MediaReader all
	 * read storage. The playback position is not reset here; ClipInsertRunnable handles the
	 * restart.
	 */
	protected void handleVideosResult(int resultCode, Intent resultData) {
		if ( resultCode == RESULT_OK ) {
			ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>)resultData.getSerializableExtra("videos");
			new Thread(new PickedVideoLoader(photos)).start();
		}
	}
	
	/**
	 * Rebuilds the whole layout, so every view field and listener is bound again here. This must
	 * run before anything touches clipLayout or surfaceLayout. The clips of the strip it replaces
	 * are carried into the new strip, the selected one still selected.
	 */
	protected void applyOrientation(int orientation) {
		// Old clips are read before setContentView replaces the views that hold them.
		Vector<ClipInfo> clips = clipLayout == null ? new Vector<ClipInfo>() : clipLayout.getVideoClipInfoVector();
		// getClipInfo reads clipLayout, so it is called only when a previous strip exists.
		ClipInfo currentClip = clipLayout == null ? null : getClipInfo();
		// super is called directly so that this class's own state is not involved when the
		// orientation is requested.
		super.setRequestedOrientation(orientation);
		setContentView(R.layout.activity_main);
		this.orientation = orientation;
		
		Toolbar mainToolbar = (Toolbar)findViewById(R.id.mainToolbar);
		setSupportActionBar(mainToolbar);
		
		// Runs on every rebuild, but asks only while write storage is still missing.
		MainActivity.requestStoragePermission(this);
		
		DrawableButton clipEditButton = (DrawableButton)super.findViewById(R.id.editClipBtn);
		DrawableButton clipSplitButton = (DrawableButton)super.findViewById(R.id.splitClipBtn);
		DrawableButton clipVelocityButton = (DrawableButton)super.findViewById(R.id.velocityClipBtn);
		DrawableButton clipAddButton = (DrawableButton)super.findViewById(R.id.addClipBtn);
		DrawableButton clipRemoveButton = (DrawableButton)super.findViewById(R.id.removeClipBtn);
		
		clipEditButton.setImages(getResources().getDrawable(R.drawable.crop), null, 36.0);
		clipSplitButton.setImages(getResources().getDrawable(R.drawable.scissors), null, 36.0);
		clipVelocityButton.setImages(getResources().getDrawable(R.drawable.oil_meter), null, 36.0);
		clipAddButton.setImages(getResources().getDrawable(R.drawable.plus_box), null, 36.0);
		clipRemoveButton.setImages(getResources().getDrawable(R.drawable.airplay), null, 36.0);
		
		clipEditButton.setText(getResources().getString(R.string.clip_edit));
		clipSplitButton.setText(getResources().getString(R.string.clip_split));
		clipVelocityButton.setText(getResources().getString(R.string.velocity));
		clipAddButton.setText(getResources().getString(R.string.clip_add));
		clipRemoveButton.setText(getResources().getString(R.string.clip_remove));
		
		Button sequenceButton = (Button)super.findViewById(R.id.clipSequenceBtn);
		progressBar = (SeekBar)super.findViewById(R.id.videoSeekBar);
		timeLabel = (TextView)super.findViewById(R.id.timeLabel);
		
		clipLayout = (VideoClipLinearLayout)super.findViewById(R.id.editorSurfaceTopLayout);
		clipLayout.setOnAddClipListener(new MainAlbumClickListener(this));
		
		clipLayout.setOnClipChangedListener(new MainClipChangedListener(this));
		
		VideoClipView currentClipView = null;
		// The selected clip is matched by reference against the ClipInfo objects taken from the
		// old strip.
		for ( ClipInfo clipInfo : clips ) {
			VideoClipView clipView = new VideoClipView(clipLayout, this);
			clipView.setVideoClipInfo(clipInfo);
			clipLayout.addClip(clipView);
			if ( clipInfo == currentClip ) {
				currentClipView = clipView;
			}
		}
		// addClip selected the last clip added.
		if ( currentClipView != null ) {
			clipLayout.getCurrentVideoClipView().setSelected(false);
			clipLayout.setCurrentVideoClipView(currentClipView);
			currentClipView.setSelected(true);
		}
		
		// Each edit listener gets the orientation in force at this rebuild; a later rotation
		// creates new listeners.
		clipEditButton.setOnClickListener(new MainVideoClipClickListener(this, orientation));
		clipSplitButton.setOnClickListener(new MainVideoSplitClickListener(this, orientation));
		clipVelocityButton.setOnClickListener(new MainVideoVelocityClickListener(this, orientation));
		clipAddButton.setOnClickListener(new MainAddClipClickListener(this));
		clipRemoveButton.setOnClickListener(new MainRemoveClipClickListener(this));
		sequenceButton.setOnClickListener(new MainSequenceClickListener(this, orientation));

		surfaceLayout = (SurfaceViewLayout) super.findViewById(R.id.playerSurfaceLayout);
		// The activity itself receives seek-bar events; its onProgressChanged override below
		// updates the label.
		progressBar.setOnSeekBarChangeListener(this);
		
		// A fresh surface callback is attached to each rebuilt surface.
		surfaceLayout.getHolder().addCallback(new MainSurfaceCallback(this));
		surfaceLayout.setOnTouchListener(new MainTouchListener(this));
		
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		
		setupAds();
		}
	
	private void setupAds() {
		this.adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		AdLoadListener listener = new AdLoadListener(this);
		this.adView.setAdListener(listener);
		this.adView.loadAd(adRequest);
	}
	
	/**
	 * A split result with more than one clip replaces the selected clip with clip 0 and inserts
	 * the rest right after it. A result with one clip changes nothing.
	 */
	protected void handleSequenceResult(int resultCode, Intent resultData) {
		if ( resultCode == RESULT_OK ) {
			ClipSequenceInfo sequence = (ClipSequenceInfo)resultData.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");
			
			if ( sequence.getClipCount() > 1 ) {
				VideoClipView currentClipView = clipLayout.getCurrentVideoClipView();
				currentClipView.setVideoClipInfo(sequence.getClip(0));
				currentClipView.setThumb( createClipThumbnail(currentClipView.getVideoClipInfo(), 255, 255) );
				
				// indexOfClip gives -1 for a missing view, which makes offset 0 and skips the
				// insert loop.
				int offset = clipLayout.indexOfClip(currentClipView) + 1;
				
				if ( offset > 0 ) {
					// Each clip is inserted at the same offset from last to first, which keeps the
					// sequence order. Example: selected clip at index 2 and sequence A,B,C gives A
					// at 2 and offset 3. C goes to 3, then B goes to 3 and pushes C to 4, so the
					// order is A,B,C.
					for ( int i = sequence.getClipCount() - 1; i > 0; i-- ) {
						VideoClipView newClipView = new VideoClipView(clipLayout, this);
						ClipInfo clipInfo = sequence.getClip(i);
						newClipView.setVideoClipInfo(clipInfo);
						newClipView.setThumb( createClipThumbnail(newClipView.getVideoClipInfo(), 255, 255) );

						clipLayout.insertClip(newClipView, offset);
					}
				}
			}
		}
		
		resetStartTime();
	}
	
	
	/**
	 * Called with the position in microseconds. The base class updates first, then the label
	 * follows the selected clip.
	 */
	@Override
	public void updateProgress(long position) {
		super.updateProgress(position);
		ClipInfo clipInfo = getClipInfo();
		
		if ( clipInfo != null ) {
			// The label shows played time inside the current clip in seconds, e.g. position
			// 3,500,000 us with start 1,000,000 us shows 2.5 at speed 1 and 1.25 at speed 2. It is
			// posted so the text changes on the UI thread.
			timeLabel.post(new MainTimeUpdater(this, (double)(position  - clipInfo.getStartUs() ) / 1000000. / clipInfo.getSpeed()));
		}
	}
	
	/**
	 * Same flow as handleClipResult, for the speed screen's result.
	 */
	protected void handleVelocityResult(int resultCode, Intent resultData) {
		if ( resultCode == RESULT_OK ) {
			ClipInfo clipInfo = (ClipInfo)resultData.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP");
			VideoClipView currentClipView = clipLayout.getCurrentVideoClipView();
			
			if ( currentClipView != null ) {
				currentClipView.setVideoClipInfo(clipInfo);
			}
		}
		
		resetStartTime();
	}
	
	/**
	 * Single-video pick, handled on the UI thread. File id, path and duration come from the
	 * returned MediaStore row.
	 */
	protected void handleGalleryResult(int resultCode, Intent resultData) {		
		if ( resultCode == RESULT_OK ) {
			Cursor cursor;
			
			Uri uData = resultData.getData();
			String fileSrc = null;
			int fileId = 0;
			String fileCaption = null;
			long fileDuration = 0;
			long fileSize = 0;
			
			cursor = getContentResolver().query(uData, null, null, null, null);
			
			if ( cursor != null ) {
				// An empty cursor adds nothing, but the cursor is still closed below.
				if ( cursor.moveToFirst() ) {
					fileId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
					fileCaption = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
					fileSrc = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					fileDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					
					fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				
					Bitmap videoThumbnail = createThumbnail(fileId, 255, 255);
					
					MediaMetadataRetriever retr = new MediaMetadataRetriever();
					retr.setDataSource(fileSrc);
					String rotation = null;
					int videoRotation = 0;
					
					rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
					
					videoRotation = rotation == null ? 0 : Integer.parseInt(rotation) % 360;
					
					if ( videoRotation < 0 ) {
						videoRotation += 360;
					}
					MediaReader videoData = new MediaReader();
					
					int videoWidth = 0, videoHeight = 0;
					
					if ( videoData.openVideo(fileSrc) ) {
						videoData.setVideoFrame(new VideoFrame());
						// MediaStore duration is in milliseconds. Only when it is missing or zero
						// does the reader's value, cut from microseconds, take its place.
						if ( fileDuration <= 0 ) {
							fileDuration = videoData.getParams().getDurationUs() / 1000;
						}
						videoWidth = videoData.getParams().getRight() - videoData.getParams().getLeft();
						videoHeight = videoData.getParams().getBottom() - videoData.getParams().getTop();
						videoData.releaseVideo();
					}
					
					// Without a thumbnail no clip is added and no message is shown, unlike the
					// multi-pick path.
					if (videoThumbnail != null) {
						VideoClipView clipView = new VideoClipView(clipLayout, this);
						clipView.getVideoClipInfo().setFileId(fileId);
						clipView.getVideoClipInfo().setFilePath(fileSrc);
						clipView.getVideoClipInfo().setDurationUs(1000L * fileDuration);
						clipView.getVideoClipInfo().setStartUs(0L);
						clipView.getVideoClipInfo().setEndUs(1000L * fileDuration);
						clipView.getVideoClipInfo().setVideoWidth(videoWidth);
						clipView.getVideoClipInfo().setVideoHeight(videoHeight);
						clipView.setThumb(videoThumbnail);
						clipView.setVideoRotation(videoRotation);
						
						if ( videoRotation % 180 == 0) {
							int tmp = videoHeight;
							videoHeight = videoWidth;
							videoWidth = tmp;
						}
						float aspectRatioWidth = 16;
						float aspectRatioHeight = 9;
						
						if ( orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
							aspectRatioWidth = 9;
							aspectRatioHeight = 16;
						}
						
						if (  (double)videoHeight / videoWidth > aspectRatioHeight / aspectRatioWidth ) {
							videoHeight = (int)(videoWidth * aspectRatioHeight / aspectRatioWidth);
						} else {
							videoWidth = (int)(videoHeight * aspectRatioWidth / aspectRatioHeight);
						}
						
						clipView.getVideoClipInfo().setCropX(0);
						clipView.getVideoClipInfo().setCropY(0);
						clipView.getVideoClipInfo().setCropHeight(videoHeight);
						clipView.getVideoClipInfo().setCropWidth(videoWidth);
						
						// Already on the UI thread, so the clip goes straight in. Playback
						// restarts from 0 on the next loop pass.
						clipLayout.addClip(clipView);
						playbackPosition = 0;
						
						surfaceLayout.post(new Runnable() {

							@Override
							public void run() {
								togglePlayback();
							}
						});
					}
				}
				
				cursor.close();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Logged at error level on every result, including cancelled ones.
		Log.e("MainActivity", "-----------------onActivityResult");
		// Request codes: 1 gallery, 2 clip, 3 sequence, 4 velocity, 5 multi-video pick. Code 6
		// keeps the playback position, and any other code resets it.
		if ( requestCode == 1 ) {
			handleGalleryResult(resultCode, resultData);
		} else if ( requestCode == 2 ) {
			handleClipResult(resultCode, resultData);
		} else if ( requestCode == 3 ) {
			handleSequenceResult(resultCode, resultData);
		} else if ( requestCode == 4 ) {
			handleVelocityResult(resultCode, resultData);
		} else if ( requestCode == 5 ) {
			handleVideosResult(resultCode, resultData);
		} else if ( requestCode != 6 ) {
			resetStartTime();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		if ( dialog != null ) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		orientation = super.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		applyOrientation(orientation); 
		
		super.setTitle("");
	}
	
	  @Override
	  protected void onDestroy() {
	    // Destroy the AdView.
	    if (adView != null) {
	      adView.destroy();
	    }
	    super.onDestroy();
	    
	    clipLayout.onAddRequested();
	  }

	  /** Called when leaving the activity. */
	  @Override
	  protected void onPause() {
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onPause();
	    // Cleared after the base pause, so clips that load while the screen is away do not start
	    // playback.
	    isResumed = false;
	  }

	  /** Called when returning to the activity. */
	  @Override
	  protected void onResume() {
	    if (adView != null) {
	      adView.resume();
	    }
	    super.onResume();
	    isResumed = true;
	  }
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		showOrientationDialog();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		super.onProgressChanged(seekBar, progress, fromUser);
		
		// Only a drag by the user updates the label here. Progress is in milliseconds, so 2500 is
		// shown as 2.5 seconds through formatTime.
		if ( fromUser ) {
			timeLabel.setText(formatTime((double)progress/1000.));
		}
	}
	
	@Override
	protected void onStart() {
		// Back from another screen, which hid the preview: it shows again, before playback resumes.
		if ( getClipInfo() != null ) {
			surfaceLayout.post(new MainPlaybackRestartRunnable(this));
		}
		super.onStart();
		// Set here as well as in onResume.
		isResumed = true;
	}

	@Override
	public SurfaceViewLayout getSurfaceLayout() {
		return surfaceLayout;
	}

	/**
	 * A new wrapper is returned on every call.
	 */
	@Override
	public PlaybackProgressView getSeekBar() {
		return new MainProgressCallback(this);
	}

	@Override
	public ClipInfo getClipInfo() {
		VideoClipView currentClipView = clipLayout.getCurrentVideoClipView();
		
		if ( currentClipView != null ) {
			return currentClipView.getVideoClipInfo();
		} else {
			return null;
		}
	}
	
	/**
	 * Builds the orientation chooser. Its OK button hands the radio group to
	 * OrientationDialogListener, and the shown dialog is kept for dismissal on rotation.
	 */
	public void showOrientationDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		
		View view = inflater.inflate(R.layout.dialog_layout, (ViewGroup)findViewById(R.id.alert_layout));
		RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.orientationSelect);
		
		dialogBuilder.setTitle(getResources().getString(R.string.select_orientation));
		
		TextView attribute = (TextView)view.findViewById(R.id.attribution_message);
		// The attribution string is parsed as HTML, and LinkMovementMethod makes its links
		// clickable.
		attribute.setText(Html.fromHtml(getString(R.string.avgbro_attribution)));
		attribute.setMovementMethod(LinkMovementMethod.getInstance());
		
		dialogBuilder.setView(view);
		dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new OrientationDialogListener(this, radioGroup));
		
		dialog = dialogBuilder.show();
	}

	/**
	 * The next playback starts at position 0.
	 */
	protected void resetStartTime() {
		playbackPosition = 0;
	}
	
}
