package ultrasound.imaging;

/**
 * Same ECI settings as EciPreset, but built on StreamFactory; changes made to one are not carried
 * to the other.
 */
public class EciPresetAlt extends StreamFactory {
    public EciPresetAlt(String id){
        super(id);

        setShifter("ECI");          // SHIFTER
        h.frequency = 41F;                                // FREQUENCY
        h.fieldOfView = 1.3613569F;                       // FIELD OF VIEW
        h.mirror = false;                                 // MIRROR
        h.offset = 0.0F;                                  // OFFSET
        h.lines = 128;                                    // LINES
        h.samples = 512;                                  // SAMPLES
        h.depthLimits[0] = 512;                           // DEPTHS
        h.depthLimits[1] = 512;
        h.depthLimits[2] = 512;
        h.depthLimits[3] = 512;
        h.gainBreaks[0] = 90;
        h.gainBreaks[1] = 120;
        h.gainBreaks[2] = 160;
        h.gainBreaks[3] = 200;
        h.lut = GainCalculator.getInstance().buildLut(1.3F);         // LUT

        // The speed and divisors are the same as in EciPreset.
        h.speed = 50000000;                                    // SPEED
        h.divisors[0] = 11;                               // DIVISORS
        h.divisors[1] = 16;
        h.divisors[2] = 20;
        h.divisors[3] = 25;

        // The mode table matches EciPreset; both copies must be edited together to stay the same.
        loadPresets("{'abdomen':{'gain':80,'zoom':3},'gynecology':{'gain':60,'zoom':2},'obstetric':{'gain':60,'zoom':2},'cardiac':{'gain':60,'zoom':2},'urology':{'gain':60,'zoom':2},'kidney':{'gain':40,'zoom':1}}");
    }
}
