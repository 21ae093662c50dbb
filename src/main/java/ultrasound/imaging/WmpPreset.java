package ultrasound.imaging;

public class WmpPreset extends ControllerFactory {

    /**
     *
     * @param a_name name
     */
    public WmpPreset(String a_name) {
        super(a_name);

        String name = "WMP";
        setName(name);
        params.frequency = 16.0f;
        // 1.3962634 radians is 80 degrees.
        params.fieldOfView = 1.3962634f;      // 80 deg
        params.mirror = false;
        params.offset = 0;
        params.lines = 128;
        params.samples = 512;
        params.depthLimits[0] = 280;
        params.depthLimits[1] = 392;
        params.depthLimits[2] = 450;
        params.depthLimits[3] = 512;
        params.gainBreaks[0] = 100;
        params.gainBreaks[1] = 140;
        params.gainBreaks[2] = 160;
        params.gainBreaks[3] = 180;
        params.lut = Calibration.getInstance().getGainFactor(1.0f);
        params.speed = 2222222.0f;
        params.divisors[0] = 1;
        params.divisors[1] = 1;
        params.divisors[2] = 1;
        params.divisors[3] = 1;
        // Loads a per-exam table keyed by exam name, each entry with a gain and a zoom value.
        loadEntries("{'abdomen':{'gain':80,'zoom':3},'gynecology':{'gain':60,'zoom':2},'obstetric':{'gain':60,'zoom':2},'cardiac':{'gain':60,'zoom':2},'urology':{'gain':60,'zoom':2},'kidney':{'gain':40,'zoom':1}}");
    }
}
