/*
 * Relays player progress to the main activity's time seek bar, passing on both the maximum and
 * each position, and records the last position set in lastProgress.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

/**
 * 实现进度条接口
 */
class VideoMainProgressListener implements PlaybackProgressView
{
    final VideoMainActivity activity;

    private int lastProgress;

    VideoMainProgressListener( VideoMainActivity activity )
    {
        this.activity = activity;
        lastProgress = 0;
    }

    @Override
    public void setMax(int max)
    {
        activity.timeSeekBar.setMax( max );
    }

    @Override
    public void setProgress(int progress)
    {
        // 更新进度条位置
        activity.timeSeekBar.setProgress( progress );
        lastProgress = progress;
    }
}
