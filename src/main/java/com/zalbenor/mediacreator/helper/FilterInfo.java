/*
 * Pairs one video filter with a start and end time; ClipSequenceInfo keeps these in its filters
 * list, at most one after setFilter, and compares them by start time.
 */
package com.zalbenor.mediacreator.helper;

import com.zalbenor.mediacreator.filters.video.IVideoFilter;

import java.io.Serializable;

public class FilterInfo implements Serializable {
    private IVideoFilter filter;
    private long startTime;
    private long endTime;

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFilter(IVideoFilter filter) {
        this.filter = filter;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public IVideoFilter getFilter() {
        return filter;
    }
}
