package com.zalbenor.mediacreator;

class AudioMergeProgressUpdater implements Runnable {

    final AudioMergeActivity activity;

    AudioMergeProgressUpdater(AudioMergeActivity paramActivity) {
        this.activity = paramActivity;
    }

    public void run() {
        // clipSequence must have audio info at this point, or this line throws.
        this.activity.volumeLabel.setText(this.activity.getResources().getString(R.string.volume_label) + this.activity.clipSequence.getAudio().getLabel());
    }


}
