package ultrasound.imaging;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ScanConverterTest {
    @Test
    public void shadowBandFarAboveTheTopStaysInItsLine() {
        ScanConverter converter = new ScanConverter(4, 64, 10f, 0.1f, 1f);
        // Angle -60 and focus 40 put the first band's centre 34 samples above the top.
        converter.updateShadow(40f, -60);
        // With 64 samples a line, index 64 starts the next line, which gets the same band falling
        // from 16.
        assertEquals(16, converter.shadow[0]);
        assertEquals(15, converter.shadow[1]);
        assertEquals(0, converter.shadow[16]);
        assertEquals(0, converter.shadow[63]);
        assertEquals(16, converter.shadow[64]);
    }

    @Test
    public void convexColumnBeforeTheFirstLineKeepsTheCurrentFrame() {
        // Steered by -0.3 rad, column 0 falls between line -1 and line 0 on every row below the top.
        ConvexScanConverter converter = new ConvexScanConverter(8, 16, 20, 0.8, -0.3, 1.0);
        byte[] current = new byte[8 * 16], near = new byte[8 * 16];
        Arrays.fill(current, (byte) 100);
        // Only near's first 16 bytes stay 0, so any share of near in column 0 would move it off
        // 100.
        Arrays.fill(near, 16, near.length, (byte) 200);
        byte[] out = converter.interpolate(near, current, current);
        for (int row = 1; row < 16; row++) assertEquals(100, out[row] & 0xff);
    }
}
