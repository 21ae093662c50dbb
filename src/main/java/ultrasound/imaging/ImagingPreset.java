/*
 * Overwrites the inherited settings after the superclass constructor runs, giving 128 lines of 512
 * samples, a π/3 field of view, four gain breaks, four divisors and a gain table. It then loads
 * six exam entries, each with a gain and a zoom value.
 */
package ultrasound.imaging;

public class ImagingPreset extends ControllerFactory {

    public ImagingPreset(String spec) {
        super(spec);
        buildDescription("WAP");
        settings.frequency = 60;
        settings.fieldOfView = (float) (Math.PI / 3);
        settings.mirror = false;
        settings.offset = 0;
        settings.lines = 128;
        settings.samples = 512;
        // All four depth limits equal the 512-sample line length.
        settings.depthLimits[0] = 512;
        settings.depthLimits[1] = 512;
        settings.depthLimits[2] = 512;
        settings.depthLimits[3] = 512;
        settings.gainBreaks[0] = 90;
        settings.gainBreaks[1] = 120;
        settings.gainBreaks[2] = 160;
        settings.gainBreaks[3] = 200;
        // The lookup table is taken from the shared GainCalculator instance at a factor of 1.0, so it
        // is fixed when the preset is built.
        settings.lut = GainCalculator.getInstance().calculate(1.0f);
        settings.speed = 50000000;
        settings.divisors[0] = 11;
        settings.divisors[1] = 16;
        settings.divisors[2] = 20;
        settings.divisors[3] = 25;
        // Each entry names an exam and gives its gain and zoom; the text uses single quotes.
        loadEntries("{" +
                "'abdomen':{'gain':80,'zoom':3}," +
                "'gynecology':{'gain':60,'zoom':2}," +
                "'obstetric':{'gain':60,'zoom':2}," +
                "'cardiac':{'gain':60,'zoom':2}," +
                "'urology':{'gain':60,'zoom':2}," +
                "'kidney':{'gain':40,'zoom':1}" +
                "}");
    }
}
