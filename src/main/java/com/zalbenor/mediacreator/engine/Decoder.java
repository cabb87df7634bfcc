package com.zalbenor.mediacreator.engine;

import android.graphics.Bitmap;
import com.zalbenor.mediacreator.media.MediaParams;
import com.zalbenor.mediacreator.media.VideoFrame;

/**
 * Timed playback uses seekVideo with readVideoFrame, and the callback path uses seekAudio with
 * readAudioFrame. Both signal no frame by returning false, which the engine treats as end of
 * stream.
 */
public interface Decoder {
    boolean hasAudio();

    /** 디코더를 종료하고 리소스를 해제한다. */
    void close();

    /** 프레임 정보를 FrameInfo 객체에 채운다. */
    boolean fillFrame(FrameInfo frameInfo, boolean withAudio);

    boolean hasVideo();

    MediaParams getStream();

    /** 다음 프레임을 읽는다. */
    boolean readVideoFrame(VideoFrame frame);

    /** 지정 위치로 시킹한다. */
    void seekAudio(long position);

    boolean readAudioFrame(VideoFrame videoFrame);

    void releaseVideo();

    void seekVideo(long timestamp);

    /** 디코더를 중단시킨다 */
    void releaseAudio();

    /**
     * Plain holder; fields keep their defaults of 0 and null until set.
     */
    class FrameInfo {
        private long timestamp;
        private String path;
        private int width, height;
        private Bitmap thumbnail;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public long getTimestamp() {
            return timestamp;

        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }
    }
}
