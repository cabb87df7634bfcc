package com.zalbenor.mediacreator.media;

import com.zalbenor.mediacreator.engine.TaskQueueThread;

class SequenceMessageHandler extends TaskQueueThread {
    final MediaSequencePlayer player;

    SequenceMessageHandler(MediaSequencePlayer player) {
        this.player = player;
    }

    /**
     * Each payload is cast to SeekRequest, and what indexes WorkType values, so other payloads or
     * ordinals throw. Seeks run on this thread and report the position sought.
     */
    @Override
    public void process(int what, WorkPayload pack) throws InterruptedException {
        MediaSequencePlayer.SeekRequest sd = (MediaSequencePlayer.SeekRequest) pack;

        switch (MediaSequencePlayer.WorkType.values()[what]) {
            case kMsgSeek:
                player.timeline.seekTo(sd.position);
                player.eventForwarder.onPosition(sd.position);
                break;
        }
    }
}
