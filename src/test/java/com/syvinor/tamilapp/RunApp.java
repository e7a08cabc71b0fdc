package com.syvinor.tamilapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from its launcher under Robolectric, follows the screens
 * it opens, prints each screen reached, taps views named in -Dapp.taps (id names, comma-separated) and
 * writes a PNG of the last screen to -Dapp.shot. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")   // the app runs in landscape (sensorLandscape)
public class RunApp {
    @Test
    public void run() throws Exception {
        Duration wait = Duration.ofSeconds(Long.getLong("app.seconds", 5));
        AppHost host = new AppHost().launch().settle(wait);
        host.dump();
        for (String tap : System.getProperty("app.taps", "").split(",")) {
            if (tap.isBlank()) continue;
            View v = host.find(tap.trim());
            System.out.println("[app] tap " + tap + (v == null ? ": no such view" : ""));
            if (v != null) v.performClick();
            host.settle(wait).dump();
        }
        Activity a = host.top();
        String shot = System.getProperty("app.shot", "");
        if (a != null && !shot.isEmpty()) {
            View root = a.getWindow().getDecorView();
            // a device draws a frame at the frame's time, so view animations show where they are now (the host left it 0)
            org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"),
                    "mDrawingTime", android.os.SystemClock.uptimeMillis());
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(new File(shot))) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[app] screenshot " + shot);
        }
    }
}
