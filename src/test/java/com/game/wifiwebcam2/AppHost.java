/*
 * Every wait idles the main looper before checking its condition, so posted messages run between
 * checks. The constructor must run first: it sets up the activity, drives surface creation at 1280
 * by 752, waits for level 2 and answers the first draw. waitFor polls every 20 ms for up to 30
 * seconds before failing. waitAnswering builds on waitFor by calling onDraw whenever the core is
 * switching, so a switch can finish.
 */
package com.game.wifiwebcam2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.game.core.CoreController;
import com.game.core.GameBean;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for MainActivity under Robolectric: launches it, calls the surface
 * callbacks, answers the loop's draw handshake and draws the current level into a Bitmap.
 */
public final class AppHost {
    public final ActivityController<MainActivity> controller;
    public MainActivity activity;
    public final GameBean game;
    public CoreController core;

    public AppHost(String peer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (peer != null) {
            intent.putExtra("peer", peer);
        }
        // setup takes the activity through create, start and resume, so gameBean and
        // coreController are already set when the next lines read them.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        game = activity.gameBean;
        core = activity.coreController;
        core.surfaceCreated(core.getHolder());
        core.surfaceChanged(core.getHolder(), PixelFormat.RGBA_8888, 1280, 752);
        waitForLevel(2);
        // The first onDraw after surfaceChanged asks for the screen size (message 23).
        core.onDraw(new Canvas());
        idle();
    }

    // Waits while answering the loop's switch handshake (onDraw turns drawing off).
    public void waitAnswering(BooleanSupplier done) {
        waitFor(() -> {
            if (core.switching) {
                core.onDraw(new Canvas());
            }
            return done.getAsBoolean();
        });
    }

    // Until the level is loaded and drawing is back on.
    public void waitForLevel(int index) {
        // Checking switching and willNotDraw as well as the index makes the wait end only once the
        // switch has finished and drawing is on again.
        waitAnswering(() -> game.currentIndex == index && !core.switching && !core.willNotDraw());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true on the
            // last pass still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public Bitmap drawScreen() {
        Bitmap bitmap = Bitmap.createBitmap(game.screen.width, game.screen.height, Bitmap.Config.ARGB_8888);
        // A host draws every frame; buttons fade in over their first five.
        for (int frame = 0; frame < 6; frame++) {
            game.currentLevel().draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public void close() {
        // The lifecycle is wound down in order, pause, stop, destroy, as a real activity leaves.
        controller.pause().stop().destroy();
    }
}
