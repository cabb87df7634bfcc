/*
 * Maps the volume seek bar onto the sequence's background audio and onto the player.
 */
package com.zalbenor.mediacreator;

import android.widget.SeekBar;

import com.zalbenor.mediacreator.helper.AudioInfo;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VideoMainActivity activity;

    VolumeSeekBarListener(VideoMainActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress is stored on the activity before the audio check, so it is kept even when
        // no audio is set.
        this.activity.seekProgress = progress;
        if (this.activity.clipSequence.getAudio() != null) {
            // The progress is the percentage taken off the full volume
            AudioInfo audio = this.activity.clipSequence.getAudio();
            // For example, progress 30 gives volume 0.7 and progress 100 gives 0. The stored audio
            // info and the live player both receive the same value.
            audio.setVolume(1.0D - this.activity.seekProgress / 100.0D);
            this.activity.player.setVolume(1.0D - this.activity.seekProgress / 100.0D);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
