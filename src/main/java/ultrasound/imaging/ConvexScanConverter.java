/*
 * Resamples a frame of width lines by depth samples, stored line by line, by blending each sample
 * with values interpolated from neighbouring frames along arc geometry. The constructor stores the
 * radius, fan width, steer angle and sample step, then calls buildLookup. buildLookup precomputes,
 * for every output sample, a fractional source line and sample plus a blend weight. interpolate
 * walks all samples in order and averages the current frame's value with bilinear samples from
 * nearFrame and farFrame chosen by those tables. The tables stay fixed after construction, and the
 * single output array is refilled on each call.
 */
package ultrasound.imaging;

public class ConvexScanConverter {

    /**
     * Weight of the current frame's sample in interpolate, and the cap for the ramped near
     * weights.
     */
    private final short blendLimit = 4;
    /**
     * Allocated by the constructor and refilled and returned by every interpolate call, so a
     * caller must copy it before the next call.
     */
    byte[] output = null;
    private int width, depth;
    private double radius, fanWidth, steerAngle, sampleStep;
    /**
     * Both tables hold one entry per output sample, indexed line*depth+sample like the frame
     * bytes.
     */
    WeightEntry[] nearLookup = null;
    WeightEntry[] farLookup = null;

    public ConvexScanConverter(int width, int depth, double radius, double fanWidth, double steerAngle, double sampleStep) {
        if (output == null || this.width != width || this.depth != depth) {
            this.width = width;
            this.depth = depth;
            output = new byte[width * depth];
        }
        this.radius = radius;
        this.fanWidth = fanWidth;
        this.steerAngle = steerAngle;
        this.sampleStep = sampleStep;
        nearLookup = null;
        farLookup = null;
        nearLookup = new WeightEntry[width * depth];
        farLookup = new WeightEntry[width * depth];
        buildLookup();
    }

    protected void buildLookup() {
        // Angle between adjacent lines; fanWidth π/3 with width 128 gives about 0.00825 rad.
        double stepAngle = fanWidth / (width - 1);
        double yEdge = Math.sin(steerAngle) * radius;
        double theta0 = Math.acos(yEdge / radius);
        for (int row = 0; row < depth; row++) {
            double rowD = row;
            double arcRadius = radius + sampleStep * rowD;
            short lastWeight = 0;
            // Lines are walked from last to first. lastWeight is reset to 0 for every depth row
            // and ramps 1, 2, 3, 4 over the first valid entries met from the far edge; invalid
            // entries keep the current ramp value.
            for (int col = width - 1; col >= 0; col--) {
                double colD = col;
                // With steerAngle 0, yEdge is 0, so both acos terms equal π/2 and cancel, leaving
                // arcPos = col and depthPos = row.
                double rightAngle = Math.acos(yEdge / arcRadius) + colD * stepAngle - theta0;
                double arcPos = rightAngle / stepAngle;
                double depthPos = rowD / Math.cos(steerAngle);
                WeightEntry entry = new WeightEntry();
                int iRow = (int) Math.floor(arcPos);
                int iCol = (int) depthPos;
                // iRow must stay below width-1 so that the bilinear step has a following line.
                if (iRow < 0 || iRow >= width - 1 || iCol < 0) {
                    entry.valid = false;
                    entry.weight = lastWeight;
                } else {
                    // weight ramps up over the first few valid samples of the arc
                    if (lastWeight < blendLimit) {
                        lastWeight++;
                    }
                    // Depths past the frame are pinned to the last sample.
                    if (iCol >= depth - 1) {
                        iCol = depth - 1;
                        depthPos = iCol;
                    }
                    entry.valid = true;
                    entry.weight = lastWeight;
                    entry.row = (short) iRow;
                    entry.fracRow = (short) ((iRow + 1.0 - arcPos) * 256.0);
                    entry.col = (short) iCol;
                    entry.fracCol = (short) ((iCol + 1.0 - depthPos) * 256.0);
                }
                nearLookup[depth * col + row] = entry;
                // Only row and fracRow are set, mirrored across the line range: with width 128,
                // row 10 becomes 117 and fracRow 192 becomes 64.
                WeightEntry farEntry = new WeightEntry();
                farEntry.row = (short) (width - 1 - entry.row);
                farEntry.fracRow = (short) (256 - entry.fracRow);
                farLookup[row + depth * (width - 1 - col)] = farEntry;
            }
        }
    }

