/*
 * Runs the copy loop for a BufferedPlayer. It seeks the reader to seekTime, then reads buffers
 * until stopped, blocking while paused. Each buffer goes to the sink stamped with the time of the
 * sound written before it, so the first is stamped 0.
 */
package com.zalbenor.mediacreator.engine;

import com.zalbenor.mediacreator.media.VideoFrame;

class FeedThread extends Thread {

    final BufferedPlayer work;

    FeedThread(BufferedPlayer player) {
        this.work = player;
    }

    @Override
    public void run() {
        work.stopped = false;
        VideoFrame audioBuffer = new VideoFrame();
        work.reader.seek(work.seekTime);
        long bytesWritten = 0;
        long position = 0;
        while (!work.stopped) {
            if (!work.started) work.started = true;
            if (work.reader.readBuffer(work.stream, audioBuffer)) {
                synchronized (work.lock) {
                    while (work.paused) {
                        try {
                            work.lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                work.sink.writeAudio(audioBuffer.data, position);
                bytesWritten += audioBuffer.data.length;
                // Converts the byte count to microseconds for 16-bit samples: 192000 bytes at
                // 48000 Hz stereo gives 192000*1e6/(48000*2*2) = 1000000, one second.
                position = (long) (bytesWritten * 1000000.0 / (work.stream.getSampleRate() * work.stream.getChannelCount() * 2));
            } else {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        work.started = false;
    }
}
