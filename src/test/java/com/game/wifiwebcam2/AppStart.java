/*
 * Runs the app for runMillis, 1500 ms by default, idling the main looper every 20 ms so the menu
 * loop keeps going. It then saves the host's drawn screen as a PNG at the png property path,
 * target/screen.png by default, and closes the host.
 */
package com.game.wifiwebcam2;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app, lets the loop run the menu for a moment and
 * writes what the screen shows to a PNG. -Dpeer sets the camera address the viewer connects to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(System.getProperty("peer"));
        long end = System.currentTimeMillis() + Long.getLong("runMillis", 1500);
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(20);
        }
        String path = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 is passed because the call requires a value; PNG output is lossless
            // either way.
            host.drawScreen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + path);
        host.close();
    }
}