    /**
     * All three frames must hold width*depth bytes in the same line-major layout.
     */
    byte[] interpolate(byte[] nearFrame, byte[] currentFrame, byte[] farFrame) {
        int i = 0;
        while (i < width * depth) {
            int blended = (currentFrame[i] & 0xff) * blendLimit;
            int contribution = blendLimit;
            if (nearLookup[i].valid) {
                WeightEntry nearEntry = nearLookup[i];
                int iRow = nearEntry.row;
                int iCol = nearEntry.col;
                int index0 = iRow * depth + iCol;
                int rowSlide, cornerIndex;
                // The guards fall back to index0 when no following line or sample exists.
                if (iRow < width - 1) {
                    rowSlide = index0 + depth;
                    cornerIndex = depth + index0;
                } else {
                    rowSlide = index0;
                    cornerIndex = rowSlide;
                }
                int colSlide;
                if (iCol < depth - 1) {
                    colSlide = index0 + 1;
                    cornerIndex++;
                } else {
                    colSlide = index0;
                }
                // c0 is the mapped sample, c1 the next line, c2 the next sample and c3 both. The
                // shift applies to the whole sum, so with both fractions at 256 the result is
                // c0*65536 >> 16 = c0.
                short c0 = (short) (nearFrame[index0] & 0xff);
                short c1 = (short) (nearFrame[rowSlide] & 0xff);
                short c2 = (short) (nearFrame[colSlide] & 0xff);
                short c3 = (short) (nearFrame[cornerIndex] & 0xff);
                short colFrac = nearEntry.fracCol;
                short rowFrac = nearEntry.fracRow;
                // bilinear blend with 8-bit fractional weights
                int value = (c0 * colFrac + c2 * (256 - colFrac)) * rowFrac
                        + (c1 * colFrac + c3 * (256 - colFrac)) * (256 - rowFrac) >> 16;
                if (value > 255) {
                    value = 255;
                }
                blended += value * nearEntry.weight;
                contribution = blendLimit + nearEntry.weight;
            }
            // The far frame is sampled the same way, and its weight is added to the divisor.
            if (farLookup[i].valid) {
                WeightEntry farEntry = farLookup[i];
                int iRow = farEntry.row;
                int iCol = farEntry.col;
                int index0 = iRow * depth + iCol;
                int rowSlide, cornerIndex;
                if (iRow < width - 1) {
                    rowSlide = index0 + depth;
                    cornerIndex = depth + index0;
                } else {
                    rowSlide = index0;
                    cornerIndex = rowSlide;
                }
                int colSlide;
                if (iCol < depth - 1) {
                    colSlide = index0 + 1;
                    cornerIndex++;
                } else {
                    colSlide = index0;
                }
                short c0 = (short) (farFrame[index0] & 0xff);
                short c1 = (short) (farFrame[rowSlide] & 0xff);
                short c2 = (short) (farFrame[colSlide] & 0xff);
                short c3 = (short) (farFrame[cornerIndex] & 0xff);
                short colFrac = farEntry.fracCol;
                short rowFrac = farEntry.fracRow;
                int value = (c0 * colFrac + c2 * (256 - colFrac)) * rowFrac
                        + (c1 * colFrac + c3 * (256 - colFrac)) * (256 - rowFrac) >> 16;
                if (value > 255) {
                    value = 255;
                }
                blended += value * farEntry.weight;
                contribution += farEntry.weight;
            }
            // Weighted mean: current 100 at weight 4 with a near value of 200 at weight 4 gives
            // (400 + 800) / 8 = 150.
            blended /= contribution;
            if (blended > 255) {
                blended = 255;
            } else if (blended < 0) {
                blended = 0;
            }
            output[i] = (byte) (blended & 255);
            i++;
        }
        return output;
    }

    protected class WeightEntry {
        boolean valid;
        short row, col;
        short weight;
        short fracRow, fracCol;
    }
}
