/*
 * Preset whose constructor fills the settings object inherited from ControllerFactory with fixed
 * acquisition values, a gain lookup table and divisors, then passes a table of named entries to
 * loadEntries.
 */
package ultrasound.imaging;

public class EciPreset extends ControllerFactory {
    public EciPreset(String id){
        super(id);

        buildDescription("ECI");          // SHIFTER
        settings.frequency = 41F;                                // FREQUENCY
        settings.fieldOfView = 1.3613569F;                       // FIELD OF VIEW
        settings.mirror = false;                                 // MIRROR
        settings.offset = 0.0F;                                  // OFFSET
        settings.lines = 128;                                    // LINES
        settings.samples = 512;                                  // SAMPLES
        // All four depthLimits slots hold 512, the same as samples.
        settings.depthLimits[0] = 512;                           // DEPTHS
        settings.depthLimits[1] = 512;
        settings.depthLimits[2] = 512;
        settings.depthLimits[3] = 512;
        // gainBreaks rise in four steps: 90, 120, 160 and 200.
        settings.gainBreaks[0] = 90;
        settings.gainBreaks[1] = 120;
        settings.gainBreaks[2] = 160;
        settings.gainBreaks[3] = 200;
        // The table is computed by the GainCalculator singleton each time a preset is constructed.
        settings.lut = GainCalculator.getInstance().calculate(1.3F);         // LUT

        settings.speed = 50000000;                                    // SPEED
        settings.divisors[0] = 11;                               // DIVISORS
        settings.divisors[1] = 16;
        settings.divisors[2] = 20;
        settings.divisors[3] = 25;

        // Six entries in single-quoted JSON, each with its own gain and zoom.
        loadEntries("{'abdomen':{'gain':80,'zoom':3},'gynecology':{'gain':60,'zoom':2},'obstetric':{'gain':60,'zoom':2},'cardiac':{'gain':60,'zoom':2},'urology':{'gain':60,'zoom':2},'kidney':{'gain':40,'zoom':1}}");
    }
}
