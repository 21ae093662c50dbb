/*
 * After buildDescription("WFP"), fills a StreamFactory's settings with 128 lines of 512 samples,
 * mirroring and a GainCalculator table built with 1.1.
 */
package ultrasound.imaging;

public class WfpPresetWide extends StreamFactory {

    public WfpPresetWide( String keyBase ) {
        super( keyBase );
        buildDescription( "WFP" );
        settings.frequency = 100000;
        settings.fieldOfView = ExamConfig.computeSteeringAngle( 38.4f );
        settings.mirror = true;
        settings.offset = 38.4f;
        settings.lines = 128;
        settings.samples = 512;
        settings.depthLimits[0] = 512;
        settings.depthLimits[1] = 512;
        // Entry 2 is 512, where the other WFP presets use 395.
        settings.depthLimits[2] = 512;
        settings.depthLimits[3] = 512;
        settings.gainBreaks[0] = 45;
        // Breaks 1 and 2 are 80 and 100 rather than 60 and 80, and divisor 1 is 10 rather than 8.
        settings.gainBreaks[1] = 80;
        settings.gainBreaks[2] = 100;
        settings.gainBreaks[3] = 120;
        settings.lut = GainCalculator.getInstance().calculate( 1.1f );
        settings.speed = 50000000;
        settings.divisors[0] = 6;
        settings.divisors[1] = 10;
        settings.divisors[2] = 13;
        settings.divisors[3] = 15;
    }

}
