/*
 * Tests how exam configurations parse spec strings and load their tables, keep gain and zoom per
 * probe code in PrefsStore, and derive depth and speed, and checks the shape of the grey curves
 * and the scan state that devices share. setUp clears the PrefsStore singleton so values stored by
 * another test cannot leak in.
 */
package ultrasound.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamConfigTest {
    private PrefsStore store;

    @Before
    public void setUp() {
        PrefsStore.instance = null;
        store = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void parsesSpec() {
        // The variant comes from the letter after the type: A gives 1, N gives 36 and V gives 165,
        // so it is not the letter's position in the alphabet.
        EciPreset eci = new EciPreset("ECI6 CA0001");
        assertEquals("ECI6", eci.getCode());
        assertEquals('C', eci.typeChar);
        assertEquals(1, eci.variant);
        assertEquals("ECI0001", eci.description);
        assertEquals(6, eci.entries.size());
        assertEquals(36, new ExamConfig("ECI6 CN0001").variant);
        assertEquals(165, new ExamConfig("ECI6 CV0001").variant);
    }

    @Test
    public void linearProbeExamTablesLoad() {
        // Three linear-probe classes load the same seven-entry table, whose last entry is msk.
        for (ExamConfig c : new ExamConfig[]{new WlpPreset("WLP1 CA0001"), new ProbeWlp("WLP1 CA0001"),
                new ProbeWhp("WHP1 CA0001")}) {
            assertEquals(7, c.entries.size());
            assertEquals("msk", c.entries.get(6).name);
        }
    }

    @Test
    public void gainAndZoomAreClampedAndKeptPerCode() {
        // Stored values are clamped as the config reads them: gain 200 becomes 105 and 10 becomes
        // 30, zoom -3 becomes 0 and 9 becomes 3, so gain lies in 30 to 105 and zoom in 0 to 3.
        store.putInt("ECI6_GAIN", 200);
        store.putInt("ECI6_ZOOM", -3);
        ExamConfig eci = new EciPreset("ECI6 CA0001");
        assertEquals(105, eci.getGainLevel());
        assertEquals(0, eci.getZoomLevel());
        store.putInt("ECI6_GAIN", 10);
        store.putInt("ECI6_ZOOM", 9);
        eci = new EciPreset("ECI6 CA0001");
        assertEquals(30, eci.getGainLevel());
        assertEquals(3, eci.getZoomLevel());

        // The setters write back under the probe code, so ECI6 with another serial reads 60 and 1,
        // while ECI7 finds nothing stored and gets 80 and 2.
        eci.setGainLevel(60);
        eci.setZoomLevel(1);
        assertEquals(60, store.getInt("ECI6_GAIN", 0));
        ExamConfig again = new EciPreset("ECI6 CA0002");
        assertEquals(60, again.getGainLevel());
        assertEquals(1, again.getZoomLevel());
        ExamConfig other = new EciPreset("ECI7 CA0001");
        assertEquals(80, other.getGainLevel());
        assertEquals(2, other.getZoomLevel());
    }

    @Test
    public void depthAndSpeedFollowDivisors() {
        ExamConfig.ProfileSettings s = new EciPreset("ECI6 CA0001").settings;
        // Speed for divisor index 0 is 5e7 / 11, about 4545454.5.
        assertEquals(5.0e7f / 11, s.getSpeedFor(0), 1f);
        assertEquals(0.1716f, s.getDepthMm(0), 1e-4f);
        // Depth grows with the index, from 0.1716 mm at 0 to 0.39 mm at 3.
        assertEquals(0.39f, s.getDepthMm(3), 1e-4f);
        assertEquals(0.351f, new WmpExamConfigD("ECIQ CA0001").getDepthScale(2), 1e-3f);
    }

    @Test
    public void greyCurvesRunFromBlackToWhiteAndNeverFall() {
        GainCalculator calc = GainCalculator.getInstance();
        int[][] curves = {calc.calculate(1.0f), calc.calculate(1.1f), calc.calculate(1.3f), calc.calculate(5f),
                calc.calculate(-0.026, 1.0, 28.0 / 102.0, 1.05)};
        // Every curve, from four gains and the four-argument form, must have 256 entries, run from
        // 0 to 65535, and never fall.
        for (int[] lut : curves) {
            assertEquals(256, lut.length);
            assertEquals(0, lut[0]);
            assertEquals(65535, lut[255]);
            for (int i = 1; i < 256; i++) {
                assertTrue(lut[i] >= lut[i - 1]);
            }
        }
        // At input 64 a gain of 5 gives a lower value than a gain of 1.
        assertTrue(curves[3][64] < curves[0][64]);
    }

    @Test
    public void scanBaseKeepsStateThatDeviceReplays() {
        WupPreset wup = new WupPreset("WUP1 CA0001");
        assertTrue(wup.supportsColor() && wup.isMirrored());
        assertFalse(new EciPreset("ECI6 CA0001").supportsColor());

        // Settings made through one device are kept by the preset, so a second device from the
        // same preset reports them once enabled.
        Device first = (Device) wup.createFrameSource();
        first.setPowered(true);
        first.setLevel(80);
        first.setGain3(2);
        first.setFilterMode(3);
        first.setChannelValue(50, 4);
        assertTrue(wup.isPowered());
        assertEquals(80, wup.getDynamicRange());
        assertArrayEquals(new float[]{80}, wup.computeSamples(true, 2), 0f);
        assertArrayEquals(new float[]{40, 70}, wup.computeSamples(false, 2), 0f);
        assertEquals(80f, wup.getFocus(0), 0f);
        assertEquals(0f, wup.getFocus(1), 0f);

        Device second = (Device) wup.createFrameSource();
        second.setEnabled(true);
        assertTrue(second.isEnabled());
        assertEquals(80, second.getMode());
        assertEquals(2, second.getGain());
        assertEquals(3, second.getFilterModeValue());
        assertEquals(50, second.getChannelValue(4));
    }
}
