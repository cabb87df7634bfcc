package com.zalbenor.mediacreator.activity.common;

/**
 * Values use the activity's scale: player position divided by 1000.
 */
public interface PlaybackProgressView {
    /**
     * Set the maximum seekbar progress.
     */
    public void setMax(int max);

    /**
     * Set the current seekbar progress.
     */
    public void setProgress(int progress);
}
