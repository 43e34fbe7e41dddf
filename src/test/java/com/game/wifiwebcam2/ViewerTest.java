/*
 * Runs the viewer end to end against a fake camera. devices() installs shadow decoders and an
 * audio-track listener that record what is decoded and played, and starts serve(), which plays the
 * camera on a loopback server socket. watch() walks from the menu into the viewer, sends it the
 * stream parameters and gives the preview a surface texture, so devices() must run before it. The
 * tests then check the decoded timestamps, the preview's transform, recorder states, MediaStore
 * rows and the goodbye message. close() shuts the server socket, the preview, the socket manager
 * and the host in that order.
 */
package com.game.wifiwebcam2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaMuxer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import app.camera.AudioConfig;
import app.camera.VideoConfig;
import app.dialog.MenuScreen;
import app.dialog.VideoScreen;
import app.media.*;
import app.session.*;
import app.util.EventFactory;
import assets.AssetConstants;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

// The viewer (level 1) against a socket peer standing in for the camera at 127.0.0.1: it answers
// the hello with stream parameters and serves framed packets on 9922 with the time as timestamps.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class ViewerTest {
    /**
     * Holds the leading long of each input the avc decoder gets, which packet() sets to the
     * packet's time, so an ascending list shows the viewer reorders packets. It is synchronized
     * because the decoder callback runs off the test thread.
     */
    private final List<Long> decoded = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds each buffer an AudioTrack is given. The audio decoder copies input to output, so
     * entries equal the samples' data bytes.
     */
    private final List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
    /**
     * Closing this socket both ends serve()'s outer loop and makes a pending accept() throw.
     */
    private ServerSocket camera;
    private AppHost host;
    /**
     * Read in the audio decoder's configure callback, so it must be set before watch() for the
     * failure to take effect.
     */
    private boolean audioFails;

    // A MediaStore that refuses to store anything, as one without the storage permission does.
    public static class Refusing extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Throwing here is what the record start sees as a missing storage permission: the last
         * test expects recorder state 5 and permission request code 2.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { throw new SecurityException("no storage permission"); }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // A MediaStore with no room: insert gives no entry.
    public static class Full extends Refusing {
        /**
         * Returns a null Uri instead of throwing; the last test expects the recorder back at state
         * 0 with drawable 52 on the record button.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    }

    // A muxer that fails to stop, as the device's does when it cannot finish the file.
    @Implements(MediaMuxer.class)
    public static class StopFails extends ShadowMediaMuxer {
        /**
         * Every stop fails under this shadow, so a recording that started can only end in the
         * error dialog the last test looks for.
         */
        @Implementation protected static void nativeStop(long muxer) { throw new IllegalStateException("Failed to stop the muxer"); }
    }

    @Before
    public void devices() throws IOException {
        // Passes input through and reads its first eight bytes big-endian. A packet built by
        // packet(0, t) has payload putLong(t), so t is recorded.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            decoded.add(in.duplicate().order(java.nio.ByteOrder.BIG_ENDIAN).getLong());
            out.put(in);
        }));
        // Configure always throws, so watch("video/hevc") leaves the viewer with a decoder that
        // cannot start.
        ShadowMediaCodec.addDecoder("video/hevc", new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override public void process(ByteBuffer in, ByteBuffer out) {}
            @Override public void onConfigured(android.media.MediaFormat f, Surface s, android.media.MediaCrypto c, int flags) { throw new IllegalArgumentException("unsupported"); }
        }));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
            // Fails only when audioFails is set, so video keeps its own working decoder.
            @Override public void onConfigured(android.media.MediaFormat f, Surface s, android.media.MediaCrypto c, int flags) { if (audioFails) throw new IllegalArgumentException("unsupported"); }
        }));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        // The port is bound before the serve thread starts, so a viewer that connects early is
        // queued rather than refused.
        camera = new ServerSocket(9922);
        new Thread(this::serve).start();
    }

    @After
    public void close() throws IOException {
        // Closing first makes accept() or a write in serve() throw, and isClosed() then ends its
        // loop.
        camera.close();
        PreviewView preview = host.game.previewView;
        // Skipped when no preview or processor was made, as in tests that fail before recording is
        // set up.
        if (preview != null && preview.videoProcessor != null) preview.onSurfaceTextureDestroyed(null);
        host.game.socketManager.stop();
        host.close();
    }

    /**
     * ByteBuffer is big-endian by default, matching the read in the avc decoder callback. Every
     * packet carries one four-byte sample whose data played entries are compared with.
     */
    private static Packet packet(int kind, long time) {
        Packet p = new Packet();
        p.kind = kind;
        p.timestamp = time;
        p.payload = ByteBuffer.allocate(8).putLong(time).array();
        Sample s = new Sample();
        s.timestamp = time;
        s.data = new byte[] {1, 2, 3, 4};
        p.entries.add(s);
        return p;
    }

    // Each stream connection gets three video packets out of order, then live video and audio.
    private void serve() {
        // One connection at a time; after pause and resume the viewer reconnects and is served the
        // same out-of-order opening again.
        while (!camera.isClosed()) {
            try (Socket s = camera.accept()) {
                OutputStream out = s.getOutputStream();
                // Microseconds from nanoTime, the unit the packet timestamps use here.
                long t = System.nanoTime() / 1000;
                // With t = 1000000, video arrives as 1002000, 1000000, 1001000, followed by one
                // kind-1 packet at 1000000. assertAscending passes only if the viewer sorts the
                // video by time.
                for (Packet p : new Packet[] {packet(0, t + 2000), packet(0, t), packet(0, t + 1000), packet(1, t)}) {
                    // Each packet is framed by the marker 1111 before it and 3333 after it.
                    out.write(EventFactory.toBytes(1111));
                    out.write(p.serialize());
                    out.write(EventFactory.toBytes(3333));
                }
                // Runs until a write fails because the viewer left, then returns to accept() for
                // the next connection.
                while (true) {
                    // About 25 packet pairs a second, matching the frameRate of 25 sent in
                    // watch().
                    Thread.sleep(40);
                    for (int kind = 0; kind < 2; kind++) {
                        out.write(EventFactory.toBytes(1111));
                        out.write(packet(kind, System.nanoTime() / 1000).serialize());
                        out.write(EventFactory.toBytes(3333));
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the viewer left or the test ended
            }
        }
    }

    // From the menu's logo to the viewer; the camera answers the hello; the host makes the
    // preview's surface texture.
    private VideoScreen watch(String mime, int channels) {
        host = new AppHost("127.0.0.1");
        MenuScreen menu = (MenuScreen) host.game.currentLevel();
        // Waits until the menu reaches state 1 and its timer state 0 before touching the logo.
        AppHost.waitFor(() -> menu.state == 1 && menu.timer.state == 0);
        int[] logo = AssetConstants.PLAY_ICON;
        // Touches the logo's centre in screen pixels: with logo {100, 50, 80, 40} and scaleX 2, x
        // = (100 + 40) * 2 = 280.
        host.core.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (logo[0] + logo[2] / 2) * host.game.screen.scaleX, (logo[1] + logo[3] / 2) * host.game.screen.scaleY, 0));
        host.waitForLevel(1);
        VideoScreen screen = (VideoScreen) host.game.currentLevel();
        // A non-null serverSocket means the viewer's session is listening for the answer.
        AppHost.waitFor(() -> screen.state == 1 && host.game.socketManager.serverSocket != null);

        // Type 2 is the answer; WebcamServiceTest sorts incoming type-2 messages out as answers
        // the same way.
        ConnectionMessage answer = EventFactory.create(2);
        VideoConfig v = answer.videoConfig = new VideoConfig();
        v.width = 640; v.height = 480; v.frameRate = 25; v.bitRate = 1000000; v.mimeType = mime;
        v.codecSpecific0 = new byte[] {0, 0, 0, 1, 103}; v.codecSpecific1 = new byte[] {0, 0, 0, 1, 104};
        AudioConfig a = answer.audioConfig = new AudioConfig();
        a.enabled = true; a.sampleRate = 44100; a.bitRate = 64000; a.channelCount = channels; a.bufferSize = 4096;
        a.codecSpecificData = new byte[] {18, 16};
        ClientEntry viewer = new ClientEntry();
        viewer.address = "127.0.0.1";
        // Runs on the test thread, so the answer has been sent when run() returns.
        new PacketTask(viewer, answer).run();

        AppHost.waitFor(() -> host.game.previewView != null);
        // The test supplies the surface texture itself once the preview exists, as the host would
        // for a real view.
        host.game.previewView.setSurfaceTexture(new SurfaceTexture(0));
        return screen;
    }

    // A touch with one pointer per x, y pair, handled as the view's touch listener gets it.
    private static void touch(View view, int action, float... xy) {
        // One pointer per x, y pair; integer division drops an odd trailing value.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Dispatching goes through the view's touch listener; idle() then runs whatever the
        // handling posted to the main looper.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        AppHost.idle();
    }

    private static void tap(View button) {
        // Only ACTION_DOWN is sent, at the button's own origin.
        touch(button, MotionEvent.ACTION_DOWN, 0, 0);
    }

    /**
     * Maps the full screen rectangle through the preview's transform. Width and height then show
     * rotation and zoom, and left shows panning.
     */
    private RectF shown(PreviewView preview) {
        RectF r = new RectF(0, 0, host.game.screen.width, host.game.screen.height);
        preview.getTransform(null).mapRect(r);
        return r;
    }

    /**
     * Checks strict order, so a repeated timestamp also fails. It locks the list so the decoder
     * thread cannot add entries during the loop.
     */
    private static void assertAscending(List<Long> times) {
        synchronized (times) {
            for (int i = 1; i < times.size(); i++) assertTrue(times.get(i - 1) < times.get(i));
        }
    }

    @Test
    public void viewerPlaysRecordsOpensTheFileAndQuitsWithABye() throws Exception {
        VideoScreen screen = watch("video/avc", 2);
        PreviewView preview = host.game.previewView;
        // Waits for more than four decoded frames and some played audio, so the order check has a
        // real run of frames to test.
        AppHost.waitFor(() -> screen.state == 2 && decoded.size() > 4 && !played.isEmpty());
        assertAscending(decoded);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, played.get(0));
        assertEquals(View.INVISIBLE, preview.getLoadView().getVisibility());

        // Pause stops receiving; resume reconnects and playing goes on.
        tap(preview.pauseButton);
        assertTrue(preview.streamClient.paused);
        Thread.sleep(300); // the receiving thread sees the pause with the next packet
        tap(preview.pauseButton);
        // Counted after resume, so more than two new frames prove the viewer reconnected and
        // played on.
        int before = decoded.size();
        AppHost.waitFor(() -> decoded.size() > before + 2);
        assertAscending(decoded);

        // Low latency plays on at once; rotate turns the image, pan moves it, pinch zooms it.
        tap(preview.flashButton);
        assertTrue(host.game.lowLatency);
        int fast = decoded.size();
        AppHost.waitFor(() -> decoded.size() > fast + 2);
        tap(preview.flashButton);
        assertFalse(host.game.lowLatency);
        RectF fitted = shown(preview);
        tap(preview.rotateButton);
        // A quarter turn swaps the shown width and height; three more taps make four turns, which
        // must return the exact fitted rectangle.
        assertEquals(fitted.width(), shown(preview).height(), 0.5f);
        for (int i = 0; i < 3; i++) tap(preview.rotateButton);
        assertEquals(fitted, shown(preview));
        touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        // The first move at the touch-down point sets the anchor. Moving to 150, 120 must then
        // shift left by 150 - 100 = 50.
        touch(preview, MotionEvent.ACTION_MOVE, 100, 100);
        touch(preview, MotionEvent.ACTION_MOVE, 150, 120);
        assertEquals(fitted.left + 50, shown(preview).left, 0.5f);
        touch(preview, MotionEvent.ACTION_UP, 150, 120);
        touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(preview, MotionEvent.ACTION_MOVE, 100, 100);
        // The fingers start 100 apart (500 to 600) and end 200 apart (500 to 700), so the width
        // must double.
        for (int i = 0; i < 4; i++) touch(preview, MotionEvent.ACTION_MOVE, 500, 300, 600, 300);
        touch(preview, MotionEvent.ACTION_MOVE, 500, 300, 700, 300);
        assertEquals(fitted.width() * 2, shown(preview).width(), 0.5f);
        // Lifting the second finger ends the gesture: the first finger's move does not pan.
        RectF zoomed = shown(preview);
        // Index 1 is shifted into the pointer-index bits, so the second finger is the one that
        // lifts.
        touch(preview, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 500, 300, 700, 300);
        touch(preview, MotionEvent.ACTION_MOVE, 500, 300);
        assertEquals(zoomed, shown(preview));

        WebcamRecorder recorder = preview.videoProcessor;
        tap(preview.recordButton);
        AppHost.waitFor(() -> recorder.state == 3);
        int recording = decoded.size();
        // Waits for three more frames so the recorder gets samples before the stop, which must
        // leave a non-empty file.
        AppHost.waitFor(() -> decoded.size() > recording + 2);
        tap(preview.recordButton);
        AppHost.waitFor(() -> recorder.state == 0);
        assertEquals(View.VISIBLE, preview.openFolder.getVisibility());
        // The recording's MediaStore entry; the row is checked for its type, folder, name and a
        // data file with content.
        Uri uri = host.game.contentUri;
        String[] columns = {MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        try (Cursor row = host.activity.getContentResolver().query(uri, columns, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("video/mp4", row.getString(0));
            assertEquals("DCIM/WifiWebcam/", row.getString(1));
            assertTrue(row.getString(2).endsWith(".mp4"));
            assertTrue(new File(row.getString(3)).length() > 0);
        }

        // The folder button pauses the viewer and opens the file with a chooser.
        tap(preview.openFolder);
        // Opening the file leaves the screen in state 7 and takes the preview out of its parent.
        assertEquals(7, screen.state);
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        // The chooser wraps the view intent in EXTRA_INTENT, whose data must be the recording's
        // Uri.
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        assertNull(preview.getParent());

        SocketManager session = host.game.socketManager;
        SocketListener viewer = session.listener;
        List<Object[]> heard = Collections.synchronizedList(new ArrayList<>());
        // Records every packet the session hears while still passing it on, so leaving proceeds as
        // normal.
        session.listener = new SocketListener() {
            @Override public void onPacket(ConnectionMessage m, int client) { heard.add(new Object[] {m, client}); viewer.onPacket(m, client); }
            @Override public void onServerError() {}
        };
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
        // Confirming the back dialog is what leaves the viewer for level 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitForLevel(2);
        ConnectionMessage bye = (ConnectionMessage) heard.get(0)[0];
        assertEquals(3, bye.type);
        // The first message heard must be the type-3 bye for client 1, and afterwards the session
        // is no longer running.
        assertEquals(1, heard.get(0)[1]);
        assertFalse(session.running);
    }

    @Test
    public void monoAudioGetsAMonoTrackAndAFailedAudioDecoderLeavesVideoPlaying() {
        // Set before watch() so the audio decoder's configure throws.
        audioFails = true;
        VideoScreen screen = watch("video/avc", 1);
        // More than 40 frames is well over a second at 25 per second, giving audio ample time to
        // have played had it worked.
        AppHost.waitFor(() -> screen.state == 2 && decoded.size() > 40);
        // The mono track follows the channels argument of 1 given to watch().
        assertEquals(1, host.game.previewView.videoProcessor.audioWriter.track.getChannelCount());
        assertTrue(played.isEmpty());
    }

    @Test
    public void decoderThatFailsToStartEndsInStateEight() {
        VideoScreen screen = watch("video/hevc", 2);
        AppHost.waitFor(() -> screen.state == 8);
        AppHost.idle();
        // After the decoder fails, the screen's button moves to state 15, the session stops and
        // the preview is detached.
        assertEquals(15, screen.button.state);
        assertFalse(host.game.socketManager.running);
        assertNull(host.game.previewView.getParent());
    }

    @Test
    @Config(shadows = StopFails.class)
    public void muxerFailuresAskForStorageOrShowTheError() {
        VideoScreen screen = watch("video/avc", 2);
        PreviewView preview = host.game.previewView;
        AppHost.waitFor(() -> screen.state == 2);
        WebcamRecorder recorder = preview.videoProcessor;

        // A MediaStore that refuses: the muxer cannot start and storage permission is asked for.
        Robolectric.setupContentProvider(Refusing.class, MediaStore.AUTHORITY);
        tap(preview.recordButton);
        AppHost.waitFor(() -> recorder.state == 5);
        AppHost.idle();
        assertEquals(2, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        // Empty result arrays count as no grant, which must put the recorder back to state 0.
        host.activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertEquals(0, recorder.state);
        // A MediaStore that gives no entry fails the same way; the storage request still open
        // answers at once and the state goes back to 0.
        Robolectric.setupContentProvider(Full.class, MediaStore.AUTHORITY);
        tap(preview.recordButton);
        AppHost.waitFor(() -> recorder.state == 0);
        assertSame(host.game.resourceStore.drawable(52), preview.recordButton.getDrawable());

        // The fake provider lets the insert succeed, so recording reaches state 3; StopFails then
        // makes the stop throw and a dialog shows.
        Robolectric.setupContentProvider(org.robolectric.fakes.FakeMediaProvider.class, MediaStore.AUTHORITY);
        tap(preview.recordButton);
        AppHost.waitFor(() -> recorder.state == 3);
        tap(preview.recordButton);
        AppHost.waitFor(() -> recorder.state == 0 && ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
