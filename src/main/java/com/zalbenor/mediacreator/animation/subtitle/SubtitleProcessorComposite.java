/*
 * Named subtitle animation that splits its duration into equal segments for each of three
 * transform arrays and for a render array. At a given position it applies the active transform
 * from the pre, mid and post arrays in that order, then the active render, each given a position
 * local to its own segment. Everything runs between save and restore, so the transforms do not
 * outlast one subtitle, and the paint starts as an opaque black fill.
 */
package com.zalbenor.mediacreator.animation.subtitle;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalbenor.mediacreator.helper.FontInfo;

public class SubtitleProcessorComposite implements ISubtitleAnimation {
    private String name;
    private ISubtitleCanvasTransform[] preTransforms = null;
    private ISubtitleCanvasTransform[] midTransforms = null;
    private ISubtitleCanvasTransform[] postTransforms = null;
    private ISubtitleCanvasRender[] renders = null;

    public SubtitleProcessorComposite(String name, ISubtitleCanvasTransform[] preTransforms, ISubtitleCanvasTransform[] midTransforms, ISubtitleCanvasTransform[] postTransforms, ISubtitleCanvasRender[] renders) {
        this.name = name;
        this.preTransforms = preTransforms;
        this.midTransforms = midTransforms;
        this.postTransforms = postTransforms;
        this.renders = renders;
    }

    @Override
    public void draw(FontInfo fontInfo, Canvas canvas, Paint p, int width, int height, double position, double duration) {
        canvas.save();
        p.setStyle(Paint.Style.FILL);
        // Opaque black is reset for every draw, so alpha set by an earlier subtitle does not carry
        // over.
        p.setColor(0xff000000);
        applyTransformSegments(preTransforms, fontInfo, canvas, p, width, height, position, duration);
        applyTransformSegments(midTransforms, fontInfo, canvas, p, width, height, position, duration);
        applyTransformSegments(postTransforms, fontInfo, canvas, p, width, height, position, duration);
        renderSegments(renders, fontInfo, canvas, p, width, height, position, duration);
        canvas.restore();
    }

    protected void renderSegments(ISubtitleCanvasRender[] renders, FontInfo fontInfo, Canvas canvas, Paint p, int width, int height, double position, double duration) {
        if (renders == null || renders.length <= 0) return;
        // With a duration of 3000, three renders and position 1500, each segment is 1000, the
        // index is 1 and the render sees 500 of 1000, both truncated to long. Null or empty arrays
        // skip the step, and position must stay below the duration, because at the duration the
        // index equals the array length.
        double segmentDuration = duration / renders.length;
        int cycle = (int) (position / segmentDuration);
        ISubtitleCanvasRender render = renders[cycle];
        render.render(fontInfo, canvas, p, width, height, (long) (position - cycle * segmentDuration), (long) segmentDuration);
    }

    protected void applyTransformSegments(ISubtitleCanvasTransform[] transforms, FontInfo fontInfo, Canvas canvas, Paint p, int width, int height, double position, double duration) {
        if (transforms == null || transforms.length <= 0) return;
        // Works like renderSegments, but the local position and segment length stay as doubles.
        double segmentDuration = duration / transforms.length;
        int cycle = (int) (position / segmentDuration);
        ISubtitleCanvasTransform transform = transforms[cycle];
        transform.apply(canvas, p, width, height, position - cycle * segmentDuration, segmentDuration);
    }

    @Override
    public String getName() {
        return name;
    }
}
