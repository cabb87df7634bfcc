/*
 * Checks the effect registries, then single video filters and transitions on tiny pixel arrays
 * whose expected colours can be worked out by hand. Filters run through applyToPixels on an ARGB
 * int array with width, height, a time in microseconds and a strength from 0 to 1. Transitions
 * render an incoming RenderFrame over an outgoing one at a time in microseconds, and the outgoing
 * frame's pixels carry the result.
 */
package com.zalbenor.mediacreator.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.engine.Renderer;
import com.zalbenor.mediacreator.filters.video.IVideoFilter;
import com.zalbenor.mediacreator.filters.video.VideoFilterBlack;
import com.zalbenor.mediacreator.filters.video.VideoFilterGray;
import com.zalbenor.mediacreator.filters.video.VideoFilterLightLeak;
import com.zalbenor.mediacreator.filters.video.VideoFilterWaterBall;
import com.zalbenor.mediacreator.transfer.IVideoTransfer;
import com.zalbenor.mediacreator.transfer.TransferRegistry;
import com.zalbenor.mediacreator.transfer.impl.FadeVideoTransfer;
import com.zalbenor.mediacreator.transfer.impl.HorizontalStretchTransfer;
import com.zalbenor.mediacreator.transfer.impl.InterceptVideoTransfer;
import com.zalbenor.mediacreator.transfer.impl.VerticalStretchTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * Frame and viewport are the same size and every pixel has one colour, so any pixel shows the
     * whole result.
     */
    private static Renderer.RenderFrame frame(int w, int h, int color) {
        Renderer.RenderFrame f = new Renderer.RenderFrame();
        f.frameWidth = w;
        f.frameHeight = h;
        f.viewport.width = w;
        f.viewport.height = h;
        f.pixels = new int[w * h];
        java.util.Arrays.fill(f.pixels, color);
        return f;
    }

    @Test
    public void registriesHandOutTheSameInstancesEveryTime() {
        Context ctx = RuntimeEnvironment.getApplication();
        Vector<IVideoTransfer> transfers = TransferRegistry.getInstance(ctx).getTransfers();
        // The count is fixed at 11, with the no-transition entry at index 0.
        assertEquals(11, transfers.size());
        assertEquals(ctx.getString(R.string.none), transfers.get(0).getName());
        Vector<IVideoTransfer> again = TransferRegistry.getInstance(ctx).getTransfers();
        for (int i = 0; i < transfers.size(); i++) {
            assertSame(transfers.get(i), again.get(i));
        }

        Vector<IVideoFilter> filters = FilterManager.getInstance(ctx).getFilters();
        // Counts distinct types, so two filters of one type count once.
        HashSet<String> types = new HashSet<>();
        for (IVideoFilter f : filters) {
            types.add(f.getFilterType());
        }
        assertEquals(13, types.size());
        Vector<IVideoFilter> filtersAgain = FilterManager.getInstance(ctx).getFilters();
        // Each position must hold the very same object on the second call, not an equal copy.
        for (int i = 0; i < filters.size(); i++) {
            assertSame(filters.get(i), filtersAgain.get(i));
        }
    }

    @Test
    public void grayFilterAveragesOrBlendsByProgress() {
        int[] px = {Color.rgb(30, 60, 90), Color.rgb(200, 0, 100)};
        // At full strength each pixel becomes the mean of its channels: (30+60+90)/3 = 60 and
        // (200+0+100)/3 = 100.
        new VideoFilterGray("g").applyToPixels(px, 2, 1, 0, 1.0);
        assertEquals(Color.rgb(60, 60, 60), px[0]);
        assertEquals(Color.rgb(100, 100, 100), px[1]);

        int[] half = {Color.rgb(200, 0, 100)};
        // At 0.5 the test expects (149, 49, 99), one below the exact midway point (150, 50, 100)
        // between (200, 0, 100) and its grey (100, 100, 100).
        new VideoFilterGray("g").applyToPixels(half, 1, 1, 0, 0.5);
        assertEquals(Color.rgb(149, 49, 99), half[0]);
    }

    @Test
    public void blackFilterAtFullStrengthGivesOpaqueGreyOfTheBand() {
        int[] px = {Color.rgb(10, 20, 30), Color.rgb(150, 150, 150)};
        // The expected values match the nearest of the levels 0, 85, 170, 255: the mean 20 of (10,
        // 20, 30) is nearest 0, and 150 is nearest 170.
        new VideoFilterBlack("b", new int[]{0, 85, 170, 255}).applyToPixels(px, 2, 1, 0, 1.0);
        assertEquals(Color.rgb(0, 0, 0), px[0]);
        assertEquals(Color.rgb(170, 170, 170), px[1]);
    }

    @Test
    public void lightLeakTakesANewMaskOrItsRemoval() {
        VideoFilterLightLeak leak = new VideoFilterLightLeak("l");
        int grey = Color.rgb(100, 100, 100);
        // One filter instance takes a new mask on each pass: a black mask turns grey 100 black,
        // and a white one raises it to 199.
        for (int color : new int[]{Color.BLACK, Color.WHITE}) {
            Bitmap mask = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            mask.eraseColor(color);
            leak.setMask(mask);
            int[] px = {grey};
            leak.applyToPixels(px, 1, 1, 0, 1.0);
            assertEquals(color == Color.BLACK ? Color.BLACK : Color.rgb(199, 199, 199), px[0]);
        }
        // With the mask cleared, pixels pass unchanged.
        leak.setMask(null);
        int[] px = {grey};
        leak.applyToPixels(px, 1, 1, 0, 1.0);
        assertEquals(grey, px[0]);
    }

    private static int balls(VideoFilterWaterBall filter) {
        // Reads the private balls list by reflection to count the bubbles alive.
        return ReflectionHelpers.<java.util.List<?>>getField(filter, "balls").size();
    }

    @Test
    public void bubblesComeOnePerHalfSecondAlsoInTheWarmUp() {
        int[] px = new int[100 * 300];
        VideoFilterWaterBall bubbles = new VideoFilterWaterBall("w", 10, 40);
        // 16 frames 33.333 ms apart, from 0.6 s to 1.099995 s, span 0.5 s and must leave exactly
        // one ball.
        for (long t = 600000; t < 1100000; t += 33333) {
            bubbles.applyToPixels(px, 100, 300, t, 1.0);
        }
        assertEquals(1, balls(bubbles));
        // At 0.6 s after the first frame a second ball has come.
        bubbles.applyToPixels(px, 100, 300, 1200000, 1.0);
        assertEquals(2, balls(bubbles));
        // the previews warm up 30 frames: one ball comes at 0.53 s
        VideoFilterWaterBall warm = new VideoFilterWaterBall("w", 10, 40);
        warm.applyToPixels(px, 100, 300, -30, 1.0);
        assertEquals(1, balls(warm));
    }

    @Test
    public void crossFadeMixesByTimeOverTheOverlap() {
        Renderer.RenderFrame out = frame(2, 2, Color.rgb(200, 200, 200));
        Renderer.RenderFrame in = frame(2, 2, Color.rgb(40, 40, 40));
        // At 0.5 s, 200 + (40 - 200) x 0.25 = 160: a linear mix a quarter of the way through a 2 s
        // overlap, the overlap ClipSequenceInfoTest subtracts for this transfer.
        new InterceptVideoTransfer("x").render(out, in, 500000);
        assertEquals(Color.rgb(160, 160, 160), out.pixels[3]);
        // out already holds 160 from the first render; at 2 s only the incoming colour is left.
        new InterceptVideoTransfer("x").render(out, in, 2000000);
        assertEquals(Color.rgb(40, 40, 40), out.pixels[0]);
    }

    @Test
    public void fadeDarkensTheOutgoingThenBrightensTheIncoming() {
        FadeVideoTransfer fade = new FadeVideoTransfer("f");
        Renderer.RenderFrame out = frame(2, 2, Color.rgb(200, 200, 200));
        // A quarter of the way through the first second: 200 x 0.75 = 150, the outgoing dimmed
        // toward black.
        fade.render(out, frame(2, 2, Color.rgb(100, 100, 100)), 250000);
        assertEquals(Color.rgb(150, 150, 150), out.pixels[0]);

        out = frame(2, 2, Color.rgb(200, 200, 200));
        // At 1.25 s the incoming rises from black, 200 x 0.25 = 50; at 2 s it reaches its full
        // 200.
        fade.render(out, frame(2, 2, Color.rgb(200, 200, 200)), 1250000);
        assertEquals(Color.rgb(50, 50, 50), out.pixels[0]);
        fade.render(out, frame(2, 2, Color.rgb(200, 200, 200)), 2000000);
        assertEquals(Color.rgb(200, 200, 200), out.pixels[0]);
    }

    @Test
    public void stretchOpensTheIncomingFromTheCentre() {
        int white = Color.WHITE;
        Renderer.RenderFrame out = frame(1, 40, Color.RED);
        // The band of incoming rows is checked only loosely, more than none and at most 12 of 40.
        new VerticalStretchTransfer("v").render(out, frame(1, 40, white), 1250000);
        int shown = 0;
        for (int p : out.pixels) {
            if (p == white) shown++;
        }
        assertTrue("rows shown " + shown, shown > 0 && shown <= 12);

        out = frame(40, 1, Color.RED);
        // The same check across 40 columns for the horizontal stretch.
        new HorizontalStretchTransfer("h").render(out, frame(40, 1, white), 1250000);
        shown = 0;
        for (int p : out.pixels) {
            if (p == white) shown++;
        }
        assertTrue("columns shown " + shown, shown > 0 && shown <= 12);
    }
}
