package ultrasound.imaging;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * The scan-conversion script (lost with the .rs sources), in plain Java. runKernel fills a
 * LookupTable with the exact inverse of ScriptRenderer.mapPoint for every output pixel; copyOutput
 * draws a frame of lines x samples bytes (samples fastest) through it and the grey lut.
 */
public class ScriptKernel {
    private Allocation input;
    private Allocation lookup;
    private int width;
    private int height;
    private int outputWidth;
    private int outputHeight;
    private int offset;
    private float radius;
    private float sweepAngle;
    private float mmPerPixel;
    private float mmPerSample;
    private float originX;
    private float originY;

    /**
     * The RenderScript context is not kept; all the work runs on the Java side.
     */
    public ScriptKernel(RenderScript rs) {
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setLookup(Allocation lookup) {
        this.lookup = lookup;
    }

    /** Input lines. */
    public void setWidth(int width) {
        this.width = width;
    }

    /** Input samples per line. */
    public void setHeight(int height) {
        this.height = height;
    }

    /** Output width in pixels. */
    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    /** Output height in pixels. */
    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void configure(int width, int height, float radius, float sweepAngle, float mmPerPixel,
                          float mmPerSample, float originX, float originY) {
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.sweepAngle = sweepAngle;
        this.mmPerPixel = mmPerPixel;
        this.mmPerSample = mmPerSample;
        this.originX = originX;
        this.originY = originY;
    }

    /** Writes the table cell of every output pixel into out; a negative radius is the inverted fan. */
    public void runKernel(Allocation in, Allocation out) {
        // Each output pixel gets CELL ints: source line, source sample, then each fraction in
        // 1/256 units.
        int[] cells = new int[outputWidth * outputHeight * LookupTable.CELL];
        // Width must be at least 2; width 1 divides by zero and step becomes infinite or NaN.
        // Example: sweep 1.0 rad over 129 lines gives step 1/128 rad.
        double step = sweepAngle / (double) (width - 1);
        for (int y = 0; y < outputHeight; y++) {
            for (int x = 0; x < outputWidth; x++) {
                double dx = x - originX;
                // A negative radius flips dy, so the fan opens the other way about the origin.
                double dy = radius < 0 ? originY - y : y - originY;
                double dist = Math.sqrt(dx * dx + dy * dy);
                // Angle 0, straight along the fan axis, maps to the middle line: 64 of 129.
                double line = Math.atan2(dx, dy) / step + (width - 1) / 2.0;
                // Depth is the pixel's distance in mm less the radius. For the inverted fan it is
                // |radius| less the distance, so depth grows toward the origin.
                double sample = ((radius < 0 ? -dist : dist) * mmPerPixel - radius) / mmPerSample;
                int c = (y * outputWidth + x) * LookupTable.CELL;
                if (line < 0 || line > width - 1 || sample < 0 || sample > height - 1) {
                    // Only the line slot marks outside; the other three slots stay 0.
                    cells[c] = -1;
                    continue;
                }
                cells[c] = (int) line;
                cells[c + 1] = (int) sample;
                cells[c + 2] = (int) ((line - (int) line) * 256.0);
                cells[c + 3] = (int) ((sample - (int) sample) * 256.0);
            }
        }
        out.copyFrom(cells);
    }

    /** Moves the source line of every cell by the offset; a line moved off the scan is outside. */
    public void runOffsetKernel(Allocation in, Allocation out) {
        int[] cells = new int[in.getType().getCount()];
        in.copyTo(cells);
        for (int c = 0; c < cells.length; c += LookupTable.CELL) {
            if (cells[c] >= 0) {
                cells[c] += offset;
                // A line shifted past either end is marked outside, not clamped.
                if (cells[c] < 0 || cells[c] > width - 1) cells[c] = -1;
            }
        }
        out.copyFrom(cells);
    }

    /** Bilinear sample of the input at each cell, grey-mapped: g = lut[v] >> 8; black outside. */
    public void copyOutput(Allocation table, Allocation out) {
        int[] cells = new int[outputWidth * outputHeight * LookupTable.CELL];
        table.copyTo(cells);
        byte[] v = new byte[input.getType().getCount()];
        input.copyTo(v);
        int[] lut = new int[256];
        lookup.copyTo(lut);
        int[] pixels = new int[outputWidth * outputHeight];
        for (int p = 0; p < pixels.length; p++) {
            int c = p * LookupTable.CELL;
            int line = cells[c], s = cells[c + 1], fl = cells[c + 2], fs = cells[c + 3];
            if (line < 0) {
                pixels[p] = 0xFF000000;
                continue;
            }
            // Neighbours clamp at the last line and sample, so the edge reads repeat a value and
            // never index past the frame.
            int line1 = Math.min(line + 1, width - 1) * height, s1 = Math.min(s + 1, height - 1);
            // Input is line-major with samples fastest, so a line starts at line * height.
            line *= height;
            int a = (v[line + s] & 0xff) * (256 - fs) + (v[line + s1] & 0xff) * fs;
            int b = (v[line1 + s] & 0xff) * (256 - fs) + (v[line1 + s1] & 0xff) * fs;
            // a and b each reach 255*256; blending gives up to 255*65536, and >> 16 brings it back
            // to 0..255. lut entries must stay in 0..0xFFFF so g fits one byte.
            int g = lut[(a * (256 - fl) + b * fl) >> 16] >> 8;
            pixels[p] = 0xFF000000 | g * 0x010101;
        }
        out.copyFrom(pixels);
    }
}
