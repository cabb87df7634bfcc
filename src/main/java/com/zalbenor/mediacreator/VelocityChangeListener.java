package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.widget.SpinBar;

class VelocityChangeListener implements SpinBar.OnValueChangeListener {

    final VideoVelocityActivity activity;

    VelocityChangeListener(VideoVelocityActivity activity){
        this.activity = activity;
    }

    @Override
    public void onValueChanged(double value) {
        activity.clipInfo.setSpeed(value);
        activity.player.setSpeed(value);

        // Max is in milliseconds of play: timeline duration minus out point when the timeline is
        // positive, else the full duration, divided by the speed. For example, 10,000,000 -
        // 2,000,000 gives 8000 at speed 1 and 16000 at speed 1/2.
        activity.seekBar.setMax((int)((activity.clipInfo.getTimelineDuration() > 0 ?
                (activity.clipInfo.getTimelineDuration() -
                        activity.clipInfo.getOutPoint()
                ) : activity.duration) / 1000 / value));
    }
}
