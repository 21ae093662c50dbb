/*
 * Tests edge cases of the frame filters: the extreme filter on an all-negative window, filterFrame
 * without interpolation at the last byte of the frame, and median filters over signed and unsigned
 * samples, where the byte's sign decides the order.
 */
package ultrasound.imaging;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameFilterTest {
    @Test
    public void saturatedNegativeWindowKeepsItsSign() {
        byte[] pixels = new byte[9];
        // The centre pixel at index 4 of the 3 x 3 image sees only -127, and must keep its sign
        // instead of turning positive.
        Arrays.fill(pixels, (byte) -127);
        assertEquals(-127, new FrameFilter().extremeFilter(pixels, 3, 3, 0, 2)[4]);
    }

    @Test
    public void withoutInterpolationFullResolutionColumnsStayInTheFrame() {
        FrameFilter filter = new FrameFilter();
        filter.setInterpolate(false);
        byte[] frame = new byte[4 * 256];
        Arrays.fill(frame, (byte) 20);
        // Without interpolation the output keeps the input's 4 x 256 = 1024 bytes, and the last
        // byte keeps the fill value 20.
        byte[] out = filter.filterFrame(frame, 0, 3, 0, 511);
        assertEquals(4 * 256, out.length);
        assertEquals(20, out[4 * 256 - 1]);
    }

    @Test
    public void signedMedianComesFromTheMajority() {
        PacketBuilder builder = new PacketBuilder();
        builder.owner = new ExamConfig();
        // Five samples per row puts rows 5 bytes apart, so index 7 is row 1, column 2.
        builder.owner.settings.samples = 5;
        // Around row 1, column 2: four samples of -50 and five of 50.
        byte[] data = new byte[16 * 5];
        for (int c = 0; c < 5; c += 2) {
            data[c] = -50;
            data[5 + c] = 50;
            data[10 + c] = 50;
        }
        data[10] = -50;
        assertEquals(50, builder.medianFilter(data, 3, 0, 4)[7]);
    }

    @Test
    public void unsignedMedianSortsHighBytesAboveLowOnes() {
        MedianSmoothingFilter filter = new MedianSmoothingFilter();
        filter.owner = new ExamConfig();
        // With 512 samples per row, index 2 * 512 + 2 is row 2, column 2.
        filter.owner.settings.samples = 512;
        // Around row 2, column 2: 200, 200, 10, 10 and 20, whose median is 20.
        byte[] image = new byte[32 * 512];
        // Read as unsigned, 200 sorts above 10 and 20; read as a signed byte it would be -56 and
        // sort lowest.
        image[2 * 512 + 2] = (byte) 200;
        image[512 + 2] = (byte) 200;
        image[3 * 512 + 2] = 10;
        image[3 * 512] = 10;
        image[3 * 512 + 4] = 20;
        byte[] out = null;
        // Persistence keeps a pixel once it was strong in three frames.
        for (int i = 0; i < 3; i++) out = filter.medianFilterUnsigned(image.clone(), 0, 0, 4);
        // Masking with 0xff reads the byte as 0 to 255.
        assertEquals(20, out[2 * 512 + 2] & 0xff);
    }
}
