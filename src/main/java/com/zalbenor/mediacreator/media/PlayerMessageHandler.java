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
                // The engine takes the pause first, so no frame of its own is in flight while the
                // seek draws, and a tap once the frame shows resumes. The seek then reports its
                // position, so a time that frame reported after the drag does not stay.
                while (player.isPlaying()) Thread.sleep(1);
                player.onPosition(player.engine.seekAndRender(sd.position));
                break;
        }
    }
}
