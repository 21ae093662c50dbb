package ultrasound.imaging;

/**
 * Fixed parameters for the WHP model, applied after the base constructor loads the config file.
 */
public class WhpModel extends ModelBase {
    public WhpModel(String configPath) {
        super(configPath);
        buildDescription("WHP");
        settings.frequency = 100000.0f;
        // The field of view and the offset both use 25.6; they must be changed together.
        settings.fieldOfView = ExamConfig.computeSteeringAngle(25.6f);
        settings.mirror = true;
        settings.offset = 25.6f;
        settings.lines = 128;
        settings.samples = 512;
        // All four entries match the 512 samples per line.
        int[] values = settings.depthLimits;
        values[0] = 512;
        values[1] = 512;
        values[2] = 512;
        values[3] = 512;
        values = settings.gainBreaks;
        values[0] = 20;
        values[1] = 30;
        values[2] = 40;
        values[3] = 55;
        settings.lut = GainCalculator.getInstance().calculate(5);
        settings.speed = 50000000.0f;
        values = settings.divisors;
        values[0] = 3;
        values[1] = 4;
        values[2] = 5;
        values[3] = 7;
        sensorParams.steps = 2;
        // Each row holds a low and high range for one of the four settings.
        float[][] table = sensorParams.rangeTable;
        table[0][0] = 6.0f;
        table[0][1] = 12.0f;
        table[1][0] = 9.0f;
        table[1][1] = 15.0f;
        table[2][0] = 9.0f;
        table[2][1] = 20.0f;
        table[3][0] = 9.0f;
        table[3][1] = 25.0f;
        sensorParams.focusCount = 1;
        // One focus, so only column 0 of each weight row is set.
        table = sensorParams.weightTable;
        table[0][0] = 6.0f;
        table[1][0] = 9.0f;
        table[2][0] = 12.0f;
        table[3][0] = 15.0f;
        sensorParams.minDepth = 8.0f;
        sensorParams.maxDepth = 12.0f;
    }
}
