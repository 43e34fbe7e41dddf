/*
 * Runs the camera side of the app. device() registers two fake cameras, lists one AVC encoder,
 * installs shadow encoders, a microphone source and the needed permissions, then builds the host.
 * open() moves to level 3; start() presses start and builds WebcamService from the intent the
 * screen started. The tests either play the viewer themselves, change settings, or force failures
 * through cameraGone and videoFails, which must be set before start(). close() sends message 4 to
 * a service not in state 6 and waits for the session socket to close before tearing down.
 */
package com.game.window;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.Spinner;

import app.camera.VideoEncoder;
import app.dialog.WebcamScreen;
import app.media.Packet;
import app.session.ClientEntry;
import app.session.ConnectionMessage;
import app.session.PacketTask;
import app.session.SocketListener;
import app.session.SocketManager;
import app.session.StreamClient;
import app.util.EventFactory;
import assets.AssetConstants;
import com.game.core.CoreController;
import com.game.core.GameBean;
import com.game.wifiwebcam2.AppHost;
import com.game.wifiwebcam2.MainActivity;
import com.game.wifiwebcam2.R;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSettings;

// The camera setup screen (level 3) starting WebcamService, with a camera, encoders and a viewer
// played by the test.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class WebcamServiceTest {
    /**
     * Compared by reference in encoder(), so only the encoder built with CSD0 fails when
     * videoFails is set.
     */
    static final byte[] CSD0 = {0, 0, 0, 1, 103}, CSD1 = {0, 0, 0, 1, 104}, AAC = {18, 16}, FRAME = {0, 0, 0, 1, 101, 7};
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private ActivityController<MainActivity> controller;
    private GameBean game;
    private WebcamScreen screen;
    private WebcamService service;
    private CoreController core;
    /**
     * Read during start() and encoder configure, so tests set them first.
     */
    private boolean videoFails, cameraGone;

    void waitFor(BooleanSupplier condition) {
        host.waitAnswering(condition);
    }

    // An encoder that turns any input into its own output bytes and reports codec data on configure.
    ShadowMediaCodec.CodecConfig encoder(byte[] csd0, byte[] csd1, byte[] output) {
        // The buffers hold 1 << 16 = 65536 bytes. Every input yields the fixed output, so the
        // viewer receives exactly FRAME whatever the camera drew.
        return new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override public void process(ByteBuffer in, ByteBuffer out) { out.put(output); }
            @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Only the video encoder fails, which leaves the audio encoder's configure
                // untouched.
                if (csd0 == CSD0 && videoFails) throw new IllegalArgumentException("unsupported");
                format.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
                if (csd1 != null) format.setByteBuffer("csd-1", ByteBuffer.wrap(csd1));
            }
        });
    }

    @Before
    public void device() {
        // Camera "0" faces front with two YUV sizes and the fps ranges 15-15 and 15-30.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = shadowOf(c);
        sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // YUV_420_888 (35) and IMPLEMENTATION_DEFINED (34), which the map requires
        StreamConfiguration[] sizes = {new StreamConfiguration(35, 640, 480, false), new StreamConfiguration(35, 1280, 720, false),
                new StreamConfiguration(34, 640, 480, false)};
        // A duration of 33333333 ns is about 1e9 / 33333333 = 30 frames a second for every size.
        StreamConfigurationDuration[] durations = {new StreamConfigurationDuration(35, 640, 480, 33333333L),
                new StreamConfigurationDuration(35, 1280, 720, 33333333L), new StreamConfigurationDuration(34, 640, 480, 33333333L)};
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(sizes, durations,
                new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        sc.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 15), new Range<>(15, 30)});
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", c);
        // Camera "1" shares camera 0's size map but has only the 30-30 range, so switching to it
        // leaves one fps entry.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
        shadowOf(back).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(30, 30)});
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", back);
        // Only an AVC encoder is listed, which is why the HEVC toggle later does nothing.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, 21}).build()).build());
        ShadowMediaCodec.addEncoder("video/avc", encoder(CSD0, CSD1, FRAME));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", encoder(AAC, null, new byte[] {33, 66}));
        // The microphone delivers its buffer every 20 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Reports a full buffer every 20 ms; an interrupt reports 0 bytes so the read loop can
            // stop.
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        host = new AppHost(null);
        controller = host.controller;
        game = host.game;
        core = host.core;
    }

    @After
    public void close() throws Exception {
        // Message 4 stops a service that did not already reach state 6, the state the stop test
        // waits for.
        if (service != null && service.state != 6) service.handler.sendEmptyMessage(4);
        // The session socket must be closed before the next test's host binds its port again.
        waitFor(() -> game.socketManager.serverSocket == null || game.socketManager.serverSocket.isClosed());
        core.surfaceDestroyed(core.getHolder());
        controller.pause().stop().destroy();
    }

    /**
     * Touches the centre of a layout rectangle {left, top, width, height}, scaled to screen
     * pixels.
     */
    void tap(int[] layout) {
        core.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (layout[0] + layout[2] / 2) * game.screen.scaleX, (layout[1] + layout[3] / 2) * game.screen.scaleY, 0));
    }

    // Loads the setup screen: encoders and cameras probed, spinners shown.
    void open() throws Exception {
        // Waits for level 2 and a known scale so that taps land where the assets are.
        waitFor(() -> game.currentIndex == 2 && game.screen.scaleX > 0);
        game.requestedIndex = 3;
        waitFor(() -> game.currentIndex == 3 && !core.switching && ((WebcamScreen) game.currentLevel()).state == 1);
        screen = (WebcamScreen) game.currentLevel();
        waitFor(() -> game.settingsSpinners != null);
    }

    // Then presses start: permissions, overlay check, message 8, the service.
    void start() throws Exception {
        open();
        // Removed after open(), so probing saw the camera but opening it fails.
        if (cameraGone) shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).removeCamera("0");
        tap(AssetConstants.START_BUTTON);
        Intent[] started = new Intent[1];
        // The intent is captured inside the condition because each call to getNextStartedService
        // takes the intent off the queue.
        waitFor(() -> screen.state == 4 && (started[0] = shadowOf(app).getNextStartedService()) != null);
        Intent intent = started[0];
        assertEquals(WebcamService.class.getName(), intent.getComponent().getClassName());
        // Only create() is run, leaving the service to start from its own code.
        service = Robolectric.buildService(WebcamService.class, intent).create().get();
    }

    @Test
    public void startButtonStreamsToAViewerAndStopClosesThePorts() throws Exception {
        start();
        waitFor(() -> service.state == 5 && screen.state == 7);
        SocketManager manager = game.socketManager;
        // The answer goes to the viewer's 9923, which on one loopback is this listener.
        LinkedBlockingQueue<ConnectionMessage> answers = new LinkedBlockingQueue<>();
        manager.listener = new SocketListener() {
            // Type 2 answers are queued for the test; everything else goes on to the service as
            // usual.
            @Override public void onPacket(ConnectionMessage m, int id) { if (m.type == 2) answers.add(m); else service.onPacket(m, id); }
            @Override public void onServerError() { service.onServerError(); }
        };
        ClientEntry camera = new ClientEntry();
        camera.address = "127.0.0.1";
        ConnectionMessage hello = EventFactory.create(1);
        hello.text = "viewer";
        new PacketTask(camera, hello).run();
        ConnectionMessage params = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(640, params.videoConfig.width);
        // Width 640 and 15 fps match camera 0's first size and first fps range.
        assertEquals(15, params.videoConfig.frameRate);
        assertEquals("video/avc", params.videoConfig.mimeType);
        assertArrayEquals(CSD0, params.videoConfig.codecSpecific0);
        assertArrayEquals(CSD1, params.videoConfig.codecSpecific1);
        assertTrue(params.audioConfig.enabled);
        assertArrayEquals(AAC, params.audioConfig.codecSpecificData);

        // Plays the viewer's stream side; the maps are filled keyed by timestamp.
        StreamClient viewer = new StreamClient();
        viewer.host = "127.0.0.1";
        viewer.handler = new Handler(Looper.getMainLooper());
        viewer.videoData = new ConcurrentSkipListMap();
        viewer.audioData = new ConcurrentSkipListMap();
        viewer.running = true;
        new Thread(viewer).start();
        // A frame fed before the stream has a client would reach no one, so the test waits for
        // one.
        waitFor(() -> !service.streamManager.clients.isEmpty());
        // The camera draws one frame into the encoder's input.
        MediaCodec codec = ((VideoEncoder) service.encoders.a).codec;
        int in = codec.dequeueInputBuffer(1000000);
        codec.getInputBuffer(in).put(new byte[100]);
        // Queues 100 bytes at 5000 µs with flag 1, MediaCodec's key-frame flag; 5000 becomes the
        // key the viewer stores the packet under.
        codec.queueInputBuffer(in, 0, 100, 5000, 1);
        waitFor(() -> viewer.videoData.containsKey(5000L) && !viewer.audioData.isEmpty());
        viewer.running = false;
        // The payload is FRAME no matter what was drawn, because the shadow encoder ignores its
        // input.
        assertArrayEquals(FRAME, ((Packet) viewer.videoData.get(5000L)).payload);
        assertArrayEquals(new byte[] {33, 66}, ((Packet) viewer.audioData.firstEntry().getValue()).entries.get(0).data);

        // Screen on, then stop.
        tap(AssetConstants.SETTINGS_BUTTON);
        waitFor(() -> screen.state == 8 && service.active);
        tap(AssetConstants.STOP_BUTTON);
        // Stopping must close both the session socket and the stream socket.
        waitFor(() -> service.state == 6 && manager.serverSocket.isClosed() && service.streamManager.serverSocket.isClosed());
        // The screen fades out, closes the overlay and returns to the menu.
        waitFor(() -> service.overlay == null && game.currentIndex == 2);
    }

    @Test
    public void switchLeavesTheAppWhileStreamingAndTheOverlayBringsItBack() throws Exception {
        start();
        waitFor(() -> screen.state == 7);
        tap(AssetConstants.SETTINGS_BUTTON);
        waitFor(() -> screen.state == 8);
        tap(AssetConstants.SWITCH_BUTTON);
        // Switching finishes the activity while the service streams; clicking the overlay and
        // confirming starts MainActivity again.
        waitFor(() -> controller.get().isFinishing());
        service.touchView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && service.overlay == null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // The app comes back at level 4 with the service still in state 5.
        assertEquals(4, game.currentIndex);
        assertEquals(5, service.state);
    }

    @Test
    public void togglesAndSpinnersStoreTheSavedIndices() throws Exception {
        // A saved camera index past today's two cameras starts from the first.
        game.cameraIndex = 2;
        open();
        // The index 2 saved before opening is past the two cameras, so it was reset to 0.
        assertEquals(0, game.cameraIndex);
        tap(AssetConstants.AUDIO_OFF_TOGGLE);
        assertEquals(1, game.audioMode);
        select(R.id.fps, 1);
        waitFor(() -> game.fpsRangeIndex == 1);
        select(R.id.resolution, 1);
        waitFor(() -> game.sizeIndex == 1);
        // The other camera refills the fps and size lists.
        select(R.id.lens_facing, 1);
        waitFor(() -> game.cameraIndex == 1);
        // The back camera has one fps range, so its list holds one entry and the fps index resets
        // to 0.
        assertEquals(1, ((Spinner) controller.get().findViewById(R.id.fps)).getCount());
        assertEquals(0, game.fpsRangeIndex);
        // The size index stays 1 because both cameras share one size map.
        assertEquals(1, game.sizeIndex);
        // No HEVC encoder is listed, so its toggle does nothing; AVC picks the default encoder.
        tap(AssetConstants.HEVC_TOGGLE);
        assertEquals(0, game.encoderMode);
        tap(AssetConstants.AVC_TOGGLE);
        assertEquals(1, game.sizeIndex);
        // The chosen-encoder toggle opens the encoder dialog.
        tap(AssetConstants.CHOSEN_ENCODER_TOGGLE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The chosen-encoder toggle sets encoderMode to 2 while the dialog shows.
        assertEquals(2, game.encoderMode);
    }

    /**
     * The spinner's selection listener stores the index in the game, which the tests then wait
     * for.
     */
    void select(int id, int position) {
        ((Spinner) controller.get().findViewById(id)).setSelection(position);
    }

    @Test
    public void cameraThatFailsToOpenShowsTheError() throws Exception {
        cameraGone = true;
        start();
        // Opening the removed camera fails, leaving the service in state 7 and the screen in state
        // 11.
        waitFor(() -> service.state == 7 && screen.state == 11);
        // A touch retries; the start press then waits for the record permission's answer again.
        tap(AssetConstants.START_BUTTON);
        waitFor(() -> screen.state == 1);
        tap(AssetConstants.START_BUTTON);
        // The sleep gives the second press time to act; the screen must then be at state 10,
        // waiting for the permission answer.
        Thread.sleep(200);
        assertEquals(10, screen.state);
    }

    @Test
    public void encoderThatFailsToConfigureShowsTheError() throws Exception {
        videoFails = true;
        start();
        // A failed video configure leaves the service in state 4 and the screen in state 6 with
        // its title at state 4.
        waitFor(() -> service.state == 4 && screen.state == 6 && screen.titleView.state == 4);
    }
}
