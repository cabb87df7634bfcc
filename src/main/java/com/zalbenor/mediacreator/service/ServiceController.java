package com.zalbenor.mediacreator.service;

/**
 * What a client of MakeIntentService may do with the binder it gets on connection.
 */
public interface ServiceController {
    /**
     * Stops a running export; the partial file is deleted and no path is reported.
     */
    void cancel();

    /**
     * True once the export has ended, whether it completed, failed or was cancelled.
     */
    boolean isFinished();

    /**
     * Receives progress and completion. A listener set after the end is told the result at once.
     */
    void setListener(ProgressListener listener);
}
