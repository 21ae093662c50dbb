/*
 * Precomputes a bank of oriented 7×7 Gaussian kernels as integers: 3 modes × 16 distance steps ×
 * 16 angles, 768 kernels with one normalizer each. getInstance builds the single shared table
 * once. ensureTables calls buildCurves to refill the shared width curves and angles for each mode
 * before buildKernel reads them, so that order must hold.
 */
package ultrasound.imaging;

public class KernelTable {
    private static KernelTable instance = null;

    private final int angleSteps = 16;
    private final int distSteps = 16;
    private final int kernelSize = 7;

    private int[] kernels;
    private int scale;
    private int normConst;
    private int[] normalizers;

    private double[] curveA;
    private double[] curveB;
    private double[] angles;

    public KernelTable() {
        curveA = new double[distSteps];
        curveB = new double[distSteps];
        angles = new double[angleSteps];
    }

    public static synchronized KernelTable getInstance() {
        if (instance == null) {
            instance = new KernelTable();
            instance.ensureTables();
        }

        return instance;
    }

    /**
     * Widths follow a sigmoid over 16 steps, with curveA rising from midScale to three times
     * midScale and curveB falling from midScale to 1. Mode 0 uses 5 (5..15 and 5..1), mode 1 uses
     * 4 and mode 2 uses 3. Angles step by 11.25 degrees from 0 to 168.75.
     */
    private void buildCurves(int mode) {
        double centre = 0.5;

        fillSigmoid(curveA, distSteps, 0.0, 1.0, 1.0, centre);
        fillSigmoid(curveB, distSteps, 0.0, 1.0, 1.0, centre);

        double minScale = 1.0;
        double midScale;

        if (mode == 1) {
            midScale = 4.0;
        } else if (mode == 2) {
            midScale = 3.0;
        } else {
            midScale = 5.0;
        }

        double maxScale = midScale * 3.0;

        for (int i = 0; i < distSteps; ++i) {
            curveA[i] = curveA[i] * (maxScale - midScale) + midScale;
            curveB[i] = midScale - curveB[i] * (midScale - minScale);
        }

        for (int i = 0; i < angleSteps; ++i) {
            angles[i] = i * (180.0 / angleSteps);
        }

        scale = 127;
        normConst = 4194304;
    }

    /**
     * Kernel k = mode·256 + distIdx·16 + angleIdx occupies kernels[k·49] through kernels[k·49 +
     * 48].
     */
    private void buildKernel(int distIdx, int angleIdx, int mode) {
        int kernelIndex = distIdx * distSteps + angleIdx;

        if (mode == 1) {
            kernelIndex = kernelIndex + distSteps * angleSteps;
        } else if (mode == 2) {
            kernelIndex = kernelIndex + distSteps * angleSteps * 2;
        }

        int baseOffset = kernelIndex * kernelSize * kernelSize;
        double widthA = curveA[distIdx];
        double widthB = curveB[distIdx];
        double varA = widthA * widthA;
        double varB = widthB * widthB;
        double angle = angles[angleIdx] * -Math.PI / 180.0;

        double[] weights = new double[kernelSize * kernelSize];
        int weightIdx = 0;
        int half = kernelSize / 2;

        for (int row = 0; row < kernelSize; ++row) {
            for (int col = 0; col < kernelSize; ++col) {
                // Offsets from the centre are rotated by the angle and weighted by exp(-π(rx²/a² +
                // ry²/b²)), so a and b set the spread along the two rotated axes.
                double rx = Math.cos(angle) * (row - half) + Math.sin(angle) * (col - half);
                double ry = -Math.sin(angle) * (row - half) + Math.cos(angle) * (col - half);
                double score = Math.exp((rx * rx / varA + ry * ry / varB) * -Math.PI);
                weights[weightIdx] = score;
                ++weightIdx;
            }
        }

        double minWeight = weights[0];
        double maxWeight = weights[0];

        for (int i = 1; i < kernelSize * kernelSize; ++i) {
            if (weights[i] < minWeight) {
                minWeight = weights[i];
            } else if (weights[i] > maxWeight) {
                maxWeight = weights[i];
            }
        }

        double largest = maxWeight;

        if (minWeight < 0.0 && -minWeight > maxWeight) {
            largest = -minWeight;
        }

        // All weights are positive and the centre is exp(0) = 1, so scaling by the maximum puts
        // 127 at the centre, and truncation to int can turn far weights into 0.
        for (int i = 0; i < kernelSize * kernelSize; ++i) {
            weights[i] = weights[i] / largest;
            weights[i] = weights[i] * scale;
        }

        for (int i = 0; i < kernelSize * kernelSize; ++i) {
            kernels[baseOffset + i] = (int) weights[i];
        }

        double sum = 0.0;

        for (int i = 0; i < kernelSize * kernelSize; ++i) {
            sum += weights[i];
        }

        // The normalizer is 4194304 divided by the unrounded weight sum, so a weighted sum times
        // the normalizer equals the weighted mean times 4194304.
        normalizers[kernelIndex] = (int) (normConst / sum + 0.5);
    }

    /**
     * Takes count evenly spaced values from min to max, passes each through a logistic centred at
     * inflection with slope 4·gamma, then rescales so the first is min and the last is max; count
     * must be at least 2. With min 0, max 1, inflection 1 and gamma 0.5, the ends map to 0.119 and
     * 0.5 before rescaling.
     */
    private void fillSigmoid(double[] output, int count, double min, double max, double inflection, double gamma) {
        double range = max - min;
        output[0] = min;
        double delta = range / (count - 1);
        output[count - 1] = max;

        for (int i = 1; i < count - 1; ++i) {
            output[i] = min + i * delta;
        }

        for (int i = 0; i < count; ++i) {
            double t = -gamma * 4.0 * (output[i] - inflection);
            output[i] = min + range / (Math.exp(t) + 1.0);
        }

        if (count > 0) {
            double first = output[0];
            double last = output[count - 1];

            for (int i = 0; i < count; ++i) {
                output[i] = (output[i] - first) * range / (last - first) + min;
            }
        }
    }

    private void ensureTables() {
        if (kernels != null) {
            return;
        }

        int total = kernelSize * kernelSize * distSteps * angleSteps * 3;
        kernels = new int[total];
        normalizers = new int[distSteps * angleSteps * 3];

        for (int mode = 0; mode < 3; ++mode) {
            buildCurves(mode);

            for (int distIdx = 0; distIdx < distSteps; ++distIdx) {
                for (int angleIdx = 0; angleIdx < angleSteps; ++angleIdx) {
                    buildKernel(distIdx, angleIdx, mode);
                }
            }
        }
    }

    public int[] getKernels() {
        return kernels;
    }
}
