/*
 * Runs one SinglePlayerEngine's work messages on a queue thread, turning each int type into a
 * WorkType by ordinal and each payload into the engine's WorkData. Seek, resume and render-once
 * reset the shared WorkData's position and deadline, then post a codec-buffer message that
 * dispatches once. Next-buffer keeps dispatching while dispatch returns 0. Pause sets
 * stopRequested and posts an acknowledgement.
 */
package com.zalbenor.mediacreator.engine;

class EngineWorkerThread extends TaskQueueThread {

    final SinglePlayerEngine engine;

    EngineWorkerThread(SinglePlayerEngine engine) {
        super();
        this.engine = engine;
    }

    @Override
    public void process(int type, WorkPayload data)
        throws InterruptedException {
        SinglePlayerEngine.WorkData workData = (SinglePlayerEngine.WorkData) data;

        // type must be a valid ordinal, or values()[type] throws ArrayIndexOutOfBoundsException.
        SinglePlayerEngine.WorkType msgType = SinglePlayerEngine.WorkType.values()[type];

        switch (msgType) {
            case kMsgCodecBuffer:
                this.engine.dispatch(workData, this);
                break;
            case kMsgNextBuffer:
                workData.stopRequested = false;
                while (this.engine.dispatch(workData, this) == 0) {
                    ;
                }
                break;
            case kMsgSeek:
                workData.nextDeadline = -1;
                workData.position = 0;
                workData.endOfStream = false;
                workData.stopRequested = false;
                post(SinglePlayerEngine.WorkType.kMsgCodecBuffer.ordinal(), workData, false);
                break;
            case kMsgResume:
                workData.nextDeadline = -1;
                workData.position = 0;
                workData.stopRequested = false;
                workData.endOfStream = false;
                workData.seekTarget = -1;
                post(SinglePlayerEngine.WorkType.kMsgCodecBuffer.ordinal(), workData, false);
                break;
            // Render-once sets stopRequested, unlike seek and resume, and leaves endOfStream as it
            // was.
            case kMsgRenderOnce:
                workData.nextDeadline = -1;
                workData.position = 0;
                workData.stopRequested = true;
                workData.seekTarget = -1;
                post(SinglePlayerEngine.WorkType.kMsgCodecBuffer.ordinal(), workData, false);
                break;
            case kMsgPause:
                workData.stopRequested = true;
                // reset true drops every queued message, including pending codec-buffer posts,
                // before the acknowledgement is added.
                post(SinglePlayerEngine.WorkType.kMsgPauseAck.ordinal(), null, true);
                break;
            case kMsgDecodeDone:
                workData.startOffset = 0;
                workData.endOfStream = true;
                break;
            default:
                break;
        }
    }
}
