package ultrasound.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameParserTest {
    /**
     * Builds one packet of 525 bytes. It holds a 10-byte header (two repeated 4-byte markers, then
     * the frame and line numbers as single bytes), 512 sample bytes of value at offsets 10 to 521,
     * and three zero bytes from copyOf's padding.
     */
    static byte[] line(int frame, int line, int value) {
        byte[] p = {90, -91, -1, 0, 90, -91, -1, 0, (byte) frame, (byte) line};
        byte[] packet = java.util.Arrays.copyOf(p, 525);
        java.util.Arrays.fill(packet, 10, 522, (byte) value);
        return packet;
    }

    @Test
    public void reassemblesFramesDropsLostLinesAndResyncsOnLineZero() {
        FrameParser parser = new FrameParser(3, 0);
        assertEquals(1, parser.feed(line(7, 0, 10)));
        assertEquals(0, parser.feed(line(7, 1, 11)));
        assertEquals(0, parser.feed(line(7, 2, 12)));
        // The frame is handed on only when line 0 of the next one arrives.
        assertEquals(2, parser.feed(line(8, 0, 20)));
        byte[] frame = parser.getFrame();
        assertEquals(3 * 512, frame.length);
        assertEquals(10, frame[0]);
        assertEquals(11, frame[512]);
        assertEquals(12, frame[1535]);
        assertEquals(7, parser.getFrameIndex());

        // The packet that closed frame 7 stays buffered and starts frame 8.
        assertEquals(1, parser.feed(new byte[0]));
        assertEquals(8, parser.getFrameIndex());
        // Line 1 is lost: line 2 is dropped, and line 0 of frame 9 starts over.
        assertEquals(0, parser.feed(line(8, 2, 22)));
        assertEquals(1, parser.feed(line(9, 0, 30)));
        assertEquals(9, parser.getFrameIndex());
        assertEquals(0, parser.feed(line(9, 1, 31)));
        assertEquals(0, parser.feed(line(9, 2, 32)));
        assertEquals(2, parser.feed(line(10, 0, 40)));
        byte[] expected = new byte[3 * 512];
        java.util.Arrays.fill(expected, 0, 512, (byte) 30);
        java.util.Arrays.fill(expected, 512, 1024, (byte) 31);
        java.util.Arrays.fill(expected, 1024, 1536, (byte) 32);
        assertArrayEquals(expected, parser.getFrame());
    }
}
