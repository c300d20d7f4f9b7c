/*
 * Runs as a one-test command. It starts the backend before the launch so the first screen's
 * fetches reach it, then waits for the screen to fill. It prints the visible texts, draws the
 * window into a PNG and finally stops the backend.
 */
package com.sollaro.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the stand-in backend, launches the app under Robolectric, waits for the
 * first screen's data and prints what it shows (and target/start-screen.png).
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.backend();
        Activity activity = AppHost.start();
        View root = activity.getWindow().getDecorView();
        // More than 12 texts counts as loaded; if 20 seconds pass first, the false result is
        // ignored and whatever shows is printed.
        AppHost.idleUntil(() -> AppHost.visibleTexts(root).size() > 12, 20000);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        for (String text : AppHost.visibleTexts(root)) {
            System.out.println(text);
        }
        // Measuring and laying out at exactly 1080x1920 gives the views the bitmap's size before
        // they draw into it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        AppHost.stopBackend();
    }
}
