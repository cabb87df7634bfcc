/*
 * Turns the volume seek bar's progress into the activity's volume field and, only when the
 * sequence has audio, into an inverted gain applied to both that audio and the player.
 */
package com.zalbenor.mediacreator;

import android.widget.SeekBar;

class AudioVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
   
	AudioMergeActivity activity;

	AudioVolumeSeekListener(AudioMergeActivity activity){
		this.activity=activity;
	}
    
	@Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		activity.volume=progress;
	
		if(activity.clipSequence.getAudio()!=null){
			// Gain is 1 minus progress/100, so progress 25 gives 0.75 and 0 gives full gain;
			// dividing by 100.0 keeps the result floating point.
			activity.clipSequence.getAudio().setVolume(1-activity.volume/100.0);
			activity.player.setVolume(1-activity.volume/100.0);
		}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
