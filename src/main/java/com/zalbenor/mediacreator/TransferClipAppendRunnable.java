/*
 * Runnable that adds the clip at a fixed index of VideoTransferActivity's clipSequence to
 * transferLayout; the clip and the sequence size are read when it runs, not when it is built.
 */
package com.zalbenor.mediacreator;

class TransferClipAppendRunnable implements Runnable {

    final VideoTransferActivity activity;
    final int index;

    TransferClipAppendRunnable(VideoTransferActivity activity, int index){
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        // Adds the clip at index. The flag is true only for the last clip, e.g. index 2 of 3.
        activity.transferLayout.addClip(
                activity.clipSequence.getClips().elementAt(index),
                index ==
                        activity.clipSequence.getClips()
                                .size() - 1
        );
    }
}
