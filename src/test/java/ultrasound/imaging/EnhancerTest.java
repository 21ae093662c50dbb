/*
 * Tests the Enhancer singleton over a RenderScript Renderer: preset 4 sharpens a vertical step
 * edge while flat parts stay, a smaller input rebuilds the renderer's curve tables at the new
 * size, and input too short for its stated size gives null.
 */
package ultrasound.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v8.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnhancerTest {
    @Test
    public void sharpensAnEdgeAndKeepsItsCurvesAfterASizeChange() {
        RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());
        Renderer renderer = new Renderer(rs);
        Enhancer enhancer = Enhancer.getInstance();
        enhancer.init(rs, renderer);
        enhancer.setPresetIndex(4);
        byte[] in = new byte[32 * 32];
        // Each row holds 16 pixels of 50 then 16 of 150, so the step lies between columns 15 and
        // 16.
        for (int i = 0; i < in.length; i++) in[i] = (byte) (i % 32 < 16 ? 50 : 150);
        byte[] out = enhancer.enhance(in, 32, 32);
        // preset 4 merges detail 1.3 times over the blur: the edge overshoots, flat parts stay.
        assertEquals(50, out[0] & 0xff);
        assertTrue((out[15] & 0xff) < 50);
        assertTrue((out[16] & 0xff) > 150);
        assertEquals(150, out[31] & 0xff);

        // Enhancing a 16 x 24 frame after the 32 x 32 one makes the renderer's curve allocations
        // hold 16 x 24 = 384 entries, read back below.
        enhancer.enhance(new byte[16 * 24], 16, 24);
        int[] curveA = new int[16 * 24], curveB = new int[16 * 24];
        renderer.curveA.copyTo(curveA);
        renderer.curveB.copyTo(curveB);
        assertEquals(15, curveA[135]);
        assertEquals(256, curveB[135]);
    }

    @Test
    public void aFailedEnhancementGivesNoImage() {
        RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());
        Enhancer enhancer = Enhancer.getInstance();
        enhancer.init(rs, new Renderer(rs));
        enhancer.setPresetIndex(4);
        // 10 bytes cannot fill a 32 x 32 frame, so the pipeline throws.
        assertNull(enhancer.enhance(new byte[10], 32, 32));
    }
}
