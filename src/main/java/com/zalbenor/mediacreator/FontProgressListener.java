package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.activity.common.PlaybackProgressView;

class FontProgressListener implements PlaybackProgressView {

    final VideoFontActivity activity;

    FontProgressListener(VideoFontActivity activity){
        this.activity = activity;
    }

    /**
     * The bar keeps the sequence's length (setClipSequenceInfo), the scale of its strip and of the
     * time handles; the player's length adds the end card.
     */
    @Override
    public void setMax(int max) {
    }

    @Override
    public void setProgress(int progress) {
        activity.progressBar.setProgress(progress);
        // The bar is set first. The timing editor update is posted, so it runs afterwards on the
        // bar's queue.
        activity.progressBar.post(new ProgressUpdateRunnable(this, progress));
    }
}
