/*
 * Robolectric tests for SubtitleActivity. Each test starts the screen with an intent carrying an
 * orientation and a one-clip ClipSequenceInfo, built by sequence and subtitle with times in
 * microseconds. The tests then work the grid rows, the time range dialog, the SubtitleItemActivity
 * editor or the bottom buttons. They read the outcome from the activity's clipSequence, from
 * freshly built adapter rows, or from the result Robolectric recorded. Tasks that clicks and
 * dialogs queue on the main looper only run when idle is called, so most actions are followed by
 * it.
 */
package com.zalbenor.mediacreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalbenor.mediacreator.animation.subtitle.SubtitleAnimationRegistry;
import com.zalbenor.mediacreator.c.TimeRangeDialog;
import com.zalbenor.mediacreator.device.FakeVideo;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.ui.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

/**
 * Subtitle list screen started as SubtitleClickListener starts it: list, batch add, edit one,
 * delete one, save and back.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleActivityTest {

    /**
     * These keys must match the ones the activity reads and answers under, or the extras would not
     * be found.
     */
    static final String SEQUENCE = "com.zalbenor.avguilder.VIDEO_CLIP_SEQUENCE";
    static final String SUBTITLE = "com.zalbenor.avguilder.VIDEO_CLIP_SUBTITLE";
    static final String VIDEO = "/sdcard/clip.mp4";

    /** A 6 s clip and one subtitle shown from 1 s to 3 s. */
    static ClipSequenceInfo sequence(FontInfo... fonts) {
        ClipSequenceInfo seq = new ClipSequenceInfo();
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(VIDEO);
        // Durations are in microseconds: 6_000_000 is a 6 s clip, long enough for every subtitle
        // used here.
        clip.setDuration(6_000_000L);
        seq.addClip(clip);
        for (FontInfo f : fonts) {
            seq.getFonts().add(f);
        }
        return seq;
    }

    /**
     * Gives each subtitle a font file label and the FILL style, so rows and the editor have a font
     * and a style to show.
     */
    static FontInfo subtitle(String text, long appearUs, long disappearUs) {
        FontInfo f = new FontInfo();
        f.setContent(text);
        f.setStartTime(appearUs);
        f.setEndTime(disappearUs);
        f.setLabel("fonts/hanzhenguangbiao.ttf");
        f.setStyle(FontInfo.FontStyle.FILL);
        return f;
    }

    static ActivityController<SubtitleActivity> start(ClipSequenceInfo seq) {
        Intent intent = new Intent();
        intent.putExtra("com.zalbenor.mediacreator.ORIENTATION", 1);
        intent.putExtra(SEQUENCE, seq);
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // the tasks those steps posted, before the test inspects the screen.
        ActivityController<SubtitleActivity> c = Robolectric.buildActivity(SubtitleActivity.class, intent).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GridView grid(Activity a) {
        return a.findViewById(R.id.useroption_gridview);
    }

    static String rowText(Activity a, int position, int id) {
        // Asks the adapter for a new row each time rather than reading laid-out children, so the
        // text reflects the data at the moment of the call, including changes made after the
        // screen was shown.
        View row = grid(a).getAdapter().getView(position, null, grid(a));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers at once; the toasts asserted right after typing show
     * that the dialog checks each value as it changes.
     */
    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    @Test
    public void listShowsEachSubtitle() {
        // 1 fps, 6 frames: dark before 1 s, bright from 1 s on
        byte[] frames = new byte[FakeVideo.frameSize(16, 16) * 6];
        // Frame 0 is dark and frames 1 to 5 are bright, so a thumbnail that is bright in the
        // middle must come from a frame at or after the subtitle's 1 s start, not from the clip's
        // first frame.
        for (int i = 0; i < 6; i++) {
            byte[] frame = FakeVideo.solidFrame(16, 16, i == 0 ? 30 : 200, 128, 128);
            System.arraycopy(frame, 0, frames, i * frame.length, frame.length);
        }
        // Installs the frames under VIDEO at 16 by 16 and 1 fps, so frame i covers second i.
        new FakeVideo(VIDEO, 16, 16, 1).install(frames);
        FontInfo f = subtitle("hello", 1_000_000L, 3_000_000L);
        SubtitleActivity a = start(sequence(f)).get();
        // The object put in the intent need not be the one the activity holds, so the subtitle is
        // looked up in the activity's own sequence before its animation is set.
        f = a.clipSequence.getFonts().get(0);
        // The animation is set after the screen is shown; the row built below still shows its name
        // because getView builds the row from the current data.
        f.setAnimation(SubtitleAnimationRegistry.getInstance(a).getAnimations()[2]);
        View row = grid(a).getAdapter().getView(0, null, grid(a));
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_thumbnail)).getDrawable()).getBitmap();
        assertTrue(Color.red(thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2)) > 150);
        assertEquals(1, grid(a).getAdapter().getCount());
        assertTrue(rowText(a, 0, R.id.tv_title).endsWith("hello"));
        assertTrue(rowText(a, 0, R.id.tv_font_name).endsWith(f.getAnimation().getName()));
        // Times show in seconds with two decimals after the label, so 1_000_000 µs reads "1.00".
        assertEquals(a.getString(R.string.start_time) + "1.00", rowText(a, 0, R.id.tv_start_time));
        assertEquals(a.getString(R.string.end_time) + "3.00", rowText(a, 0, R.id.tv_end_time));
    }

    @Test
    public void batchAddSplitsTheRangeAndRefusesAZeroCount() {
        SubtitleActivity a = start(sequence()).get();
        a.findViewById(R.id.button_add_font).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TimeRangeDialog);
        TextView title = d.getWindow().getDecorView().findViewById(android.R.id.title);
        assertTrue(title.isShown());
        assertEquals(a.getString(R.string.subtitle_time_label), title.getText().toString());
        type(d, R.id.et_end_time, "3000");
        type(d, R.id.et_start_time, "1000");
        // A valid count of 2 is typed first so the refused 0 has a value to fall back to: after
        // the toast the field reads "2" again.
        type(d, R.id.et_subtitle_count, "2");
        type(d, R.id.et_subtitle_count, "0");
        assertEquals("字幕条数不能为0", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((EditText) d.findViewById(R.id.et_subtitle_count)).getText().toString());
        // A 4000 ms start after the 3000 ms end is refused with a toast. The split below still
        // runs from 1 s, so the field keeps 1000.
        type(d, R.id.et_start_time, "4000");
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // Confirming splits the range evenly: (3000 − 1000) / 2 = 1000 ms each, so the subtitles
        // run from 1 s to 2 s and from 2 s to 3 s, stored in µs.
        d.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(d.isShowing());

        Vector<FontInfo> fonts = a.clipSequence.getFonts();
        assertEquals(2, fonts.size());
        assertEquals(1_000_000L, fonts.get(0).getStartTime());
        assertEquals(2_000_000L, fonts.get(0).getEndTime());
        assertEquals(2_000_000L, fonts.get(1).getStartTime());
        assertEquals(3_000_000L, fonts.get(1).getEndTime());
        // New subtitles get a style and an animation, so they can be drawn and listed like loaded
        // ones.
        assertNotNull(fonts.get(1).getStyle());
        assertNotNull(fonts.get(1).getAnimation());
        assertEquals(2, grid(a).getAdapter().getCount());
        assertEquals(a.getString(R.string.start_time) + "2.00", rowText(a, 1, R.id.tv_start_time));

        // A second dialog that is cancelled must leave the two subtitles as they are.
        a.findViewById(R.id.button_add_font).performClick();
        idle();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(2, fonts.size());
    }

    @Test
    public void editOneShowsTheChange() {
        SubtitleActivity a = start(sequence(subtitle("old", 1_000_000L, 3_000_000L))).get();
        // A row click starts SubtitleItemActivity for a result. Its intent is then used to build
        // the editor, as the system would.
        grid(a).performItemClick(null, 0, 0);
        Intent editIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SubtitleItemActivity.class.getName(), editIntent.getComponent().getClassName());

        SubtitleItemActivity e = Robolectric.buildActivity(SubtitleItemActivity.class, editIntent).setup().get();
        idle();
        ((EditText) e.findViewById(R.id.edit_subtitle_text)).setText("new text");
        EditText startText = e.findViewById(R.id.subtitle_start_text);
        // A 3000 ms start, equal to the stored 3 s end, is refused: the duration error toast shows
        // and the field goes back to the stored 1000.
        startText.setText("3000");
        assertEquals(e.getString(R.string.subtitle_duration_error_label), ShadowToast.getTextOfLatestToast());
        assertEquals("1000", startText.getText().toString());
        // With the start at 1500, typing 2000 in the end field gives an end of 3.5 s (asserted
        // below), so that field is read as a length from the start.
        startText.setText("1500");
        ((EditText) e.findViewById(R.id.subtitle_end_text)).setText("2000");
        ((Spinner) e.findViewById(R.id.subtitle_animation_spinner)).setSelection(4);
        e.findViewById(R.id.select_color_button).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        View palette = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent: it alone picks a colour and closes the picker. The point a 24th
        // across and 5/12 down is where the assertion expects opaque red.
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                palette.getWidth() / 24f, palette.getHeight() * 5 / 12f, 0));
        idle();
        assertFalse(picker.isShowing());
        int picked = e.fontInfo.getColor();
        assertEquals(0xffff0000, picked);

        e.findViewById(R.id.action_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // Robolectric does not carry results between the two activities, so the editor's result
        // intent is handed to the list screen by hand, paired with the intent that started the
        // editor.
        shadowOf(a).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(e).getResultIntent());

        FontInfo f = a.clipSequence.getFonts().get(0);
        assertEquals("new text", f.getContent());
        assertEquals(picked, f.getColor());
        assertEquals(1_500_000L, f.getStartTime());
        assertEquals(3_500_000L, f.getEndTime());
        String name = SubtitleAnimationRegistry.getInstance(a).getAnimations()[4].getName();
        assertTrue(rowText(a, 0, R.id.tv_font_name).endsWith(name));
        assertTrue(rowText(a, 0, R.id.tv_title).endsWith("new text"));
        assertEquals(a.getString(R.string.start_time) + "1.50", rowText(a, 0, R.id.tv_start_time));

        // A second editor is built from the same intent; play_button finishes it with
        // RESULT_CANCELED, so nothing comes back to the list.
        e = Robolectric.buildActivity(SubtitleItemActivity.class, editIntent).setup().get();
        e.findViewById(R.id.play_button).performClick();
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
    }

    @Test
    public void recreationKeepsTheEdits() {
        ActivityController<SubtitleActivity> c = start(sequence(subtitle("one", 0, 1_000_000L), subtitle("two", 1_000_000L, 2_000_000L)));
        SubtitleActivity a = c.get();
        // Removes the first subtitle through its row button before the screen is recreated.
        grid(a).getAdapter().getView(0, null, grid(a)).findViewById(R.id.btn_remove).performClick();
        // the redelivered intent holds its own copy of the sequence, as one read from a parcel does
        a.getIntent().putExtra(SEQUENCE, sequence(subtitle("one", 0, 1_000_000L), subtitle("two", 1_000_000L, 2_000_000L)));
        // After recreation only "two" is listed, though the intent again holds both subtitles, so
        // the removal is kept across recreation rather than read back from the intent.
        a = c.recreate().get();
        assertEquals(1, grid(a).getAdapter().getCount());
        assertTrue(rowText(a, 0, R.id.tv_title).endsWith("two"));
    }

    @Test
    public void rowButtonsDeleteAndOpenTheEditor() {
        SubtitleActivity a = start(sequence(subtitle("one", 0, 1_000_000L), subtitle("two", 1_000_000L, 2_000_000L))).get();
        View row = grid(a).getAdapter().getView(0, null, grid(a));
        // The play button starts the editor for a result, with that row's subtitle under the
        // SUBTITLE key.
        row.findViewById(R.id.btn_play).performClick();
        assertEquals("one", ((FontInfo) shadowOf(a).getNextStartedActivityForResult().intent
                .getSerializableExtra(SUBTITLE)).getContent());
        row.findViewById(R.id.btn_remove).performClick();
        assertEquals(1, a.clipSequence.getFonts().size());
        assertEquals("two", a.clipSequence.getFonts().get(0).getContent());
        // The started-activity queue was emptied by the read above, so null here means the remove
        // click started nothing.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void saveReturnsTheSequenceAndBackReturnsNothing() {
        SubtitleActivity a = start(sequence(subtitle("kept", 0, 1_000_000L))).get();
        // button_reset finishes with RESULT_OK and the whole sequence under the SEQUENCE key.
        a.findViewById(R.id.button_reset).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ClipSequenceInfo back = (ClipSequenceInfo) shadowOf(a).getResultIntent().getSerializableExtra(SEQUENCE);
        assertEquals("kept", back.getFonts().get(0).getContent());

        a = start(sequence()).get();
        // button_send_back finishes with RESULT_CANCELED and returns no sequence.
        a.findViewById(R.id.button_send_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
