/*
 * Handles the transfer tool button. With fewer than two clips it shows a hint error and leaves the
 * button unselected; otherwise it opens the transfer panel and highlights the button.
 */
package com.zalbenor.mediacreator;

import android.view.View;

import com.zalbenor.mediacreator.widget.DrawableButton;

class TransferClickListener implements View.OnClickListener {

    final VideoMainActivity activity;

    final DrawableButton button;

    TransferClickListener(VideoMainActivity activity, DrawableButton button) {
        this.activity = activity;
        this.button = button;
    }

    public void onClick(View view) {
        // Transfers need at least two clips
        if (this.activity.clipSequence.getClips().size() < 2) {
            this.activity.showErrorDialog(this.activity.getResources().getString(R.string.hint_transfer_label));
            if (this.activity.toolButton != null) {
                this.activity.toolButton.setSelected(false);
                this.activity.toolButton.invalidate();
            }
            // Even on the error path this button becomes the current toolButton, just left
            // unselected, so the previously highlighted tool loses its highlight.
            this.activity.toolButton = this.button;
            this.activity.toolButton.setSelected(false);
            this.activity.toolButton.invalidate();
        } else {
            // For example, a sequence with one clip has size 1 and takes the error path, while two
            // clips reach this panel.
            this.activity.showPanel(VideoMainActivity.ShowType.TRANSFER);
            if (this.activity.toolButton != null) {
                this.activity.toolButton.setSelected(false);
                this.activity.toolButton.invalidate();
            }
            this.activity.toolButton = this.button;
            this.activity.toolButton.setSelected(true);
            this.activity.toolButton.invalidate();
        }
    }


}
