package ultrasound.imaging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScanConverterTest {
    @Test
    public void shadowBandFarAboveTheTopStaysInItsLine() {
        ScanConverter converter = new ScanConverter(4, 64, 10f, 0.1f, 1f);
        // Angle -60 and gain 40 put the first band's centre 34 samples above the top.
        converter.updateShadow(40f, -60);
        assertEquals(16, converter.shadow[0]);
        assertEquals(15, converter.shadow[1]);
        assertEquals(0, converter.shadow[16]);
        assertEquals(0, converter.shadow[63]);
        assertEquals(16, converter.shadow[64]);
    }
}
