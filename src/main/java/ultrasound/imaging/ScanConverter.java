/*
 * Works on frames of width lines by depth samples, stored line by line, and keeps one reused
 * buffer per stage. buildLookup, run once by the constructor, maps each sample to fractional
 * positions in the previous and next frames, which interpolate blends with the current frame.
 * updateShadow fills a per-sample factor map in sixteenths for a band placed by focus and angle.
 * rotate resamples a frame along slanted paths into rotated, and applyShadow scales rotated by the
 * map, so rotate must run first for its output to be used.
 */
package ultrasound.imaging;

public class ScanConverter {

    /**
     * One entry per sample, indexed line*depth+sample in frame order.
     */
    protected LookupEntry[] lookup;
    /**
     * focus and angle from the last updateShadow call, used to skip unchanged rebuilds; both start
     * at 0.
     */
    protected float focus;
    protected int angle;
    /**
     * Each buffer holds width*depth bytes, is allocated once, and is overwritten and returned by
     * its method, so callers must copy a result before the next call.
     */
    protected byte[] shadow, output, rotated, blended;
    protected float spacing;
    protected float radius;
    protected float fanAngle;
    protected int depth;
    protected int width;

    public ScanConverter(int width, int depth, float radius, float fanAngle, float spacing) {
        this.width = width;
        this.depth = depth;
        this.radius = radius;
        this.fanAngle = fanAngle;
        this.spacing = spacing;
        output = new byte[width * depth];
        lookup = new LookupEntry[width * depth];
        buildLookup();
        rotated = new byte[width * depth];
        shadow = new byte[width * depth];
        blended = new byte[width * depth];
    }

