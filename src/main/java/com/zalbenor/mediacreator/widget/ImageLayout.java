/*
 * Holds one video's path and length, set by code in its package. On request it wraps them as a
 * fresh ClipSequenceInfo with one clip covering the whole video.
 */
package com.zalbenor.mediacreator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;

/**
 * A view standing for one video: a click opens the effect screen for it and a long click the text
 * overlay screen.
 */
public class ImageLayout extends FrameLayout {
    String videoPath = null;
    /**
     * Length of the video in microseconds, the unit of clip durations.
     */
    long videoDuration = 0;

    public ImageLayout(Context context) {
        this(context, null);
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new VideoEffectClickListener(this));
        setOnLongClickListener(new VideoFontLongClickListener(this));
    }

    /**
     * The video as a sequence of one whole clip, the form the editor screens read.
     */
    ClipSequenceInfo getClipSequence() {
        // Built anew on each call, so editors get objects separate from any earlier sequence.
        // Source duration and timeline duration are both the full video length, which assumes
        // normal speed.
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(videoPath);
        clip.setDuration(videoDuration);
        clip.setTimelineDuration(videoDuration);
        ClipSequenceInfo sequence = new ClipSequenceInfo();
        sequence.addClip(clip);
        return sequence;
    }
}
