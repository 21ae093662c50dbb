/*
 * After buildDescription("WLP"), fills a ControllerFactory's settings with 128 lines of 512
 * samples, mirroring and 512 for every depth limit, then loads per-exam gain and zoom presets.
 */
package ultrasound.imaging;

public class WlpPreset extends ControllerFactory {

    public WlpPreset( String keyBase ) {
        super( keyBase );
        buildDescription( "WLP" );
        settings.frequency = 100000;
        settings.fieldOfView = ExamConfig.computeSteeringAngle( 38.4f );
        settings.mirror = true;
        settings.offset = 38.4f;
        settings.lines = 128;
        settings.samples = 512;
        settings.depthLimits[0] = 512;
        settings.depthLimits[1] = 512;
        settings.depthLimits[2] = 512;
        settings.depthLimits[3] = 512;
        settings.gainBreaks[0] = 40;
        settings.gainBreaks[1] = 60;
        settings.gainBreaks[2] = 80;
        settings.gainBreaks[3] = 100;
        // Uses 1.3 where the WFP presets use 1.1, and the gain breaks and divisors differ from
        // theirs as well.
        settings.lut = GainCalculator.getInstance().calculate( 1.3f );
        settings.speed = 50000000;
        settings.divisors[0] = 5;
        settings.divisors[1] = 8;
        settings.divisors[2] = 10;
        settings.divisors[3] = 13;
        // Single-quoted text that gives a gain and zoom for each exam type: thyroid 80 and 3, msk
        // 40 and 1, and all the others 60 and 2.
        loadEntries( "{'thyroid':{'gain':80,'zoom':3}," +
                "'smallParts':{'gain':60,'zoom':2}," +
                "'pediatrics':{'gain':60,'zoom':2}," +
                "'vascular':{'gain':60,'zoom':2}," +
                "'carotid':{'gain':60,'zoom':2}," +
                "'breast':{'gain':60,'zoom':2}," +
                "'msk':{'gain':40,'zoom':1}}"
        );
    }

}
