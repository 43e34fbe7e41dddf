/*
 * Runs MainActivity through AppHost with native graphics at a 1280 by 752 landscape size. The
 * tests cover menu drawing, button taps, level switches, saved settings, and three dialogs opened
 * by handler messages. Each test must assign host before anything can fail, because the method
 * that runs after each test closes it. menuReady waits for the menu and its timer to reach their
 * resting states. tap turns a layout rectangle of x, y, width and height into a press at its
 * centre, scaled to the screen.
 */
package com.game.wifiwebcam2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import android.media.MediaCodecInfo;
import android.widget.Spinner;

import app.camera.VideoCodecInfo;
import app.dialog.ColorPickerDialog;
import app.dialog.CountdownScreen;
import app.dialog.MenuScreen;
import app.notification.EncoderSizeSelector;
import app.session.ClientEntry;
import com.game.core.CoreController;
import assets.AssetConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class MainActivityTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    private MenuScreen menuReady() {
        MenuScreen menu = (MenuScreen) host.game.currentLevel();
        AppHost.waitFor(() -> menu.state == 1 && menu.timer.state == 0);
        return menu;
    }

    private void tap(int[] layout) {
        // For a rectangle {100, 40, 200, 80} at scale 1.5, the press lands at (100 + 100) × 1.5 =
        // 300 and (40 + 40) × 1.5 = 120; the halves use integer division before scaling.
        float x = (layout[0] + layout[2] / 2) * host.game.screen.scaleX;
        float y = (layout[1] + layout[3] / 2) * host.game.screen.scaleY;
        host.core.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void launchDrawsTheMenuAndBackFinishes() {
        host = new AppHost(null);
        // The scale is the real screen width divided by the 1280-wide layout space, so layout
        // coordinates map onto any screen size.
        assertEquals(host.game.screen.width / 1280f, host.game.screen.scaleX, 0.001f);
        menuReady();
        Bitmap screen = host.drawScreen();
        // The ground fills the corner; the title image sits at the top centre.
        assertEquals(Color.rgb(18, 32, 64), screen.getPixel(2, 2) | 0xFF000000);
        int[] title = AssetConstants.FOOTER_TEXT;
        assertEquals(Color.rgb(20, 30, 50), screen.getPixel((int) ((title[0] + 40) * host.game.screen.scaleX),
                (int) ((title[1] + 10) * host.game.screen.scaleY)) | 0xFF000000);

        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Leaving goes through a switch that waits on onDraw, so this wait has to answer it;
        // afterwards currentIndex is -2.
        host.waitAnswering(() -> host.activity.isFinishing());
        assertEquals(-2, host.game.currentIndex);
    }

    @Test
    public void menuButtonsOpenLevelsAndLinks() {
        host = new AppHost(null);
        menuReady();
        // Entering the menu asked for an interstitial; with nothing ready the load fails quietly.
        assertNull(host.activity.interstitialAd);

        // Each of the first three taps starts a view intent for a link.
        tap(AssetConstants.ANIMATOR_ICON);
        tap(AssetConstants.FACEBOOK_ICON);
        tap(AssetConstants.YOUTUBE_ICON);
        AppHost.idle();
        // Started activities come back newest first.
        for (String link : new String[]{"youtube.com", "facebook.com", "play.google.com"}) {
            Intent intent = shadowOf(host.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString(), intent.getDataString().contains(link));
        }

        tap(AssetConstants.PLAY_ICON);
        AppHost.waitFor(() -> host.game.requestedIndex == 1 && host.core.switching);
        // Back to a fresh menu before the switch goes through, then the start button.
        host.game.requestedIndex = 2;
        host.waitForLevel(2);
        menuReady();
        tap(AssetConstants.START_ICON);
        // The test stops once level 3 is requested and does not wait for that level to load.
        AppHost.waitFor(() -> host.game.requestedIndex == 3);
    }

    @Test
    public void levelSwitchesResetAndLeave() throws Exception {
        host = new AppHost(null);
        // The splash fades the logo in and out and returns to the menu; a switch that waits a
        // second for drawing to stop still starts the fade from alpha 0.
        host.game.requestedIndex = 0;
        // Sleeping without idling means nothing answers onDraw for a second, so the switch reaches
        // that wait; an alpha below 100 then shows the fade began near 0.
        Thread.sleep(1000);
        host.waitForLevel(0);
        assertTrue(((CountdownScreen) host.game.currentLevel()).animator.alpha < 100);
        host.waitForLevel(2);

        // Re-creating the activity resets the current level instead of loading another.
        MenuScreen menu = (MenuScreen) host.game.currentLevel();
        // After recreate, the host's activity and core fields are refreshed by hand, because they
        // still point at the destroyed instance.
        host.controller.recreate();
        host.activity = host.controller.get();
        host.core = host.activity.coreController;
        host.waitAnswering(() -> host.game.requestedIndex == 2);
        // The identity check shows that the same MenuScreen object stays current, with
        // requestedIndex only set back to 2.
        assertTrue(menu == host.game.currentLevel());

        // -4 leaves the app; the next start goes back to the menu.
        host.game.requestedIndex = -4;
        host.waitAnswering(() -> host.activity.isFinishing());
        host.close();
        host = new AppHost(null);
        // A fresh host starts on the menu even though the previous run ended with -4.
        assertTrue(host.game.currentLevel() instanceof MenuScreen);
    }

    @Test
    public void settingsSurviveAPauseAndDefaultWhenMissingOrShort() throws Exception {
        host = new AppHost(null);
        ClientEntry peer = new ClientEntry();
        peer.port = 9922;
        peer.name = "cam";
        peer.address = "10.0.0.2";
        host.game.nickname = "Alice";
        host.game.userColor = 0xFF00FF00;
        host.game.clients.put(7, peer);
        host.game.sizeIndex = 1;
        host.game.cameraIndex = 2;
        host.game.fpsRangeIndex = 3;
        host.game.encoderMode = 2;
        host.game.encoderTypeIndex = 4;
        host.game.encoderNameIndex = 5;
        host.game.colorFormatIndex = 6;
        // pause saves the settings and resume reads them back, so the values changed in between
        // are replaced by the saved ones.
        host.controller.pause();
        host.game.nickname = "changed";
        host.game.colorFormatIndex = 0;
        host.game.clients.clear();
        host.controller.resume();
        assertEquals("Alice", host.game.nickname);
        assertEquals(0xFF00FF00, host.game.userColor);
        // The saved peer comes back under key 0 rather than 7, so entries are renumbered from zero
        // when read.
        ClientEntry read = (ClientEntry) host.game.clients.get(0);
        assertEquals("10.0.0.2", read.address);
        assertEquals(9922, read.port);
        assertEquals(6, host.game.colorFormatIndex);
        assertEquals(2, host.game.encoderMode);

        File file = host.activity.getFileStreamPath("WIFI_WEBCAM2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 3, 'B', 'o', 'b'});
        }
        host.controller.pause();
        // Deleting the file between pause and resume leaves nothing to read, so the nickname falls
        // back to Build.MODEL and the peer list is empty.
        file.delete();
        host.controller.resume();
        assertEquals(Build.MODEL, host.game.nickname);
        assertTrue(host.game.clients.isEmpty());

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 3, 'B', 'o', 'b', 0});
        }
        host.game.nickname = "x";
        // onResume is called directly, with no pause in between, so it reads the short file
        // exactly as written; that file ends after the name and one more byte, and the settings
        // fall back to defaults.
        host.activity.onResume();
        assertEquals(Build.MODEL, host.game.nickname);
        // After the quick pauses and resumes above, one core loop is left.
        AppHost.waitFor(() -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(CoreController.class.getName()) && f.getMethodName().equals("run"))).count() == 1);
    }

    @Test
    public void nicknameOkStoresAndCancelKeeps() {
        host = new AppHost(null);
        host.game.nickname = "Alice";
        // Message 12 makes the activity's handler open the nickname dialog, pre-filled with the
        // current nickname.
        host.activity.handler.sendEmptyMessage(12);
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = dialog.findViewById(R.id.username_edit);
        assertEquals("Alice", edit.getText().toString());
        edit.setText("Bob");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("Bob", host.game.nickname);

        host.activity.handler.sendEmptyMessage(12);
        AppHost.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.username_edit)).setText("Carol");
        // The negative button discards the edited text, so the nickname stays Bob.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("Bob", host.game.nickname);
    }

    @Test
    public void colourPickedInTheCentreIsStored() {
        host = new AppHost(null);
        // Message 11 opens the ColorPickerDialog. Its first content child is the wheel, measured
        // below at 600 by 600, which puts its centre at (300, 300).
        host.activity.handler.sendEmptyMessage(11);
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ColorPickerDialog);
        View wheel = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        wheel = ((android.view.ViewGroup) wheel).getChildAt(0);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // A press on the ring at angle 0 picks hue 0 (red); a press and lift in the centre keeps it.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 550, 300, 0));
        // (550, 300) lies 250 pixels right of the centre, on the ring at angle 0. The dialog stays
        // open after this lift; only the press and lift in the centre store the colour and close
        // it.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 550, 300, 0));
        assertTrue(dialog.isShowing());
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals(0xFFFF0000, host.game.userColor);
        assertFalse(dialog.isShowing());
    }

    /**
     * Builds a codec entry with only the given colour formats, in the order given.
     */
    private static VideoCodecInfo codec(Integer... formats) {
        VideoCodecInfo info = new VideoCodecInfo();
        info.colorFormats = new Vector<>(Arrays.asList(formats));
        return info;
    }

    @Test
    public void encoderDialogRefillsNamesAndFormatsForTheChoice() {
        host = new AppHost(null);
        int flexible = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
        int surface = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        ConcurrentSkipListMap<String, ConcurrentSkipListMap<String, VideoCodecInfo>> codecs = new ConcurrentSkipListMap<>();
        codecs.put("video/avc", new ConcurrentSkipListMap<>());
        codecs.get("video/avc").put("avc.one", codec(surface));
        codecs.put("video/hevc", new ConcurrentSkipListMap<>());
        codecs.get("video/hevc").put("hevc.one", codec(surface));
        codecs.get("video/hevc").put("hevc.two", codec(flexible, surface));
        // The codec map has two types: video/avc with one encoder and video/hevc with two, the
        // second of which lists flexible YUV and then Surface.
        EncoderSizeSelector selector = new EncoderSizeSelector(host.game);
        selector.codecMap = codecs;
        host.game.encoderSelector = selector;
        // Stored positions past the lists fall back to the first entry.
        host.game.encoderTypeIndex = 5;
        host.game.encoderNameIndex = 5;
        host.game.colorFormatIndex = 5;
        host.activity.handler.sendEmptyMessage(25);
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner types = dialog.findViewById(R.id.type_spinner);
        Spinner names = dialog.findViewById(R.id.name_spinner);
        Spinner formats = dialog.findViewById(R.id.format_spinner);
        // A sum of 0 shows that all three stored positions of 5 were reset to 0 when the dialog
        // opened.
        assertEquals(0, host.game.encoderTypeIndex + host.game.encoderNameIndex + host.game.colorFormatIndex);

        // Position 1 is video/hevc in key order. Choosing it stores the type index and refills the
        // name spinner with that type's two encoders; choosing hevc.two then lists its formats as
        // YUV420 and Surface.
        types.setSelection(1);
        AppHost.idle();
        assertEquals(1, host.game.encoderTypeIndex);
        assertEquals(2, names.getCount());
        names.setSelection(1);
        AppHost.idle();
        assertEquals(1, host.game.encoderNameIndex);
        assertEquals("YUV420", formats.getItemAtPosition(0));
        assertEquals("Surface", formats.getItemAtPosition(1));
    }
}
