/*
 * Keeps the transfer option buttons in step with the clip picked in the strip, then plays that
 * clip. If the clip has no transfer, every button is cleared. Otherwise, the button whose
 * IVideoTransfer has the same name is selected and stored as activity.selectedButton, and all the
 * others are cleared.
 */
package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.transfer.IVideoTransfer;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;
import com.zalbenor.mediacreator.widget.VideoClipTransferLinearLayout;
import com.zalbenor.mediacreator.widget.VideoClipTransferView;

class ClipSelectionListener implements VideoClipTransferLinearLayout.OnSelectListener {

    final VideoTransferActivity activity;

    ClipSelectionListener(VideoTransferActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelect(VideoClipTransferView clipTransferView) {
        // When there is no transfer, all buttons are deselected, but activity.selectedButton still
        // refers to the last selected button.
        if(clipTransferView.getVideoClipView().getVideoClipInfo().getTransfer() == null){
            for(int i = 0;i<activity.optionsLayout.getChildCount();i++){
                // Every child of optionsLayout must be a BoxDrawableButton whose value is an
                // IVideoTransfer, or these casts throw ClassCastException.
                BoxDrawableButton b = (BoxDrawableButton)activity.optionsLayout.getChildAt(i);
                b.setSelected(false);
                b.invalidate();
            }
        }
        else{
            for(int i = 0;i<activity.optionsLayout.getChildCount();i++){
                BoxDrawableButton b = (BoxDrawableButton)activity.optionsLayout.getChildAt(i);
                // Buttons are matched by name, as the clip may hold a copy. If none match,
                // selectedButton keeps its previous value.
                if(((IVideoTransfer)b.getValue()).getName().equals(clipTransferView.getVideoClipView().getVideoClipInfo().getTransfer().getName())){
                    b.setSelected(true);
                    activity.selectedButton = b;
                }
                else{
                    b.setSelected(false);
                }

                b.invalidate();
            }
        }
        activity.getSurfaceViewLayout().showPlayingState();
        // The clip is played by its index in the strip. If playClip is interrupted, nothing more
        // happens.
        try{
            activity.player.playClip(activity.transferLayout.getCurrentView().getIndex());
        }
        catch(InterruptedException e){

        }
    }
}
