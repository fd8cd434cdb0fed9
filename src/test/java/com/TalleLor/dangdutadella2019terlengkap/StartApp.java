/*
 * Launches the screen through ScreenOpensTest.launch at 360×640 dp with native graphics and prints
 * what it shows. The output covers the toolbar title, each row's marker, title and description,
 * the now-playing title and times, and which control buttons are visible. It then draws the decor
 * view to a PNG, turns on shuffle and one-track repeat through the options menu, and draws a
 * second PNG. It asserts nothing; its output is meant for reading.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as the launcher would and prints what the screen shows; writes a screenshot to
 * target/screen.png, then one with shuffle and repeat on to target/screen-modes.png. Run with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws IOException {
        Audio582631 activity = ScreenOpensTest.launch(new Host()).get();
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // Every row is read by position, so all rows must be laid out on screen, or
            // findViewByPosition returns null and the text read fails.
            View row = recycler.getLayoutManager().findViewByPosition(i);
            System.out.println("Row " + i + ": " + text(row, R.id.row_marker) + " " + text(row, R.id.row_title)
                    + " | " + text(row, R.id.row_description));
        }
        System.out.println("Now playing: " + text(activity.getWindow().getDecorView(), R.id.track_title));
        System.out.println("Time: " + text(activity.getWindow().getDecorView(), R.id.time_current) + " / "
                + text(activity.getWindow().getDecorView(), R.id.time_total));
        int[] buttons = { R.id.indicator_shuffle, R.id.prev, R.id.play, R.id.pause, R.id.next, R.id.indicator_repeat };
        StringBuilder shown = new StringBuilder("Buttons shown:");
        for (int id : buttons) {
            View button = activity.findViewById(id);
            // Visible buttons are named by their content descriptions, so hidden ones such as
            // pause are left out.
            if (button.getVisibility() == View.VISIBLE) {
                shown.append(' ').append(button.getContentDescription());
            }
        }
        System.out.println(shown);
        screenshot(activity, "target/screen.png");
        // the mode indicators in their active tint, chosen from the options menu
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_single));
        System.out.println("Shuffle on, repeat one track:");
        screenshot(activity, "target/screen-modes.png");
    }

    private static void screenshot(Audio582631 activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screenshot matches the
        // configured screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its folder must already exist for the
        // stream to open.
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
