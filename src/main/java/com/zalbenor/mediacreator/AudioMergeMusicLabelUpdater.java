/*
 * Runnable that sets the activity's volume label to the volume_label string followed by the label
 * of clipSequence's audio, read when it runs.
 */
package com.zalbenor.mediacreator;

class AudioMergeMusicLabelUpdater implements Runnable {

    final AudioMergeActivity activity;

    AudioMergeMusicLabelUpdater(AudioMergeActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // clipSequence must have audio info at this point, or this line throws.
        this.activity.volumeLabel.setText(this.activity.getResources().getString(R.string.volume_label) + this.activity.clipSequence.getAudio().getLabel());
    }


}
