/*
 * Overwrites settings and sensor parameters after the base constructor has run. With 128 lines of
 * 512 samples, Device.process enhances only 65536-byte frames, and ModelBase builds a 128-line
 * parser with depth 64.
 */
package ultrasound.imaging;

/**
 * Fixed parameters for the WHP model, applied after the base constructor parses the spec.
 */
public class WhpModel extends ModelBase {
    public WhpModel(String spec) {
        super(spec);
        buildDescription("WHP");
        settings.frequency = 100000.0f;
        settings.fieldOfView = ExamConfig.computeSteeringAngle(25.6f);
        settings.mirror = true;
        settings.offset = 25.6f;
        // lines and samples together fix the frame length that processing accepts, and lines also
        // fixes the parser size and depth.
        settings.lines = 128;
        settings.samples = 512;
        settings.depthLimits[0] = 512;
        settings.depthLimits[1] = 512;
        settings.depthLimits[2] = 512;
        settings.depthLimits[3] = 512;
        settings.gainBreaks[0] = 20;
        settings.gainBreaks[1] = 30;
        settings.gainBreaks[2] = 40;
        settings.gainBreaks[3] = 55;
        settings.lut = GainCalculator.getInstance().calculate(5);
        settings.speed = 50000000.0f;
        settings.divisors[0] = 3;
        settings.divisors[1] = 4;
        settings.divisors[2] = 5;
        settings.divisors[3] = 7;
        sensorParams.steps = 2;
        sensorParams.rangeTable[0][0] = 6.0f;
        sensorParams.rangeTable[0][1] = 12.0f;
        sensorParams.rangeTable[1][0] = 9.0f;
        sensorParams.rangeTable[1][1] = 15.0f;
        sensorParams.rangeTable[2][0] = 9.0f;
        sensorParams.rangeTable[2][1] = 20.0f;
        sensorParams.rangeTable[3][0] = 9.0f;
        sensorParams.rangeTable[3][1] = 25.0f;
        // With one focus, only column 0 of weightTable is filled, one value for each of the four
        // rows.
        sensorParams.focusCount = 1;
        sensorParams.weightTable[0][0] = 6.0f;
        sensorParams.weightTable[1][0] = 9.0f;
        sensorParams.weightTable[2][0] = 12.0f;
        sensorParams.weightTable[3][0] = 15.0f;
        sensorParams.minDepth = 8.0f;
        sensorParams.maxDepth = 12.0f;
    }
}
