/*
 * Starts ProbeStandIn on loopback and opens its three ports, then sends a run header on the
 * control socket. Each chunk read from the image socket, whatever its size, goes to a 128-line
 * FrameParser. After each chunk, feed is called with an empty array until it returns 0, so packets
 * the parser still holds are worked through too. The loop stops after five whole frames.
 */
package ultrasound.imaging;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import probe.ProbeStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProbeLinkTest {
    @Test
    public void frameParserReassemblesTheProbeStreamAsTcpChunksIt() throws Exception {
        ProbeStandIn probe = new ProbeStandIn(20);
        String host = System.getProperty("probeHost", "127.0.0.1");
        try (Socket control = new Socket(host, 5001); Socket image = new Socket(host, 5002); Socket status = new Socket(host, 5003)) {
            image.setSoTimeout(10000);
            // The third byte 0x81 sets bit 7 (run) and depth bits 1. The last byte, 64, is the
            // gain code.
            control.getOutputStream().write(new byte[]{0x5A, (byte) 0xA5, (byte) 0x81, 64}); // run, depth 1
            FrameParser parser = new FrameParser(128, 0);
            InputStream in = image.getInputStream();
            byte[] buffer = new byte[29200];
            int frames = 0, first = -1;
            while (frames < 5) {
                int n = in.read(buffer);
                for (int r = parser.feed(Arrays.copyOf(buffer, n)); r != 0; r = parser.feed(new byte[0])) {
                    // Frame numbers travel as single bytes, so the first index is kept modulo 256,
                    // as is the final comparison.
                    if (r == 1 && first < 0) first = parser.getFrameIndex() & 0xFF;
                    if (r == 2) {
                        assertEquals(128 * 512, parser.getFrame().length);
                        frames++;
                    }
                }
            }
            // No frame was lost in the reassembly: the sixth frame has started.
            assertEquals((first + 5) & 0xFF, parser.getFrameIndex() & 0xFF);
        } finally {
            probe.close();
        }
    }
}
