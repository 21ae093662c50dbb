/*
 * Drives ConnectionManager and SocketClient against local server sockets. Link state reaches the
 * frame through setEnabled and received image bytes through process; LinkFrame puts both into
 * blocking queues so each test can wait up to five seconds for events from the I/O threads. The
 * tests cover reconnection after the image socket drops, a second connect ending the first I/O
 * thread, and that queued data does not share the reader's buffer.
 */
package ultrasound.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    /**
     * The overrides turn calls made on connection threads into entries in thread-safe queues that
     * the test thread polls.
     */
    static class LinkFrame extends ImageFrame {
        LinkedBlockingQueue<Boolean> links = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<byte[]> images = new LinkedBlockingQueue<>();

        @Override
        public void setEnabled(boolean enable) {
            links.add(enable);
        }

        @Override
        public void process(byte[] data) {
            images.add(data);
        }
    }

    /** The ports are the probe's own; another test may hold them for a moment. */
    static ServerSocket listen(int port) throws Exception {
        // Tries up to 101 binds 200 ms apart, about 20 seconds in all, then rethrows the last
        // BindException; any other exception passes out at once.
        for (int i = 0; ; i++) {
            try {
                ServerSocket server = new ServerSocket();
                // Address reuse lets the bind succeed while a socket closed earlier on the same
                // port is still lingering.
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
                // A 10 second accept timeout makes a missing connection fail with
                // SocketTimeoutException instead of hanging the test.
                server.setSoTimeout(10000);
                return server;
            } catch (java.net.BindException e) {
                if (i == 100) throw e;
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void reconnectsAfterADroppedSocket() throws Exception {
        // Points the probe address at loopback, where the two listeners wait; commit writes it
        // before polling starts.
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).prefs.edit()
                .putString("probeAddress", "127.0.0.1").commit();
        LinkFrame frame = new LinkFrame();
        ConnectionManager manager = new ConnectionManager(frame);
        // The try closes both listeners at the end, whatever the outcome.
        try (ServerSocket image = listen(5002); ServerSocket control = listen(5003)) {
            manager.startPolling();
            Socket imageLink = image.accept();
            Socket controlLink = control.accept();
            assertEquals(true, frame.links.poll(5, TimeUnit.SECONDS));
            imageLink.getOutputStream().write(new byte[]{1, 2, 3});
            // The three bytes written on the image link must reach process unchanged.
            assertArrayEquals(new byte[]{1, 2, 3}, frame.images.poll(5, TimeUnit.SECONDS));

            imageLink.close();
            // Both sockets may report the connection once each; the drop comes after.
            Boolean link;
            // Skips any further true values; a timeout yields null, which ends the loop and fails
            // the next assertion.
            do link = frame.links.poll(5, TimeUnit.SECONDS); while (Boolean.TRUE.equals(link));
            assertEquals(false, link);
            // The manager dials the image port again by itself after the drop.
            Socket again = image.accept();
            assertEquals(true, frame.links.poll(5, TimeUnit.SECONDS));
            again.close();
            controlLink.close();
        } finally {
            manager.stopPolling();
        }
    }

    @Test
    public void connectingAgainStopsTheEarlierIoThread() throws Exception {
        SocketClient client = new SocketClient(new ConnectionManager(new LinkFrame()));
        // Port 0 takes any free port, with a backlog of five pending connections.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            client.connect("127.0.0.1", server.getLocalPort(), 990);
            Socket first = server.accept();
            while (!client.isConnected()) Thread.sleep(10);
            // Keeps the first I/O thread so the test can check that the second connect ends it.
            Thread old = client.thread;
            client.connect("127.0.0.1", server.getLocalPort(), 990);
            Socket second = server.accept();
            // Waits at most five seconds for the earlier thread to end.
            old.join(5000);
            assertFalse(old.isAlive());
            // A short pause lets any late work of the old thread run before checking that the
            // client is still connected over the second link.
            Thread.sleep(200);
            assertTrue(client.isConnected());
            first.close();
            second.close();
        } finally {
            client.disconnect();
        }
    }

    @Test
    public void queuedDataIsACopyOfTheReadBuffer() throws Exception {
        LinkFrame frame = new LinkFrame();
        ConnectionManager manager = new ConnectionManager(frame);
        // isConnected is forced true so the manager treats both faked sockets as up without any
        // network.
        SocketClient image = new SocketClient(manager) {
            @Override
            public boolean isConnected() {
                return true;
            }
        };
        image.id = 2;
        SocketClient control = new SocketClient(manager) {
            @Override
            public boolean isConnected() {
                return true;
            }
        };
        control.id = 3;
        // The two faked clients are installed as the manager's sockets before the state update, so
        // no real link is needed.
        manager.primarySocket = image;
        manager.secondarySocket = control;
        manager.updateState(image);
        // A read that fills the socket's buffer: the next read reuses that buffer.
        byte[] readBuffer = {1, 2, 3, 4};
        manager.onData(image, readBuffer, 4);
        // Changing the buffer after the first onData: had the manager queued the array itself, the
        // first poll would see 9 instead of 1.
        readBuffer[0] = 9;
        manager.onData(image, readBuffer, 4);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, frame.images.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(new byte[]{9, 2, 3, 4}, frame.images.poll(5, TimeUnit.SECONDS));
        manager.handleDisconnect(image);
    }
}
