package app.session;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import app.media.Packet;
import app.media.Sample;
import app.util.EventFactory;
import com.game.core.GameBean;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentSkipListMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Stream packets on port 9922: framed by StreamServer (1111, packet, 3333), read by StreamClient.
@RunWith(RobolectricTestRunner.class)
public class StreamManagerTest {
    private final StreamClient client = new StreamClient();
    private Thread clientThread;

    private void startClient() {
        client.videoData = new ConcurrentSkipListMap();
        client.audioData = new ConcurrentSkipListMap();
        client.host = "127.0.0.1";
        client.handler = new Handler(Looper.getMainLooper());
        client.running = true;
        clientThread = new Thread(client);
        clientThread.start();
    }

    @After
    public void stopClient() throws Exception {
        client.running = false;
        if (clientThread != null) clientThread.join(5000);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Polls up to 250 times at 20 ms, about five seconds, then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    private static Packet video(long timestamp, byte[] payload) {
        Packet p = new Packet();
        p.timestamp = timestamp;
        p.flags = 1;
        p.payload = payload;
        return p;
    }

    @Test
    public void broadcastPacketsArriveInTheClientMaps() throws Exception {
        SocketManager sessions = new SocketManager();
        ClientEntry viewer = new ClientEntry();
        viewer.index = 1;
        viewer.address = "127.0.0.1";
        sessions.clients.put(1, viewer);
        // The viewer is registered under index 1 in both maps. Once the client connects, the
        // manager's clients map gains a StreamServer under the same key, which is what the second
        // waitFor watches.
        sessions.sessions.put(1, viewer);
        StreamManager manager = new StreamManager();
        manager.game = new GameBean();
        manager.game.socketManager = sessions;
        manager.clients = new ConcurrentSkipListMap();
        manager.running = true;
        new Thread(manager).start();
        try {
            waitFor(() -> manager.serverSocket != null && manager.serverSocket.isBound());
            startClient();
            waitFor(() -> manager.clients.get(1) != null);

            // The large timestamp checks that the full long survives framing, since the client
            // keys videoData by it.
            manager.broadcast(video(123456789012L, new byte[] {1, 2, 3}), 5);
            Packet audio = new Packet();
            audio.kind = 1;
            Sample sample = new Sample();
            sample.flags = 1;
            sample.timestamp = 42000L;
            sample.data = new byte[] {9, 8, 7};
            audio.entries.add(sample);
            manager.broadcast(audio, 5);

            // Video is keyed by the packet's timestamp and audio by its sample's timestamp, here
            // 42000.
            waitFor(() -> client.videoData.containsKey(123456789012L) && client.audioData.containsKey(42000L));
            Packet v = (Packet) client.videoData.get(123456789012L);
            assertEquals(1, v.flags);
            assertArrayEquals(new byte[] {1, 2, 3}, v.payload);
            Sample s = ((Packet) client.audioData.get(42000L)).entries.get(0);
            assertEquals(1, s.flags);
            assertArrayEquals(new byte[] {9, 8, 7}, s.data);
        } finally {
            manager.running = false;
            // running is cleared and the server socket is also closed, because an accept call that
            // is already blocked would not see the cleared flag.
            manager.serverSocket.close();
            StreamServer server = (StreamServer) manager.clients.get(1);
            if (server != null) server.running = false;
        }
    }

    @Test
    public void aLostConnectionIsClosedAndDialledAgain() throws Exception {
        try (ServerSocket server = new ServerSocket(9922)) {
            server.setSoTimeout(5000);
            startClient();
            // The first connection is left unanswered until the client closes it, so read returns
            // -1. Closing the second connection must then make the client dial a third time.
            try (Socket timedOut = server.accept(); Socket second = server.accept()) {
                timedOut.setSoTimeout(5000);
                assertEquals(-1, timedOut.getInputStream().read());
                second.close();
                try (Socket third = server.accept()) {
                    assertTrue(third.isConnected());
                }
            }
        }
    }

    @Test
    public void unframedDataIsLoggedAndSkipped() throws Exception {
        try (ServerSocket server = new ServerSocket(9922)) {
            startClient();
            try (Socket s = server.accept()) {
                OutputStream out = s.getOutputStream();
                // 42 is not the 1111 start marker, so it is logged as a header error and skipped.
                // The first packet is followed by 4444 instead of the 3333 end marker, so it is
                // logged and thrown away. Only the correctly framed second packet is stored.
                out.write(EventFactory.toBytes(42));
                out.write(EventFactory.toBytes(1111));
                out.write(video(5, new byte[] {5}).serialize());
                out.write(EventFactory.toBytes(4444));
                out.write(EventFactory.toBytes(1111));
                out.write(video(7, new byte[] {7}).serialize());
                out.write(EventFactory.toBytes(3333));
                out.flush();
                waitFor(() -> client.videoData.containsKey(7L));
                assertFalse(client.videoData.containsKey(5L));
                assertTrue(ShadowLog.getLogsForTag("TEST").stream().anyMatch(l -> l.msg.equals("StreamClient header error:42")));
                assertTrue(ShadowLog.getLogsForTag("TEST").stream().anyMatch(l -> l.msg.equals("StreamClient end:4444")));
            }
        }
    }
}
