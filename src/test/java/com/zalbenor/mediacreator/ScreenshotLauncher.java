/*
 * Renders the running MainActivity and its dialog into PNG files. After setup and an idle of the
 * main looper, the activity's decor view and then the latest dialog's decor view are each drawn
 * onto a bitmap the size of the view. The bitmap is compressed to a file in target/screenshots.
 * The dialog step only works if setup left a dialog showing.
 */
package com.zalbenor.mediacreator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (MainActivity) under Robolectric and saves what shows: the main screen and the
 * orientation dialog, as target/screenshots/main.png and dialog.png. Not a test of the suite (its
 * name is outside the test pattern); README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ScreenshotLauncher {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted, including showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        File dir = new File("target/screenshots");
        dir.mkdirs();
        save(activity.getWindow().getDecorView(), new File(dir, "main.png"));
        // Returns null if no dialog was shown, and the next line would then throw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        save(dialog.getWindow().getDecorView(), new File(dir, "dialog.png"));
        System.out.println("Saved " + dir.getAbsolutePath() + "/main.png and dialog.png");
    }

    private static void save(View view, File file) throws Exception {
        // At least 1 x 1, since createBitmap rejects a zero width or height, which an unmeasured
        // view would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
