package ultrasound.imaging;

public class WupPreset extends ScanBase {

    /**
     *
     * @param name name
     */
    public WupPreset(String name) {
        super(name);

        buildDescription("WUP");
        // Frequency and speed are written as products so the factors stay visible: 100 * 1000 =
        // 100000 and 40 * 1000 * 1000 = 40000000.
        settings.frequency = 100 * 1000;
        settings.fieldOfView = ExamConfig.computeSteeringAngle(180.0f);
        settings.mirror = true;
        settings.offset = 180;
        settings.lines = 256;
        settings.samples = 256;
        settings.depthLimits[0] = 256;
        settings.depthLimits[1] = 256;
        settings.depthLimits[2] = 256;
        settings.depthLimits[3] = 256;
        settings.gainBreaks[0] = 80;
        settings.gainBreaks[1] = 120;
        settings.gainBreaks[2] = 160;
        settings.gainBreaks[3] = 200;
        settings.lut = GainCalculator.getInstance().calculate(1.0f);
        settings.speed = 40 * 1000 * 1000;
        settings.divisors[0] = 16;
        settings.divisors[1] = 24;
        settings.divisors[2] = 32;
        settings.divisors[3] = 40;
        // Only the first steps entries of rangeTable are marked as used, although four rows are filled
        // in.
        sensorParams.steps = 2;                                            // num of points
        sensorParams.rangeTable[0][0] = 30;
        sensorParams.rangeTable[0][1] = 40;
        sensorParams.rangeTable[1][0] = 40;
        sensorParams.rangeTable[1][1] = 60;
        sensorParams.rangeTable[2][0] = 40;
        sensorParams.rangeTable[2][1] = 70;
        sensorParams.rangeTable[3][0] = 40;
        sensorParams.rangeTable[3][1] = 100;
        sensorParams.focusCount = 1;
        sensorParams.weightTable[0][0] = 40;
        sensorParams.weightTable[1][0] = 60;
        sensorParams.weightTable[2][0] = 80;
        sensorParams.weightTable[3][0] = 100;
        sensorParams.minDepth = 3.5f;
        sensorParams.maxDepth = 5.0f;
    }

    @Override
    public ImageFrame createFrameSource() {
        // The frame is a Device with a FrameParser built from 128 and 0, and it is tied back to
        // this preset as its owner.
        ImageFrame frame = new Device();
        frame.frameParser = new FrameParser(128, 0);
        frame.owner = this;
        return frame;
    }
}
