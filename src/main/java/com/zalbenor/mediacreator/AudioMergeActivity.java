/*
 * Plays a clip sequence passed in through the intent and lets the user attach an audio track
 * picked from the media store, with a level set by a 0–100 volume bar. onCreate reads the
 * orientation and the serialized sequence, loads the sequence into the inherited player, sets the
 * bar from the sequence's existing audio, and attaches listener classes that are each given this
 * activity. A result with request code 1 goes through onAudioPicked, which writes the track into
 * clipSequence and hands that audio to the player. Seek bar changes and player progress both drive
 * timeLabel.
 */
package com.zalbenor.mediacreator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;
import com.zalbenor.mediacreator.activity.common.VideoSequencePlayerActivity;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;
import com.zalbenor.mediacreator.widget.DrawableButton;
import com.zalbenor.mediacreator.widget.SurfaceViewLayout;

public class AudioMergeActivity extends VideoSequencePlayerActivity {

    SeekBar seekBar = null;
    private SurfaceViewLayout surfaceLayout = null;

    private DrawableButton cancelButton = null;
    private Button confirmButton = null;

    TextView timeLabel = null;

    ClipSequenceInfo clipSequence = null;

    private BoxDrawableButton musicButton = null;
    private BoxDrawableButton resetButton = null;
    private SeekBar volumeBar = null;
    TextView volumeLabel = null;
    /**
     * Bar percentage, 0 to 100. onAudioPicked passes 1 - volume / 100.0 as the audio level, so 0
     * gives 1.0 and 100 gives 0.0.
     */
    int volume = 50;

