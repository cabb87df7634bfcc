package com.zalbenor.mediacreator;

import android.widget.SeekBar;

import com.zalbenor.mediacreator.helper.AudioInfo;
import com.zalbenor.mediacreator.media.MediaSequencePlayer;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VideoMainActivity activity;

    VolumeSeekBarListener(VideoMainActivity paramActivity) {
        this.activity = paramActivity;
    }

    public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // The progress is stored even when there is no audio to apply it to.
        this.activity.seekProgress = paramInt;
        if (this.activity.clipSequence.getAudio() != null) {
            // The progress is the percentage taken off the full volume
            AudioInfo localAudioInfo = this.activity.clipSequence.getAudio();
            double d = this.activity.seekProgress;
            // The progress is taken off full volume: 0 gives 1.0, 25 gives 0.75 and 100 gives 0.
            // The stored audio info and the live player get the same value.
            localAudioInfo.setVolume(1.0D - d / 100.0D);
            MediaSequencePlayer localMediaSequencePlayer = this.activity.player;
            double d2 = this.activity.seekProgress;
            localMediaSequencePlayer.setVolume(1.0D - d2 / 100.0D);
        }
    }

    public void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    public void onStopTrackingTouch(SeekBar paramSeekBar) {
    }

}
