package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

/**
 * Sends max and progress unchanged to the transfer screen's seek bar.
 */
class TransferProgressListener implements PlaybackProgressView {

    final VideoTransferActivity activity;

    TransferProgressListener(VideoTransferActivity activity){
        this.activity = activity;
    }

    @Override
    public void setMax(int max) {
        activity.seekBar.setMax(max);
    }

    @Override
    public void setProgress(int progress) {
        activity.seekBar.setProgress(progress);
    }
}