    protected void buildLookup() {
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < depth; y++) {
                int row0, col0, row1, mode;
                // lateral is the line offset at this depth: radial*tan(fanAngle)/radius.
                float radial = y * spacing;
                float lateral = radial * (float) Math.tan(fanAngle) / radius;
                // lateral 2.25 gives xFrac 32-8 = 24, so interpolate weights line x+2 by 24/32 and
                // x+3 by 8/32, a position of x+2.25.
                int xFrac = 32 - (int) ((lateral - (int) lateral) * 32.0f);
                // Depth index rounded to nearest, equal to y/cos(fanAngle).
                col0 = (int) (radial / (float) Math.cos(fanAngle) / spacing + 0.5f);
                float center = x;
                row0 = (int) (center + lateral);
                // Mirrors row0 about line x: with lateral 2.25 and x at least 3, row1 is x-3, and
                // wRight 8 weights it against line x-2 at 24, giving x-2.25.
                row1 = (int) (center - lateral);
                // mode counts the usable neighbour rows plus one: 3 when both rows are in range, 2
                // when one is dropped, and 1 when both are dropped or col0 lies outside the frame.
                mode = 3;
                float upWeight, downWeight;
                if (col0 >= depth || col0 < 0) {
                    mode = 1;
                    row0 = -1;
                    row1 = -1;
                    downWeight = 0;
                    upWeight = 0;
                } else {
                    // A row must stay below width-1 because interpolate also reads the following
                    // line.
                    if (row0 < 0 || row0 >= width - 1) {
                        if (row0 >= width - 1) {
                            mode = 2;
                            row0 = -1;
                            upWeight = 0;
                        } else {
                            mode = 2;
                            row0 = -1;
                            upWeight = 0;
                        }
                    } else if (row0 < 16) {
                        // Weights taper near the edges: row0 5 gives 5, and with width 128, row0
                        // 120 gives 7; elsewhere the weight is 16.
                        upWeight = row0;
                    } else if (row0 >= width - 16) {
                        upWeight = width - 1 - row0;
                    } else {
                        upWeight = 16;
                    }
                    if (row1 < 0 || row1 >= width - 1) {
                        if (row1 >= width - 1) {
                            mode += -1;
                            row1 = -1;
                            downWeight = 0;
                        } else {
                            mode += -1;
                            row1 = -1;
                            downWeight = 0;
                        }
                    } else if (row1 < 16) {
                        downWeight = row1;
                    } else if (row1 >= width - 16) {
                        downWeight = width - 1 - row1;
                    } else {
                        downWeight = 16;
                    }
                }
                lookup[i] = new LookupEntry();
                lookup[i].row = row0;
                lookup[i].col = col0;
                lookup[i].colNext = col0;
                lookup[i].wLeft = xFrac;
                lookup[i].rowNext = row1;
                lookup[i].wRight = 32 - xFrac;
                lookup[i].mode = mode;
                // The current frame's sample always weighs 16, so totalWeight in interpolate is
                // never zero.
                lookup[i].baseWeight = 16;
                lookup[i].wUp = (int) upWeight;
                lookup[i].wDown = (int) downWeight;
                i++;
            }
        }
    }

    public void updateShadow(float focus, int angle) {
        // Skips the rebuild when focus and angle have not changed since the last call.
        if (this.focus == focus && this.angle == angle) return;
        this.focus = focus;
        this.angle = angle;
        for (int i = 0; i < width * depth; i++) {
            shadow[i] = 0;
        }
        // only angles from -76 to -50 degrees produce a shadow band
        if (angle >= -76 && angle <= -50) {
            // Line-to-line shift of the band: angle -60 gives tan(30°)·radius, about 0.577·radius,
            // which is then divided by spacing to get samples.
            float leftScatterX = (float) Math.tan((angle + 90) / 180.0f * 3.1415927f) * radius;
            float scatterX = leftScatterX / spacing;
            float shadowX = (0.0f - (width / 2.0f * radius + focus) / radius) * scatterX;
            for (int x = 0; x < width; x++) {
                int xBase = x * depth;
                int center = (int) (shadowX + 0.5);
                int fullLevel = 16;
                if (center >= 0 && center < depth) {
                    shadow[xBase + center] = 16;
                }
                // Samples within 24 of the centre get the full factor 16, with the range clamped
                // to the line.
                int lo = center - 24;
                if (lo <= 0) {
                    lo = 0;
                }
                int hi = center + 24;
                if (hi >= depth) {
                    hi = depth - 1;
                }
                if (hi <= 0) {
                    hi = 0;
                }
                for (int i = lo; i <= hi; i++) {
                    shadow[xBase + i] = 16;
                }
                // Outward from lo and hi, the factor drops by one per sample, from 16 down to 1
                // fifteen samples further out.
                int lowLevel = 16;
                for (int i = lo; i >= 0 && lowLevel > 0; i--) {
                    if (i < depth) {
                        shadow[xBase + i] = (byte) lowLevel;
                    }
                    lowLevel--;
                }
                int highLevel = fullLevel;
                for (int i = hi; i < depth && highLevel > 0; i++) {
                    shadow[xBase + i] = (byte) highLevel;
                    highLevel--;
                }
                shadowX += scatterX;
            }
        }
    }

    public byte[] applyShadow(byte[] input) {
        // input must hold width*depth bytes.
        if (input == null || shadow == null || rotated == null) return null;

        for (int i = 0; i < width * depth; i++) {
            if (shadow[i] == 0) {
                blended[i] = input[i];
            } else {
                // Factor 8 and rotated 200 give 100, which replaces an input of 80 but not one of
                // 120.
                int val = (shadow[i] & 0xff) * (rotated[i] & 0xff) / 16 & 0xff;
                if (val > (input[i] & 0xff)) {
                    blended[i] = (byte) val;
                } else {
                    blended[i] = (byte) (input[i] & 0xff);
                }
            }
        }
        return blended;
    }

    public byte[] rotate(byte[] input, int angleDeg) {
        float rad = angleDeg / 180.0f * 3.1415927f;
        // dx is the sample step and dy the line step per output sample; angle 0 gives dx 1 and dy
        // 0, a plain copy.
        float dx = 1.0f / (float) Math.cos(rad);
        float dy = spacing * (float) Math.tan(rad) / radius;
        int idx = 0;
        for (int row = 0; row < width; row++) {
            float px = 0.0f;
            float py = row;
            for (int col = 0; col < depth; col++) {
                int srcX = (int) (px + 0.5f);
                int srcY = (int) (py + 0.5f);
                // Nearest-neighbour lookup; positions outside the frame give 0.
                if (srcX >= 0 && srcX < depth && srcY >= 0 && srcY < width) {
                    rotated[idx] = input[srcX + srcY * depth];
                } else {
                    rotated[idx] = 0;
                }
                idx++;
                px += dx;
                py += dy;
            }
        }
        return rotated;
    }

    /**
     * All three frames must hold width*depth bytes laid out like the lookup.
     */
    byte[] interpolate(byte[] prevFrame, byte[] currFrame, byte[] nextFrame) {
        int idx = 0;
        for (int row = 0; row < width; row++) {
            for (int col = 0; col < depth; col++) {
                LookupEntry entry = lookup[idx];
                int sample = currFrame[idx] & 0xff;
                // Weighted mean: current 100 at weight 16 plus a previous value of 200 at weight
                // 16, with no next row, gives (1600 + 3200) / 32 = 150.
                int sum = sample * entry.baseWeight;
                int totalWeight = entry.baseWeight;
                if (entry.row >= 0) {
                    int j = entry.row * depth + entry.col;
                    sample = prevFrame[j] & 0xff;
                    // Reads the following line at the same depth, so entry.row must stay below
                    // width-1, which buildLookup ensures.
                    int following = prevFrame[j + depth] & 0xff;
                    int wL = entry.wLeft;
                    int val = (sample * wL + following * (32 - wL)) / 32;
                    if (val > 0xff) val = 0xff;
                    sum += val * entry.wUp;
                    totalWeight += entry.wUp;
                }
                // Same as the previous-frame step, using rowNext, colNext and wRight on nextFrame.
                if (entry.rowNext >= 0) {
                    int j = entry.rowNext * depth + entry.colNext;
                    sample = nextFrame[j] & 0xff;
                    int following = nextFrame[j + depth] & 0xff;
                    int wR = entry.wRight;
                    int val = (sample * wR + following * (32 - wR)) / 32;
                    if (val > 0xff) val = 0xff;
                    sum += val * entry.wDown;
                    totalWeight += entry.wDown;
                }
                int average = sum / totalWeight;
                if (average > 0xff) average = 0xff;
                output[idx] = (byte) (average & 0xff);
                idx++;
            }
        }
        return output;
    }

    /**
     * Per-sample mapping: row and col locate the previous-frame sample and wLeft gives its share
     * in 32nds; rowNext, colNext and wRight do the same for the next frame; wUp and wDown are the
     * edge-tapered weights and baseWeight the current frame's weight.
     */
    protected class LookupEntry {
        int row, col;
        int wLeft;
        int rowNext, colNext;
        int wRight;
        int mode;
        int baseWeight;
        int wUp, wDown;
    }
}
