package ultrasound.imaging;

public class WfpPresetAlternate extends StreamFactory {

    public WfpPresetAlternate( String keyBase ) {
        super( keyBase );
        setFamily( "WFP" );
        params.frequency = 100000;
        // The field settings here match WfpPresetStandard, but the base factory differs.
        params.fieldOfView = ExamConfig.computeSteeringAngle( 38.4f );
        params.mirror = true;
        params.offset = 38.4f;
        params.lines = 128;
        params.samples = 512;
        params.depthLimits[0] = 512;
        params.depthLimits[1] = 512;
        params.depthLimits[2] = 395;
        params.depthLimits[3] = 512;
        params.gainBreaks[0] = 45;
        params.gainBreaks[1] = 60;
        params.gainBreaks[2] = 80;
        params.gainBreaks[3] = 120;
        params.lut = GainCalculator.getInstance().computeCurve( 1.1f );
        params.speed = 50000000;
        params.divisors[0] = 6;
        params.divisors[1] = 8;
        params.divisors[2] = 13;
        params.divisors[3] = 15;
    }

}
