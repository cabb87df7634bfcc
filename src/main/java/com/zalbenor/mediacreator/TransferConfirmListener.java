package com.zalbenor.mediacreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Stops playback, then returns the edited sequence under the VIDEO_CLIP_SEQUENCE key with
 * RESULT_OK, the same key AudioMergeActivity reads.
 */
class TransferConfirmListener implements View.OnClickListener {

    final VideoTransferActivity activity;

    TransferConfirmListener(VideoTransferActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.stopPlayback();
        Intent intent = new Intent();
        intent.putExtra("com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE", activity.clipSequence);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
