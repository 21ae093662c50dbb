package ultrasound.imaging;

/**
 * Builds the 256-entry grey curve of a preset (settings.lut), in 16-bit steps: 0 for black up to
 * 65535 for white, so lut[i] / 256 is one colour channel.
 */
public class GainCalculator {
    private static GainCalculator instance;

    public static synchronized GainCalculator getInstance() {
        if (instance == null) {
            instance = new GainCalculator();
        }
        return instance;
    }

    /**
     * Logistic curve centred on mid grey; a larger factor gives more contrast (1.0 is close to a
     * straight line).
     */
    public int[] calculate(float factor) {
        // Curve over 0..1 centred at 0.5; with factor 1 its ends before stretching are about 0.119
        // and 0.881.
        return calculate(0.0, 1.0, 0.5, factor);
    }

    /**
     * Logistic curve over [low, high] as Enhancer builds it, stretched so its ends hit low and
     * high; values outside 0..1 are cut off at black and white.
     */
    public int[] calculate(double low, double high, double center, double steepness) {
        int size = 256;
        double span = high - low;
        double[] curve = new double[size];
        for (int i = 0; i < size; i++) {
            // val runs evenly from low to high over the 256 entries.
            double val = low + i * span / (size - 1);
            curve[i] = low + span / (1.0 + Math.exp(-steepness * 4.0 * (val - center)));
        }
        double min = curve[0];
        double max = curve[size - 1];
        int[] lut = new int[size];
        for (int i = 0; i < size; i++) {
            // Stretching maps curve[0] to low and curve[255] to high; with steepness 0 all values
            // are equal, the division gives NaN and every entry becomes 0.
            double v = low + (curve[i] - min) * span / (max - min);
            // For v = 0.5 this gives round(32767.5) = 32768.
            lut[i] = (int) Math.round(Math.min(1.0, Math.max(0.0, v)) * 65535.0);
        }
        return lut;
    }
}
