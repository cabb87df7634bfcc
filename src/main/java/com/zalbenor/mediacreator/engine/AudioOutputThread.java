package com.zalbenor.mediacreator.engine;

import com.zalbenor.mediacreator.media.AudioOutput;
import com.zalbenor.mediacreator.media.VideoFrame;

/**
 * Plays reader buffers through the AudioOutput singleton until stopRequested is set.
 */
class AudioOutputThread extends Thread {

    final ThreadedPlayer player;
    /** Set by ThreadedPlayer.stop for this thread alone. */
    volatile boolean stopRequested = false;

    AudioOutputThread(ThreadedPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Falls back to the reader's stream when setStream was not called.
        if (player.stream == null) player.stream = player.reader.getStream();
        VideoFrame playBuffer = new VideoFrame();
        // started records that the device was opened, so close() at the end runs only in that
        // case.
        if (!player.started) {
            AudioOutput.getInstance().open(player.stream.getSampleRate(), true, player.stream.channelCount == 2, 2);
            player.started = true;
        }
        while (!stopRequested) {
            if (player.reader.readBuffer(player.stream, playBuffer)) {
                synchronized (player.lock) {
                    // Blocks after reading, so the buffer already read is played on resume. A stop
                    // ends the wait even when a pause came after it.
                    while (player.paused && !stopRequested) {
                        try {
                            player.lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                AudioOutput.getInstance().writeSamples(playBuffer.data);
            } else {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (player.started) {
            AudioOutput.getInstance().close();
        }
        player.started = false;
    }
}
