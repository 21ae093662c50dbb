/*
 * Sets the same settings values, gain table, divisors and entries as EciPreset, but on a
 * StreamFactory base; the two constructors hold identical literals, so a change to one is not
 * picked up by the other.
 */
package ultrasound.imaging;

public class EciPresetAlt extends StreamFactory {
    public EciPresetAlt(String id){
        super(id);

        buildDescription("ECI");          // SHIFTER
        settings.frequency = 41F;                                // FREQUENCY
        settings.fieldOfView = 1.3613569F;                       // FIELD OF VIEW
        settings.mirror = false;                                 // MIRROR
        settings.offset = 0.0F;                                  // OFFSET
        settings.lines = 128;                                    // LINES
        settings.samples = 512;                                  // SAMPLES
        // Every depth limit equals the samples value of 512.
        settings.depthLimits[0] = 512;                           // DEPTHS
        settings.depthLimits[1] = 512;
        settings.depthLimits[2] = 512;
        settings.depthLimits[3] = 512;
        settings.gainBreaks[0] = 90;
        settings.gainBreaks[1] = 120;
        settings.gainBreaks[2] = 160;
        settings.gainBreaks[3] = 200;
        // calculate(1.3F) runs once per constructed preset.
        settings.lut = GainCalculator.getInstance().calculate(1.3F);         // LUT

        settings.speed = 50000000;                                    // SPEED
        // The four divisors rise as 11, 16, 20 and 25.
        settings.divisors[0] = 11;                               // DIVISORS
        settings.divisors[1] = 16;
        settings.divisors[2] = 20;
        settings.divisors[3] = 25;

        // Same six entries as EciPreset; abdomen has the highest gain and zoom, kidney the lowest.
        loadEntries("{'abdomen':{'gain':80,'zoom':3},'gynecology':{'gain':60,'zoom':2},'obstetric':{'gain':60,'zoom':2},'cardiac':{'gain':60,'zoom':2},'urology':{'gain':60,'zoom':2},'kidney':{'gain':40,'zoom':1}}");
    }
}
