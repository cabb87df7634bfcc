/*
 * Applies one transfer to the clip that is current in the transfer strip and plays that clip
 * again. The player and the clip info both get the transfer, the sequence duration is
 * recalculated, the selection moves to this listener's button, and the player is prepared again.
 * After that it gets a new progress max, the display, the activity as listener, and a play call
 * for the same index. Nothing happens when no clip is current.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.transfer.IVideoTransfer;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;

class TransferApplyListener implements View.OnClickListener {

    final VideoTransferActivity activity;
    final IVideoTransfer transfer;
    final BoxDrawableButton button;

    TransferApplyListener(VideoTransferActivity activity, IVideoTransfer transfer, BoxDrawableButton button){
        this.activity = activity;
        this.transfer = transfer;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        if(activity.transferLayout.getCurrentView() != null){
            // The player and the clip info get the same transfer, so the preview and the returned
            // sequence (and its total) agree.
            activity.player.setClipTransfer(activity.transferLayout.getCurrentView().getIndex(), transfer);
            activity.transferLayout.getCurrentView().getVideoClipView().getVideoClipInfo().setTransfer(transfer);
            activity.clipSequence.recalculateDuration();

            // Clears the previous button first, so exactly one button ends up selected, even when
            // it is the same button.
            if(activity.selectedButton != null){
                activity.selectedButton.setSelected(false);
                activity.selectedButton.invalidate();
            }
            activity.selectedButton = button;
            activity.selectedButton.setSelected(true);
            activity.selectedButton.invalidate();

            activity.getSurfaceViewLayout().showPlayingState();

            try{
                // prepare runs before getDuration, so the max is read after the transfer change.
                // Dividing by 1000 turns a duration of 12,000,000 into a max of 12000.
                activity.player.prepare();
                activity.getProgressView().setMax((int)(activity.player.getDuration() / 1000.0));
                activity.player.setDisplay(activity.getSurfaceView().getHolder());
                activity.player.setListener(activity);
                // If any call here is interrupted, the remaining steps are skipped, with no
                // further handling.
                activity.player.playClip(activity.transferLayout.getCurrentView().getIndex());
            }
            catch(InterruptedException e){

            }
        }
    }
}