    /**
     * Portrait until onCreate replaces it with the caller's extra.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. Any other code is ignored and is not passed to
        // super.onActivityResult.
        switch(requestCode){
            case 1:
                onAudioPicked(resultCode, data);
                break;
        }
    }

    /**
     * Attaches the first media-store row for the picked audio to clipSequence. Does nothing unless the
     * result is OK, a URI is present and the query returns a row.
     */
    protected void onAudioPicked(int resultCode, Intent data){
        if(resultCode == RESULT_OK){
            Uri targetUri = data.getData();
            if(targetUri != null){
                // A null projection returns every column. Each getColumnIndexOrThrow below throws
                // IllegalArgumentException if its column is missing from the result.
                Cursor c = this.getContentResolver().query(targetUri, null, null, null, null);

                if(c != null){
                    if(c.moveToFirst()){
                        @SuppressLint("Range") int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        @SuppressLint("Range") String displayName = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                        // The file path from the DATA column is what setAudio receives, with TITLE
                        // as the display name.
                        @SuppressLint("Range") String audioPath = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        @SuppressLint("Range") int duration = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                        @SuppressLint("Range") long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));

                        @SuppressLint("Range") String path = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        @SuppressLint("Range") long albumID = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                        // duration is in milliseconds, the clip takes microseconds
                        clipSequence.setAudio(audioPath, displayName, 0, (long)duration * 1000, 1.0 - volume / 100.0);

                        // A volume of 50 becomes a gain of 0.5, and a 2500 ms track becomes
                        // 2,500,000 µs. The player then takes the same audio object held by
                        // clipSequence.
                        player.setAudio(clipSequence.getAudio());

                        // Posted to the surface view, so the label update runs after the new
                        // audio is set.
                        getSurfaceView().post(new AudioMergeMusicLabelUpdater(this));
                    }
                    // Reached whether or not moveToFirst found a row, so an empty result still
                    // closes the cursor.
                    c.close();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The orientation extra falls back to portrait when absent. It is applied at once, before
        // the layout is inflated.
        orientation = intent.getIntExtra("com.zalbenor.mediacreator.ORIENTATION", Configuration.ORIENTATION_PORTRAIT);
        super.setRequestedOrientation(orientation);

        setContentView(R.layout.activity_play_audio_merge);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The activity itself listens to seekBar, so onProgressChanged below also refreshes
        // timeLabel.
        seekBar = (SeekBar)super.findViewById(R.id.seekBarProgress);
        timeLabel = (TextView)super.findViewById(R.id.lblTime);
        surfaceLayout = (SurfaceViewLayout) super.findViewById(R.id.surfaceLayout);
        cancelButton = (DrawableButton)super.findViewById(R.id.btnEffect);
        cancelButton.setImages(getResources().getDrawable(R.drawable.icon_cancel), null, 13.0);
        confirmButton = (Button)super.findViewById(R.id.btnOK);

        seekBar.setOnSeekBarChangeListener(this);

        musicButton = (BoxDrawableButton)super.findViewById(R.id.btnVolume);
        musicButton.setDrawable(getResources().getDrawable(R.drawable.btn_volume));
        musicButton.setText(getResources().getString(R.string.text_volume));
        resetButton = (BoxDrawableButton)super.findViewById(R.id.btnTrim);
        resetButton.setDrawable(getResources().getDrawable(R.drawable.btn_trim));
        resetButton.setText(getResources().getString(R.string.text_trim));
        volumeLabel = (TextView)super.findViewById(R.id.volumeLabel);
        volumeBar = (SeekBar)super.findViewById(R.id.volumeBar);
        // A max of 100 matches the percentage range held in volume.
        volumeBar.setMax(100);
        volumeBar.setProgress(volume);

        volumeBar.setOnSeekBarChangeListener(
                new AudioVolumeSeekListener(this)
        );

        // Null when the extra is missing. In that case no sequence is loaded, and volumeLabel and
        // volumeBar keep their layout and default values.
        clipSequence = (ClipSequenceInfo)intent.getSerializableExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE");

        if(clipSequence != null){
            this.loadSequence(clipSequence);

            // Shows the text_speed prefix followed by the audio's label when a track is attached,
            // else the default text.
            volumeLabel.setText(
                clipSequence.getAudio() != null ?
                getResources().getString(R.string.text_speed) + clipSequence.getAudio().getLabel() :
                getResources().getString(R.string.text_speed_default)
            );

            if(clipSequence.getAudio() != null){
                // The bar shows the percentage taken off the stored volume, as
                // AudioVolumeSeekListener sets it: a volume of 0.25 gives 75. Rounded, as 1 - 0.8
                // is 0.19999...
                volume = (int)Math.round((1.0 - clipSequence.getAudio().getVolume()) * 100);
                volumeBar.setProgress(volume);
            }
        }

        surfaceLayout.setOnTouchListener(
            new AudioMergeTouchListener(this)
        );

        cancelButton.setOnClickListener(
            new AudioMergeCancelListener(this)
        );

        confirmButton.setOnClickListener(
            new AudioMergeConfirmListener(this)
        );

        musicButton.setOnClickListener(
            new AudioMergeMusicPickListener(this)
        );

        resetButton.setOnClickListener(
            new AudioMergeResetListener(this)
        );

        surfaceLayout.getHolder().addCallback(
            new AudioMergeSurfaceCallback(this)
        );
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Progress is divided by 1000 before formatting, so 65000 becomes 65.0.
        timeLabel.setText(this.formatTime(progress / 1000.0));
    }

    @Override
    public PlaybackProgressView getProgressView() {
        // A new callback object is built on every call, so two calls never return the same
        // instance.
        return new AudioMergeProgressCallback(this);
    }

    @Override
    public SurfaceViewLayout getSurfaceViewLayout()
    {
        return(surfaceLayout);
    }

    @Override
    public void updateProgress(long pts){
        super.updateProgress(pts);
        // pts is divided by 1,000,000, so 2,500,000 becomes 2.5. View.post runs the label update
        // on the UI thread.
        timeLabel.post(new AudioTimeUpdater(this, pts / 1000000.0));
    }
}
