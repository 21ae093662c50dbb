/*
 * Blurs in Java on the calling thread. create ignores the element, where the library accepts only
 * U8 or U8_4.
 */
package android.support.v8.renderscript;

/**
 * Stand-in (see RenderScript): a separable Gaussian blur of a U8 allocation, as the library's: sigma
 * = 0.4 * radius + 0.6 over ceil(radius) cells each side, edges clamped, rounded to the nearest.
 */
public class ScriptIntrinsicBlur {
    private float radius = 5.0f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Any radius is kept, while the library throws outside 0 to 25.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int w = input.getType().getX(), h = input.getType().getY(), r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6, sum = 0;
        double[] k = new double[2 * r + 1];
        for (int i = -r; i <= r; i++) sum += k[i + r] = Math.exp(-i * i / (2 * sigma * sigma));
        byte[] in = new byte[w * h], out = new byte[w * h];
        double[] rows = new double[w * h];
        input.copyTo(in);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                double v = 0;
                for (int i = -r; i <= r; i++) v += k[i + r] * (in[y * w + Math.min(w - 1, Math.max(0, x + i))] & 0xff);
                rows[y * w + x] = v / sum;
            }
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                double v = 0;
                for (int i = -r; i <= r; i++) v += k[i + r] * rows[Math.min(h - 1, Math.max(0, y + i)) * w + x];
                out[y * w + x] = (byte) Math.round(v / sum);
            }
        output.copyFrom(out);
    }
}
