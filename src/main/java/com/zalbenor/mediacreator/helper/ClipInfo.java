/*
 * Holds one video clip of the edit: the source file with its size and rotation, the source range
 * it plays (outPoint to timelineDuration), the playback speed, the sequence start that
 * ClipSequenceInfo writes into inPoint, a crop rectangle and an optional transition into the next
 * clip. Times are microseconds. The Us and Crop methods near the end map other names onto these
 * fields. toRenderParams packs file and size into a Decoder.FrameInfo.
 */
package com.zalbenor.mediacreator.helper;

import android.graphics.Bitmap;

import com.zalbenor.mediacreator.engine.Decoder;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;

import java.io.Serializable;

public class ClipInfo implements Serializable, ClipLike {
    private String filePath = null;
    private long duration = 0;
    private long inPoint = 0; // 在时间轴中的入点，微秒
    /**
     * Start of the used source range; splitClip gives the second half the split point here.
     */
    private long outPoint = 0; // 出点
    /**
     * The end of the used source range, so the clip's span is this minus outPoint; 0 means unset,
     * see getTimelineDuration.
     */
    private long timelineDuration = 0; // 在时间轴中的时长
    private double speed = 1.0d; // 播放速率
    /**
     * Degrees; ClipSequenceInfo swaps width and height when this is not a multiple of 180.
     */
    private int rotation;
    private int height;
    private int width;
    private int layer;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * ClipSequenceInfo uses trimEnd minus offsetY as the first clip's height, and trimStart minus
     * offsetX as its width, when that difference is larger than zero.
     */
    private int trimStart = 0;
    private int trimEnd = 0;
    private IVideoTransfer transfer = null; // 转场特效
    /**
     * MediaStore _ID of the video, for its stored thumbnail.
     */
    private int fileId = 0;

    /**
     * Transient and not copied by clone, so clones and deserialized clips start without a preview.
     */
    private transient Bitmap thumbnail = null; // 预览图

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setTrimEnd(int trimEnd) {
        this.trimEnd = trimEnd;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTransfer(IVideoTransfer transfer) {
        this.transfer = transfer;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setTimelineDuration(long timelineDuration) {
        this.timelineDuration = timelineDuration;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTrimStart(int trimStart) {
        this.trimStart = trimStart;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    @Override
    public ClipInfo clone() {
        ClipInfo newClip = new ClipInfo();
        newClip.layer = this.layer;
        newClip.filePath = this.filePath;
        newClip.duration = this.duration;
        newClip.rotation = this.rotation;
        newClip.height = this.height;
        newClip.width = this.width;
        newClip.inPoint = this.inPoint;
        newClip.outPoint = this.outPoint;
        newClip.timelineDuration = this.timelineDuration;
        newClip.speed = this.speed;
        newClip.offsetX = this.offsetX;
        newClip.offsetY = this.offsetY;
        newClip.trimStart = this.trimStart;
        newClip.trimEnd = this.trimEnd;
        newClip.transfer = this.transfer;
        newClip.fileId = this.fileId;
        return newClip;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public long getDuration() {
        return duration;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public long getTimelineDuration() {
        // A non-positive end falls back to the full duration and is stored, so a clip with
        // duration 4000000 and no end set plays 0–4000000 from then on.
        if (timelineDuration > 0) {
            return timelineDuration;
        } else {
            timelineDuration = duration;
            return timelineDuration;
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public double getSpeed() {
        return speed;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public int getRotation() {
        return rotation;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getHeight() {
        return height;
    }

    public int getLayer() {
        return layer;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The timestamp receives the clip's full duration; crop, speed and range are not passed on.
     */
    public Decoder.FrameInfo toRenderParams() {
        Decoder.FrameInfo sourceFrameData = new Decoder.FrameInfo();
        sourceFrameData.setThumbnail(thumbnail);
        sourceFrameData.setPath(getFilePath());
        sourceFrameData.setWidth(width);
        sourceFrameData.setHeight(height);
        sourceFrameData.setTimestamp(duration);
        return sourceFrameData;
    }

    public IVideoTransfer getTransfer() {
        return transfer;
    }

    public int getWidth() {
        return width;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getFileId() {
        return fileId;
    }

    /**
     * The main screen's names for the fields above: the clip starts at outPoint and its range ends
     * at timelineDuration; the crop's right and bottom edges are kept in trimStart and trimEnd.
     */
    public void setDurationUs(long duration) { setDuration(duration); }

    public void setStartUs(long start) { setOutPoint(start); }

    public long getStartUs() { return getOutPoint(); }

    public void setEndUs(long end) { setTimelineDuration(end); }

    public void setVideoWidth(int width) { setWidth(width); }

    public void setVideoHeight(int height) { setHeight(height); }

    public int getVideoRotation() { return getRotation(); }

    public void setCropX(int x) { setOffsetX(x); }

    public void setCropY(int y) { setOffsetY(y); }

    /**
     * Reads offsetX at call time, so setCropX must come first: with x 100 and h 400, trimStart
     * becomes 500, and getFirstClipWidth returns 500 - 100 = 400.
     */
    public void setCropHeight(int h) { setTrimStart(offsetX + h); }

    /**
     * Likewise with setCropY: y 50 and w 600 store 650 in trimEnd, which getFirstClipHeight reads
     * back as 600.
     */
    public void setCropWidth(int w) { setTrimEnd(offsetY + w); }

    /**
     * The file name, as the clip's label when it is dragged.
     */
    public String getLabel() {
        return filePath == null ? "" : new java.io.File(filePath).getName();
    }
}
