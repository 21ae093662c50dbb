package ultrasound.imaging;

public class WupPreset extends ScanBase {

    /**
     *
     * @param a_name name
     */
    public WupPreset(String a_name) {
        super(a_name);

        String name = "WUP";
        setName(name);
        // Frequency and speed are written as products so the factors stay visible: 100 * 1000 =
        // 100000 and 40 * 1000 * 1000 = 40000000.
        params.frequency = 100 * 1000;
        params.fieldOfView = ExamConfig.computeSteeringAngle(180.0f);
        params.mirror = true;
        params.offset = 180;
        params.lines = 256;
        params.samples = 256;
        params.depthLimits[0] = 256;
        params.depthLimits[1] = 256;
        params.depthLimits[2] = 256;
        params.depthLimits[3] = 256;
        params.gainBreaks[0] = 80;
        params.gainBreaks[1] = 120;
        params.gainBreaks[2] = 160;
        params.gainBreaks[3] = 200;
        params.lut = Calibration.getInstance().getGainFactor(1.0f);
        params.speed = 40 * 1000 * 1000;
        params.divisors[0] = 16;
        params.divisors[1] = 24;
        params.divisors[2] = 32;
        params.divisors[3] = 40;
        // Only the first count entries of points are marked as used, although four rows are filled
        // in.
        table.count = 2;                                            // num of points
        table.points[0][0] = 30;
        table.points[0][1] = 40;
        table.points[1][0] = 40;
        table.points[1][1] = 60;
        table.points[2][0] = 40;
        table.points[2][1] = 70;
        table.points[3][0] = 40;
        table.points[3][1] = 100;
        table.step = 1;
        table.thresholds[0][0] = 40;
        table.thresholds[1][0] = 60;
        table.thresholds[2][0] = 80;
        table.thresholds[3][0] = 100;
        table.minGain = (float) 3.5;
        table.maxGain = (float) 5;
    }

    @Override
    public ImageFrame createRenderRequest() {
        // The request is a Device with a FrameParser built from 128 and 0, and it is tied back to
        // this preset as its owner.
        ImageFrame request = new Device();
        request.probeConfig = new FrameParser(128, 0);
        request.owner = this;
        return request;
    }
}
