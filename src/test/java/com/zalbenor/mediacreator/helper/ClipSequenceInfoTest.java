/*
 * Tests ClipSequenceInfo's editing and timing on plain ClipInfo objects, with all times in
 * microseconds: splitting a clip, laying clips on the timeline with a 33333 µs gap and a
 * transition's overlap, and keeping at most one audio track and one filter.
 */
package com.zalbenor.mediacreator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zalbenor.mediacreator.transfer.impl.InterceptVideoTransfer;

import org.junit.Test;

public class ClipSequenceInfoTest {

    /**
     * out is where the clip starts in its file and end where it stops; the split test shows end is
     * kept as an absolute point, not a length.
     */
    private static ClipInfo clip(long out, long end, double speed) {
        ClipInfo c = new ClipInfo();
        c.setOutPoint(out);
        c.setTimelineDuration(end);
        c.setSpeed(speed);
        return c;
    }

    @Test
    public void splitReplacesTheClipByItsTwoHalvesInOrder() {
        ClipSequenceInfo seq = new ClipSequenceInfo();
        ClipInfo original = clip(0, 5000000, 1.0);
        seq.addClip(original);
        seq.splitClip(2000000);
        assertEquals(2, seq.getClips().size());
        assertEquals(0, seq.getClip(0).getOutPoint());
        assertEquals(2000000, seq.getClip(0).getTimelineDuration());
        assertEquals(2000000, seq.getClip(1).getOutPoint());
        assertEquals(5000000, seq.getClip(1).getTimelineDuration());

        // A second split lands in the half that holds the point.
        seq.splitClip(3500000);
        assertEquals(3, seq.getClips().size());
        assertEquals(2000000, seq.getClip(1).getOutPoint());
        assertEquals(3500000, seq.getClip(1).getTimelineDuration());
        assertEquals(3500000, seq.getClip(2).getOutPoint());
        assertEquals(5000000, seq.getClip(2).getTimelineDuration());

        seq.recalculateDuration();
        // Three clips give two gaps; the pieces together still last 5 s.
        assertEquals(5000000 + 2 * 33333, seq.getTotalDuration());
    }

    @Test
    public void splitRefusesHalvesShorterThanOneSecond() {
        ClipSequenceInfo seq = new ClipSequenceInfo();
        ClipInfo original = clip(0, 5000000, 1.0);
        seq.addClip(original);
        // 999999 leaves a first half just under 1 s and 4000001 a second half just under 1 s; both
        // throw, and the clip count stays one, as the later split shows.
        for (long at : new long[]{999999, 4000001}) {
            try {
                seq.splitClip(at);
                fail("split at " + at);
            } catch (RuntimeException expected) {
            }
        }
        // A half of exactly 1 s is accepted.
        seq.splitClip(1000000);
        assertEquals(2, seq.getClips().size());
    }

    @Test
    public void durationDividesBySpeedAndAddsAGapBeforeEachLaterClip() {
        ClipSequenceInfo seq = new ClipSequenceInfo();
        seq.addClip(clip(0, 3000000, 1.0));
        ClipInfo b = clip(0, 2000000, 2.0);
        seq.addClip(b);
        seq.recalculateDuration();
        assertEquals(0, seq.getClip(0).getInPoint());
        // b starts after a's 3 s plus one 33333 µs gap; at 2x its 2 s of source take 1 s, so the
        // total is 3033333 + 1000000.
        assertEquals(3033333, b.getInPoint());
        assertEquals(4033333, seq.getTotalDuration());
    }

    @Test
    public void overlapOfATransitionIsSubtractedOnceAfterItsOwnClip() {
        ClipSequenceInfo seq = new ClipSequenceInfo();
        ClipInfo a = clip(0, 3000000, 1.0);
        a.setTransfer(new InterceptVideoTransfer("x"));
        seq.addClip(a);
        seq.addClip(clip(0, 3000000, 1.0));
        seq.addClip(clip(0, 3000000, 1.0));
        seq.recalculateDuration();
        // Three 3 s clips plus two gaps, minus a's 2 s overlap once: 7066666.
        assertEquals(9000000 + 2 * 33333 - 2000000, seq.getTotalDuration());
        // The next clip starts the offset before a's end; the last one ends at the total.
        assertEquals(3033333 - 2000000, seq.getClip(1).getInPoint());
        // Clip 2 starts at 4066666, clip 1's end 4033333 plus one gap, so no second overlap is
        // taken.
        assertEquals(seq.getTotalDuration() - 3000000, seq.getClip(2).getInPoint());
    }

    @Test
    public void onlyOneAudioTrackAndOneFilterAreKept() {
        ClipSequenceInfo seq = new ClipSequenceInfo();
        seq.setAudio("/a.mp3", "a", 0, 10, 0.5);
        AudioInfo first = seq.getAudio();
        seq.setAudio("/b.mp3", "b", 0, 20, 0.7);
        assertEquals(1, seq.getAudios().size());
        // The second setAudio keeps the first AudioInfo object rather than adding another.
        assertSame(first, seq.getAudio());
        FilterInfo f2 = new FilterInfo();
        seq.setFilter(new FilterInfo());
        // setFilter, unlike setAudio, puts the new object in place of the old.
        seq.setFilter(f2);
        assertEquals(1, seq.getFilters().size());
        assertSame(f2, seq.getFilter());
    }
}
