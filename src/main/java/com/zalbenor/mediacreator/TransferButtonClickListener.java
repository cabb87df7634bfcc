package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.transfer.IVideoTransfer;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;

/**
 * Applies this transfer to the clip selected in transferList. Only one transfer button is marked
 * selected at a time.
 */
class TransferButtonClickListener implements View.OnClickListener {

    final VideoMainActivity activity;
    final IVideoTransfer transfer;
    final BoxDrawableButton button;

    TransferButtonClickListener(VideoMainActivity activity, IVideoTransfer transfer, BoxDrawableButton button) {
        this.activity = activity;
        this.transfer = transfer;
        this.button = button;
    }

    public void onClick(View view) {
        // With no clip selected, the click changes nothing, not even which button is selected.
        if (this.activity.transferList.getCurrentView() != null) {
            // The transfer is set on the player by clip index and on the clip's own info, so the
            // live playback and the stored sequence (and its total) match.
            this.activity.player.setClipTransfer(this.activity.transferList.getCurrentView().getIndex(), this.transfer);
            this.activity.transferList.getCurrentView().getVideoClipView().getVideoClipInfo().setTransfer(this.transfer);
            this.activity.clipSequence.recalculateDuration();
            if (this.activity.selectedTransferButton != null) {
                this.activity.selectedTransferButton.setSelected(false);
                this.activity.selectedTransferButton.invalidate();
            }

            this.activity.selectedTransferButton = this.button;
            this.activity.selectedTransferButton.setSelected(true);
            this.activity.selectedTransferButton.invalidate();
            this.activity.getSurfaceViewLayout().showPlayingState();

            // Rebuild the sequence with the new transfer and play from the selected clip
            try {
                // If any step throws InterruptedException, it is ignored and the steps after it
                // are skipped.
                this.activity.player.prepare();
                // The duration is divided by 1000 and truncated, e.g. 12500 gives a seek bar max
                // of 12.
                this.activity.getProgressView().setMax((int)(this.activity.player.getDuration() / 1000.0D));
                this.activity.player.setDisplay(this.activity.getSurfaceView().getHolder());
                this.activity.player.setListener(this.activity);
                this.activity.player.playClip(this.activity.transferList.getCurrentView().getIndex());
            } catch (InterruptedException e) {
            }
        }
    }


}
