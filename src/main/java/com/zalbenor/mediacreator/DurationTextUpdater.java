/*
 * Sets the activity's duration label to a string resource prefix followed by the sequence audio's
 * duration string; it sets a view's text, so it must run on the UI thread.
 */
package com.zalbenor.mediacreator;

class DurationTextUpdater implements Runnable
{
    final VideoMainActivity activity;

    DurationTextUpdater(VideoMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String str = activity.getResources().getString( R.string.audio_duration_text );
        str += activity.clipSequence.getAudio().getDurationString();
        activity.durationText.setText( str );
    }
}
