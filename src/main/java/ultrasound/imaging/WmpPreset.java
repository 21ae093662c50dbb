/*
 * Configures a named controller preset labelled WMP with a frequency of 16, an 80-degree field,
 * 128 lines of 512 samples, four depth limits and gain breaks, unity divisors and a gain table
 * from the calculator at 1.0.
 */
package ultrasound.imaging;

public class WmpPreset extends ControllerFactory {

    /**
     *
     * @param name name
     */
    public WmpPreset(String name) {
        super(name);

        buildDescription("WMP");
        settings.frequency = 16.0f;
        settings.fieldOfView = 1.3962634f;      // 80 deg
        settings.mirror = false;
        settings.offset = 0;
        settings.lines = 128;
        settings.samples = 512;
        settings.depthLimits[0] = 280;
        settings.depthLimits[1] = 392;
        settings.depthLimits[2] = 450;
        settings.depthLimits[3] = 512;
        settings.gainBreaks[0] = 100;
        settings.gainBreaks[1] = 140;
        settings.gainBreaks[2] = 160;
        settings.gainBreaks[3] = 180;
        settings.lut = GainCalculator.getInstance().calculate(1.0f);
        settings.speed = 2222222.0f;
        settings.divisors[0] = 1;
        settings.divisors[1] = 1;
        settings.divisors[2] = 1;
        settings.divisors[3] = 1;
        // Each exam entry pairs a gain with a zoom; abdomen has the highest, 80 and 3, and kidney
        // the lowest, 40 and 1.
        loadEntries("{'abdomen':{'gain':80,'zoom':3},'gynecology':{'gain':60,'zoom':2},'obstetric':{'gain':60,'zoom':2},'cardiac':{'gain':60,'zoom':2},'urology':{'gain':60,'zoom':2},'kidney':{'gain':40,'zoom':1}}");
    }
}
