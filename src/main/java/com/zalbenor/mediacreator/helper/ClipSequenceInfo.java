/*
 * Holds a whole edit: an ordered list of video clips plus subtitle fonts, filters and audio, and
 * tracks which of these is being edited. Clips are appended with addClip and cut with splitClip,
 * which clones the matched clip into two halves that replaceClip swaps in through the shared
 * lastClip field. totalDuration and every clip's inPoint change only when recalculateDuration
 * runs. Font editing moves status to EDITING_FONT through addNewFont or setCurrentFont, and back
 * to NONE through commitFont or removeCurrentFont.
 */
package com.zalbenor.mediacreator.helper;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class ClipSequenceInfo implements Serializable, ClipLike {

    public enum STATUS {
        NONE, // 正常状态
        EDITING_FONT, // 编辑字幕状态
        EDITING_EFFECT, // 编辑特效
        EDITING_AUDIO, // 插入音频
        EDITING_TRANSFER // 编辑转场
    }

    /**
     * commitFont sorts fonts with this; subtracting lhs from rhs puts the latest start time first.
     */
    private final ComparatorFontInfo fontComparator = new ComparatorFontInfo(); // 用于排序
    private final ComparatorFilterInfo filterComparator = new ComparatorFilterInfo(); // 用于排序
    /**
     * Order here is playback order; recalculateDuration and the getFirstClip methods read it front
     * to back.
     */
    private Vector<ClipInfo> clips = new Vector<>();
    private Vector<FontInfo> fonts = new Vector<>();
    private Vector<FilterInfo> filters = new Vector<>();
    private Vector<AudioInfo> audios = new Vector<>();
    /**
     * Set by addClip and splitClip; replaceClip looks it up by identity, so it must still be an
     * element of clips.
     */
    private ClipInfo lastClip = null; // 复制新片段刚编辑完，要替换的老片段
    private transient Iterator<ClipInfo> clipIterator = null;
    private int clipCursor = 0; // 游标
    private long totalDuration = 0; // 修改片段后须调用recalculateDuration
    private FontInfo currentFont;
    private FilterInfo currentFilter;
    private STATUS status = STATUS.NONE;
    private ORIENTATION orientation = ORIENTATION.HORIZONTAL;

    public ClipInfo getClip(int index) {
        return clips.elementAt(index);
    }

    /**
     * splitPoint is compared with each clip's own outPoint and timelineDuration, and only the
     * first clip whose end reaches it is cut; if none does, nothing changes. totalDuration is not
     * updated here.
     */
    public void splitClip(long splitPoint) {
        for (int i = 0; i < clips.size(); i++) {
            ClipInfo clip = clips.elementAt(i);
            if (clip.getTimelineDuration() >= splitPoint) {
                // Example: a clip 0–5000000 split at 2000000 becomes 0–2000000 and
                // 2000000–5000000; a split at 500000 throws, as the first piece would be under 1
                // s.
                if (splitPoint - clip.getOutPoint() < 1000000L) {
                    throw new RuntimeException("视频片段不能小于1秒");
                }
                if (clip.getTimelineDuration() - splitPoint < 1000000L) {
                    throw new RuntimeException("视频片段不能小于1秒");
                }
                // Both halves are clones, so the original keeps its values and can still be found
                // as lastClip.
                ClipInfo newClip1 = clip.clone();
                ClipInfo newClip2 = clip.clone();
                newClip1.setTimelineDuration(splitPoint);
                newClip2.setOutPoint(splitPoint);
                lastClip = clip;
                replaceClip(newClip1, newClip2);
                break;
            }
        }
    }

    /**
     * clipCursor counts added clips.
     */
    public void addClip(ClipInfo clip) {
        clips.add(clip);
        lastClip = clip;
        clipCursor++;
    }

    /**
     * The halves go in where lastClip stands; the second insert at the same index pushes secondHalf
     * back, so firstHalf comes first. ClipInfo does not override equals, so
     * remove matches lastClip by identity.
     */
    public void replaceClip(ClipInfo firstHalf, ClipInfo secondHalf) {
        // If lastClip is not in clips, indexOf gives -1 and the insert throws.
        int index = clips.indexOf(lastClip);
        clips.add(index, secondHalf);
        clips.add(index, firstHalf);
        clips.remove(lastClip);
        lastClip = firstHalf;
    }


    public void setOrientation(ORIENTATION type) {
        orientation = type;
    }

    /**
     * Keeps at most one filter: the list is emptied before the new one goes in.
     */
    public void setFilter(FilterInfo filter) {
        if (0 != filters.size()) {
            filters.clear();
        }
        filters.add(filter);
        currentFilter = filter;
    }

    /**
     * FontInfo does not override equals, so removal is by identity; status is left unchanged.
     */
    public void removeFont(FontInfo font) {
        fonts.remove(font);
        if (currentFont == font) {
            currentFont = null;
        }
    }

    /**
     * Only one AudioInfo is kept: the first call creates it and later calls overwrite element 0 in
     * place, so any reader it already holds still reads the old path until prepare runs again.
     */
    public void setAudio(String path, String label, long startTime, long endTime, double volume) {
        AudioInfo audio;
        if (audios.size() == 0) {
            audio = new AudioInfo();
            audios.add(audio);
        } else {
            audio = audios.elementAt(0);
        }
        audio.setPath(path);
        audio.setLabel(label);
        audio.setStartTime(startTime);
        audio.setEndTime(endTime);
        audio.setVolume(volume);
    }

    public Vector<ClipInfo> getClips() {
        return clips;
    }

    /**
     * The given Vector is stored as is, so changes through either reference show in both;
     * totalDuration stays stale until recalculateDuration.
     */
    public void setClips(Vector<ClipInfo> clips) {
        this.clips = clips;
    }

    /**
     * Unlike addNewFont, this does not add the font to fonts; commitFont adds it if missing.
     */
    public void setCurrentFont(FontInfo font) {
        currentFont = font;
        status = STATUS.EDITING_FONT;
    }

    /**
     * 修改片段后，必须调用，以便更新总时长
     */
    public void recalculateDuration() {
        // Each clip contributes (timelineDuration - outPoint) / speed, plus 33333 µs before every
        // clip after the first. += on a long truncates the double result. Example: clip A
        // 0–3000000 at speed 1, clip B 0–2000000 at speed 2, no transfer: B's in point is 3033333
        // and the total is 4033333.
        // A transfer with an offset starts the next clip that long before its own clip ends.
        totalDuration = 0;
        ClipInfo previousClip = null;
        Iterator<ClipInfo> iterator = clips.iterator();
        if (iterator.hasNext()) {
            previousClip = iterator.next();
            previousClip.setInPoint(0);
            // getTimelineDuration here may fill an unset end from the clip's duration.
            totalDuration += (previousClip.getTimelineDuration() - previousClip.getOutPoint()) / previousClip.getSpeed();
        }
        while (iterator.hasNext()) {
            ClipInfo clip = iterator.next();
            // The inPoint uses the total before this clip's own span is added. With A 0–3000000 at
            // speed 1 carrying a transfer of offset 500000 and B 0–2000000 at speed 2, B's inPoint
            // is 3000000 + 33333 - 500000 = 2533333 and the total ends at 3533333.
            clip.setInPoint(totalDuration + 33333L
                    - (previousClip.getTransfer() != null ? previousClip.getTransfer().getOffset() : 0));
            if (previousClip.getTransfer() != null) {
                totalDuration += ((clip.getTimelineDuration() - clip.getOutPoint()) / clip.getSpeed()) + 33333.0 - previousClip.getTransfer().getOffset();
            } else {
                totalDuration += ((clip.getTimelineDuration() - clip.getOutPoint()) / clip.getSpeed()) + 33333.0;
            }
            previousClip = clip;
        }
    }

    /**
     * Drops any font left current before a new one is added.
     */
    public void prepareNewFont() {
        currentFont = null;
    }

    /**
     * The new font is in fonts at once, before commitFont, so cancelling goes through
     * removeCurrentFont, which takes it out again.
     */
    public FontInfo addNewFont() {
        status = STATUS.EDITING_FONT;
        currentFont = new FontInfo();
        fonts.add(currentFont);
        return currentFont;
    }

    public void clearClips() {
        clips.clear();
    }

    public void clearAudios() {
        audios.clear();
    }

    /**
     * Puts the music back to the default mix, the volume the slider starts at (half).
     */
    public void resetAudio() {
        if (audios.size() > 0) {
            audios.elementAt(0).setVolume(0.5);
        }
    }

    public void clearFilters() {
        filters.clear();
        currentFilter = null;
    }

    public void removeCurrentFont() {
        fonts.remove(currentFont);
        currentFont = null;
        status = STATUS.NONE;
    }

    /**
     * Does nothing while no font is current. Fonts are sorted after each commit, so indices into
     * getFonts can shift.
     */
    public void commitFont() {
        if (null != currentFont) {
            if (!fonts.contains(currentFont)) {
                fonts.add(currentFont);//可能是编辑已存在的Font
            }
            currentFont = null;
            status = STATUS.NONE;
            Collections.sort(fonts, fontComparator);
        }
    }

    public AudioInfo getAudio() {
        if (audios.size() == 0) {
            return null;
        }
        return audios.elementAt(0);
    }

    public Vector<AudioInfo> getAudios() {
        return audios;
    }

    public FontInfo getCurrentFont() {
        return currentFont;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public FilterInfo getFilter() {
        if (null != currentFilter) {
            return currentFilter;
        } else if (filters.size() != 0) {
            return filters.elementAt(0);
        }
        return null;
    }

    public Vector<FilterInfo> getFilters() {
        return filters;
    }

    public Vector<FontInfo> getFonts() {
        return fonts;
    }

    /**
     * The first clip's visible height: ClipInfo's height, or its width for 90 or 270 degree
     * rotation. Returns 0 for an empty sequence or a size that is not positive.
     */
    public int getFirstClipHeight() {
        Iterator<ClipInfo> iterator = clips.iterator();
        if (iterator.hasNext()) {
            ClipInfo clip = iterator.next();
            int realHeight;
            if (clip.getRotation() % 180 == 0) {
                realHeight = clip.getHeight();
            } else {
                realHeight = clip.getWidth();
            }
            // A crop takes precedence over rotation: width 1920, height 1080, rotation 90 gives
            // 1920, but trimEnd 900 with offsetY 100 gives 800.
            if (clip.getTrimEnd() > clip.getOffsetY()) {
                realHeight = clip.getTrimEnd() - clip.getOffsetY();
            }
            if (realHeight > 0) {
                return realHeight;
            }
        }
        return 0;
    }

    /**
     * Same rule as getFirstClipHeight, with width and height swapped and trimStart/offsetX as the
     * override.
     */
    public int getFirstClipWidth() {
        Iterator<ClipInfo> iterator = clips.iterator();
        if (iterator.hasNext()) {
            ClipInfo clip = iterator.next();
            int realWidth;
            if (clip.getRotation() % 180 == 0) {
                realWidth = clip.getWidth();
            } else {
                realWidth = clip.getHeight();
            }
            if (clip.getTrimStart() > clip.getOffsetX()) {
                realWidth = clip.getTrimStart() - clip.getOffsetX();
            }
            if (realWidth > 0) {
                return realWidth;
            }
        }
        return 0;
    }

    public ORIENTATION getOrientation() {
        return orientation;
    }

    public STATUS getStatus() {
        return status;
    }


    public int getClipCount() {
        return clips.size();
    }

    public enum ORIENTATION {
        HORIZONTAL, VERTICAL
    }

    private class ComparatorFontInfo implements Comparator<FontInfo>, Serializable {

        @Override
        public int compare(FontInfo lhs, FontInfo rhs) {
            return (int) (rhs.getStartTime() - lhs.getStartTime());
        }
    }

    private class ComparatorFilterInfo implements Comparator<FilterInfo>, Serializable {
        @Override
        public int compare(FilterInfo lhs, FilterInfo rhs) {
            return (int) (rhs.getStartTime() - lhs.getStartTime());
        }
    }

}
