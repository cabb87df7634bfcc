package com.zalbenor.mediacreator.service;

/**
 * Reports of MakeIntentService, called on the service's threads.
 */
public interface ProgressListener {
    /**
     * Position reached in the output timeline, in microseconds.
     */
    void onProgress(long current);

    /**
     * The export ended; outputPath is the written file, or null when nothing was written.
     */
    void onComplete(String outputPath);
}
