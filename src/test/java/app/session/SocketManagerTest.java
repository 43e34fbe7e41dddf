/*
 * Runs a real SocketManager on loopback and checks that messages sent through dispatch come back
 * to its listener. Before each test the manager is started, and every onPacket or onServerError
 * call is recorded in a blocking queue that roundTrip polls. After each test the manager is
 * stopped so the port is free again. The cases cover full hello, parameter and bye messages,
 * malformed input that must not stop the reader, and the id given to an unknown sender.
 */
package app.session;

import static org.junit.Assert.*;

import app.camera.AudioConfig;
import app.camera.VideoConfig;
import app.util.EventFactory;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Control messages on port 9923: sent through dispatch, read by SocketManager.run.
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {
    private final SocketManager manager = new SocketManager();
    private final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        manager.listener = new SocketListener() {
            @Override public void onPacket(ConnectionMessage packet, int clientId) { received.add(new Object[] {packet, clientId}); }
            @Override public void onServerError() { received.add(new Object[] {null, -1}); }
        };
        manager.start();
        // start returns before the server socket is bound, so this polls up to 100 times at 20 ms,
        // about two seconds; a socket still null after that is reported as the port being taken.
        for (int i = 0; i < 100 && (manager.serverSocket == null || !manager.serverSocket.isBound()); i++) Thread.sleep(20);
        assertNotNull("port 9923 is taken", manager.serverSocket);
    }

    @After
    public void stop() {
        manager.stop();
    }

    /**
     * Sends the message, waits up to five seconds for the listener, and checks that it came from
     * client 1 with the same timestamp and type. Tests using this helper register peer 1 with
     * addPeer first.
     */
    private ConnectionMessage roundTrip(ConnectionMessage message) throws Exception {
        manager.dispatch(message);
        Object[] got = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing arrived", got);
        assertEquals(1, got[1]);
        ConnectionMessage in = (ConnectionMessage) got[0];
        assertEquals(message.timestamp, in.timestamp);
        assertEquals(1, in.clientId);
        assertEquals(message.type, in.type);
        return in;
    }

    private void addPeer() {
        ClientEntry peer = new ClientEntry();
        peer.index = 1;
        peer.address = "127.0.0.1";
        manager.clients.put(1, peer);
    }

    @Test
    public void helloParametersAndByeArriveWithTheirValues() throws Exception {
        addPeer();
        ConnectionMessage hello = EventFactory.create(1);
        hello.clientId = 1;
        // The accented character checks that text keeps non-ASCII characters across the socket.
        hello.text = "Pixel \u00e9";
        hello.flags = 0xff3366;
        ConnectionMessage in = roundTrip(hello);
        assertEquals("Pixel \u00e9", in.text);
        assertEquals(0xff3366, in.flags);

        ConnectionMessage params = EventFactory.create(2);
        params.clientId = 1;
        VideoConfig v = params.videoConfig = new VideoConfig();
        v.width = 1280; v.height = 720; v.frameRate = 30; v.bitRate = 4000000; v.mimeType = "video/avc";
        v.codecSpecific0 = new byte[] {0, 0, 0, 1, 103}; v.codecSpecific1 = new byte[] {0, 0, 0, 1, 104, 5};
        AudioConfig a = params.audioConfig = new AudioConfig();
        a.enabled = true; a.sampleRate = 44100; a.bitRate = 64000; a.channelCount = 2; a.bufferSize = 3528;
        a.codecSpecificData = new byte[] {18, 16};
        in = roundTrip(params);
        // Every video and audio field, including the codec-specific byte arrays, must come back
        // equal, so the writer and the reader have to handle the fields in the same order.
        assertEquals(1280, in.videoConfig.width);
        assertEquals(720, in.videoConfig.height);
        assertEquals(30, in.videoConfig.frameRate);
        assertEquals(4000000, in.videoConfig.bitRate);
        assertEquals("video/avc", in.videoConfig.mimeType);
        assertArrayEquals(v.codecSpecific0, in.videoConfig.codecSpecific0);
        assertArrayEquals(v.codecSpecific1, in.videoConfig.codecSpecific1);
        assertTrue(in.audioConfig.enabled);
        assertEquals(44100, in.audioConfig.sampleRate);
        assertEquals(64000, in.audioConfig.bitRate);
        assertEquals(2, in.audioConfig.channelCount);
        assertEquals(3528, in.audioConfig.bufferSize);
        assertArrayEquals(a.codecSpecificData, in.audioConfig.codecSpecificData);

        ConnectionMessage bye = EventFactory.create(3);
        bye.clientId = 1;
        in = roundTrip(bye);
        // A bye carries neither text nor parameters, and both come back null.
        assertNull(in.text);
        assertNull(in.videoConfig);
    }

    @Test
    public void shortMessagesAreDroppedAndTheReaderGoesOn() throws Exception {
        addPeer();
        try (Socket s = new Socket("127.0.0.1", 9923)) {
            // Two bytes are too short for any message; the reader must drop them without a
            // callback.
            s.getOutputStream().write(new byte[] {0, 0});
        }
        try (Socket s = new Socket("127.0.0.1", 9923)) {
            OutputStream out = s.getOutputStream();
            // This sender announces 100 bytes but sends only 10 before closing; the log line with
            // len:10 size:100 records the shortfall.
            out.write(EventFactory.toBytes(100));
            out.write(new byte[10]);
        }
        ConnectionMessage bye = EventFactory.create(3);
        bye.clientId = 1;
        // The bye still arrives after both bad senders, which shows the reader went on; the empty
        // queue afterwards shows that neither bad input produced a callback.
        roundTrip(bye);
        assertTrue(received.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("TEST").stream().anyMatch(l -> l.msg.equals("SocketManager readData len:10 size:100")));
    }

    @Test
    public void silentSendersAndCutParametersDoNotStopTheReader() throws Exception {
        addPeer();
        // The silent socket stays open while the bye is sent, so the reader must not block on it.
        // The other socket sends a length of 12 followed by the ints 0, 1 and 2 and then closes.
        try (Socket silent = new Socket("127.0.0.1", 9923)) {
            try (Socket s = new Socket("127.0.0.1", 9923)) {
                OutputStream out = s.getOutputStream();
                out.write(EventFactory.toBytes(12));
                for (int field : new int[] {0, 1, 2}) out.write(EventFactory.toBytes(field));
            }
            ConnectionMessage bye = EventFactory.create(3);
            bye.clientId = 1;
            roundTrip(bye);
            assertTrue(received.isEmpty());
        }
    }

    @Test
    public void unknownSenderGetsTheFirstFreeIdFromTwo() throws Exception {
        ClientEntry target = new ClientEntry();
        target.address = "127.0.0.1";
        // With no registered client for the message, dispatch leaves pending empty, so nothing is
        // queued for later.
        manager.dispatch(EventFactory.create(3));
        assertTrue(manager.pending.isEmpty());

        // Running a PacketTask directly for a target without an index makes the manager treat it
        // as an unknown sender; it gets id 2, the first free id counting from two, and is stored
        // under that key.
        new PacketTask(target, EventFactory.create(3)).run();
        Object[] got = received.poll(5, TimeUnit.SECONDS);
        assertEquals(2, got[1]);
        assertEquals("127.0.0.1", ((ClientEntry) manager.clients.get(2)).address);
    }
}
