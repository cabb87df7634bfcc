/*
 * Stops the transfer player, then shows the paused state. The paused state is shown even if the
 * stop is interrupted.
 */
package com.zalbenor.mediacreator;

class TransferStopRunnable implements Runnable {

    final VideoTransferActivity activity;

    TransferStopRunnable(VideoTransferActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        try{
            activity.player.stop();
        }
        catch(InterruptedException e){
        }

        activity.getSurfaceViewLayout().showPausedState();
    }
}
