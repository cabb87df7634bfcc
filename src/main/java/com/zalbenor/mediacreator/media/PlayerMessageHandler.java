package com.zalbenor.mediacreator.media;

import com.zalbenor.mediacreator.engine.TaskQueueThread;

/**
 * MediaPlayer 的消息处理线程，在该线程上执行 seek 请求。
 *
 * @see MediaPlayer
 * @see TaskQueueThread - 基类
 */
class PlayerMessageHandler extends TaskQueueThread {
    final MediaPlayer player;

    PlayerMessageHandler(MediaPlayer player) {
        this.player = player;
    }

    /**
     * Every payload is cast to SeekRequest, and what indexes WorkType values, so another payload
     * type or ordinal throws.
     */
    @Override
    public void process(int what, WorkPayload pack) throws InterruptedException {
        MediaPlayer.SeekRequest sd = (MediaPlayer.SeekRequest) pack;

        switch (MediaPlayer.WorkType.values()[what]) {
            case kMsgSeek:
                player.engine.seekAndRender(sd.position);
                break;
        }
    }
}
