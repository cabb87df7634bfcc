/*
 * Lazily creates one FilterManager holding thirteen preset video filters, built with fixed
 * parameters in the constructor, and hands every caller the same instance and the same Vector. The
 * list order is the order filters are added, so it is also the order callers see when they iterate
 * it.
 */
package com.zalbenor.mediacreator.effects;

import android.content.Context;

import com.zalbenor.mediacreator.filters.video.IVideoFilter;
import com.zalbenor.mediacreator.filters.video.VideoFilterBlack;
import com.zalbenor.mediacreator.filters.video.VideoFilterColorInverse;
import com.zalbenor.mediacreator.filters.video.VideoFilterColorLeak;
import com.zalbenor.mediacreator.filters.video.VideoFilterColorSpand;
import com.zalbenor.mediacreator.filters.video.VideoFilterEmboss;
import com.zalbenor.mediacreator.filters.video.VideoFilterGray;
import com.zalbenor.mediacreator.filters.video.VideoFilterLeftRight;
import com.zalbenor.mediacreator.filters.video.VideoFilterLightLeak;
import com.zalbenor.mediacreator.filters.video.VideoFilterMosaic;
import com.zalbenor.mediacreator.filters.video.VideoFilterPrecipitation;
import com.zalbenor.mediacreator.filters.video.VideoFilterPunch;
import com.zalbenor.mediacreator.filters.video.VideoFilterUpsideDown;
import com.zalbenor.mediacreator.filters.video.VideoFilterWaterBall;

import java.util.Vector;

/**
 * The video filters the screens offer, one shared list of the same instances (buttons are matched
 * to the sequence's filter by ==).
 */
public class FilterManager {
    /**
     * Set once by getInstance and never cleared, so the filters live as long as the process.
     */
    private static FilterManager instance = null;

    /**
     * getFilters returns this Vector itself, so a caller that adds or removes an entry changes the
     * list for every screen.
     */
    private final Vector<IVideoFilter> filters = new Vector<>();

    private FilterManager() {
        filters.add(new VideoFilterGray("Gray"));
        filters.add(new VideoFilterColorInverse("Negative"));
        filters.add(new VideoFilterLeftRight("Mirror"));
        filters.add(new VideoFilterUpsideDown("Upside down"));
        filters.add(new VideoFilterPunch("Punch"));
        filters.add(new VideoFilterLightLeak("Light leak"));
        filters.add(new VideoFilterEmboss("Emboss", 3));
        filters.add(new VideoFilterMosaic("Mosaic", 16));
        filters.add(new VideoFilterBlack("Gray bands", new int[]{0, 85, 170, 255}));
        filters.add(new VideoFilterColorSpand("Posterize", new int[]{0, 85, 170, 255}));
        filters.add(new VideoFilterColorLeak(0xffff8040, "Warm leak"));
        filters.add(new VideoFilterPrecipitation(100, 30, 10, 0.6, 2, 220, 220, 255, "Rain"));
        filters.add(new VideoFilterWaterBall("Bubbles", 10, 40));
    }

    /**
     * Synchronized so two threads asking for the first time cannot each build a set; any later
     * call returns the stored object.
     */
    public static synchronized FilterManager getInstance(Context context) {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    public Vector<IVideoFilter> getFilters() {
        return filters;
    }
}
