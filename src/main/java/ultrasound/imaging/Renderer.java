package ultrasound.imaging;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * The enhancement script used by Enhancer (lost with the .rs sources), in plain Java. Only the
 * stages whose maths the Java shows do work: the I32/U8 conversions and the blur-based detail merge.
 * Every other stage passes its input on unchanged, since nothing in the tree shows its maths.
 */
public class Renderer {
    private float detail;
    private Allocation output, fullG, detailA;
    Allocation curveA, curveB;

    /**
     * rs is not kept; every stage here runs in Java.
     */
    public Renderer(RenderScript rs) {
    }

    public void setDetail(float v) { detail = v; }
    public void bindOutput(Allocation a) { output = a; }
    public void bindCurveA(Allocation a) { curveA = a; }
    public void bindCurveB(Allocation a) { curveB = a; }
    public void bindFullG(Allocation a) { fullG = a; }
    public void bindDetailA(Allocation a) { detailA = a; }

    // Parameters and buffers of the stages that pass their input on: nothing reads them.
    public void setWidth(int v) { }
    public void setHeight(int v) { }
    public void setLutSize(int v) { }
    public void setLutAllocation(Allocation a) { }
    public void setPassCount(int v) { }
    public void setContrast(int v) { }
    public void setEnhanceModeRaw(int v) { }
    public void setGainA(double v) { }
    public void setGainB(double v) { }
    public void setFinalBuffer(Allocation a) { }
    public void bindGain(Allocation a) { }
    public void bindFullD(Allocation a) { }
    public void bindHalfG(Allocation a) { }
    public void bindHalfH(Allocation a) { }
    public void bindHalfI(Allocation a) { }
    public void bindHalfK(Allocation a) { }
    public void bindDetailB(Allocation a) { }
    public void bindDetailC(Allocation a) { }
    public void bindDetailD(Allocation a) { }
    public void bindTempA(Allocation a) { }
    public void bindTempB(Allocation a) { }
    public void bindTempC(Allocation a) { }
    public void bindTempD(Allocation a) { }
    public void bindTempE(Allocation a) { }
    public void bindTempF(Allocation a) { }
    public void bindTempG(Allocation a) { }
    public void bindTempH(Allocation a) { }
    public void bindTempI(Allocation a) { }
    public void bindTempJ(Allocation a) { }
    public void bindTempK(Allocation a) { }

    /** I32 to U8, clamped to 0..255. */
    public void copyIntsToBytes(Allocation src, Allocation dst) {
        // src must hold I32 elements and dst U8 elements of the same count.
        int[] a = new int[src.getType().getCount()];
        src.copyTo(a);
        byte[] b = new byte[a.length];
        // Out-of-range values are clamped: -5 becomes 0 and 300 becomes 255.
        for (int i = 0; i < a.length; i++) b[i] = (byte) Math.max(0, Math.min(255, a[i]));
        dst.copyFrom(b);
    }

    /** U8 to I32. */
    public void copyBytesToInts(Allocation src, Allocation dst) {
        byte[] b = new byte[src.getType().getCount()];
        src.copyTo(b);
        int[] a = new int[b.length];
        // & 0xff reads each byte as 0..255, so 0xFF becomes 255, not -1.
        for (int i = 0; i < b.length; i++) a[i] = b[i] & 0xff;
        dst.copyFrom(a);
    }

    /** The detail merge into dst: blur + detail * (x - blur), blur being the bound output. */
    public void mixGain(Allocation x, Allocation dst) {
        // x, the bound output and dst must hold I32 elements of equal count; bindOutput must be
        // called first.
        int[] in = new int[x.getType().getCount()], blur = new int[in.length];
        x.copyTo(in);
        output.copyTo(blur);
        // detail starts at 0, which gives the blur alone, and 1 gives x; with blur 100, x 140 and
        // detail 0.5 the result is 120.
        for (int i = 0; i < in.length; i++) in[i] = Math.round(blur[i] + detail * (in[i] - blur[i]));
        dst.copyFrom(in);
    }

    /** The unblurred input (detail A) goes on to the bound full-size G buffer. */
    public void runBlurLevels() { pass(detailA, fullG); }

    // Stages whose maths nothing in the tree shows: each passes its input on.
    public void beginFrame() { }
    public void runSharpen() { }
    public void runRows() { }
    public void finish() { }
    public void runContrast() { }
    public void applyGains() { }
    public void blurRows(Allocation in, Allocation out) { pass(in, out); }
    public void blurCols(Allocation in, Allocation out) { pass(in, out); }
    public void sharpen(Allocation in, Allocation out) { pass(in, out); }
    public void normalize(Allocation in, Allocation out) { pass(in, out); }
    public void clamp(Allocation in, Allocation out) { pass(in, out); }
    public void sharpenFull(Allocation in, Allocation out) { pass(in, out); }
    public void mixContrast(Allocation in, Allocation out) { pass(in, out); }
    public void mixHalf(Allocation in, Allocation out) { pass(in, out); }
    public void mergeGain(Allocation in, Allocation out) { pass(in, out); }

    private void pass(Allocation in, Allocation out) {
        // The same allocation for in and out is left as it is.
        if (in == out) return;
        // in must hold I32 elements; out takes the same number of ints.
        int[] a = new int[in.getType().getCount()];
        in.copyTo(a);
        out.copyFrom(a);
    }
}
