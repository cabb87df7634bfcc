/*
 * Pushes compressed video samples from the reader's extractor into its decoder on a separate
 * thread, until the track runs out or the reader's feeding flag is cleared. The reader's
 * feedThread object is the monitor: a notify follows each queued buffer, and when no input buffer
 * is free the thread waits on it for another thread's notify.
 */
package com.zalbenor.mediacreator.media;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

class InputFeedThread extends Thread {
    final MediaReader reader;

    InputFeedThread(MediaReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        // Raised here and lowered on exit, so other code can see whether feeding runs and can end
        // the loop by clearing it.
        reader.feeding = true;

        if (reader.videoDecoder != null) {
            while (!reader.videoInputEnded && reader.feeding) {
                synchronized (reader.feedThread) {
                    // Waits at most 1000 microseconds; a negative result means no input buffer is
                    // free yet.
                    int status = reader.videoDecoder.dequeueInputBuffer(1000);
                    if (status >= 0) {
                        ByteBuffer buffer = reader.videoDecoder.getInputBuffer(status);

                        buffer.clear();
                        int size = reader.videoExtractor.readSampleData(buffer, 0);
                        // A negative size marks the end of the track: an empty end-of-stream
                        // buffer tells the decoder no more input follows.
                        if (size < 0) {
                            reader.videoDecoder.queueInputBuffer(status, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            reader.videoInputEnded = true;
                        } else {
                            long timestamp = reader.videoExtractor.getSampleTime();

                            reader.videoDecoder.queueInputBuffer(status, 0, size, timestamp, 0);
                            reader.videoExtractor.advance();
                        }

                        reader.feedThread.notify();
                    } else {
                        try {
                            reader.feedThread.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        reader.feeding = false;
    }
}
