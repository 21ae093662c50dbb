package android.support.v8.renderscript;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptIntrinsicBlurTest {
    @Test
    public void blursOnePointLikeAHandComputedGaussian() {
        RenderScript rs = RenderScript.create(null);
        Type t = Type.createXY(rs, Element.U8(rs), 5, 5);
        Allocation in = Allocation.createTyped(rs, t), out = Allocation.createTyped(rs, t);
        byte[] px = new byte[25];
        px[12] = (byte) 255;
        in.copyFrom(px);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8(rs));
        blur.setRadius(1.0f);
        blur.setInput(in);
        blur.forEach(out);
        out.copyTo(px);
        // radius 1: sigma 1, weights 1 and e^-0.5 = 0.6065 (sum 2.2131), so the centre keeps
        // 255 / 2.2131^2 = 52.07, a side 31.58 and a corner 19.15.
        assertEquals(52, px[12] & 0xff);
        assertEquals(32, px[7] & 0xff);
        assertEquals(19, px[6] & 0xff);
        assertEquals(0, px[0] & 0xff);
    }
}
