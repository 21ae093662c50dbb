package ultrasound.imaging;

public class WfpPresetWide extends StreamFactory {

    public WfpPresetWide( String keyBase ) {
        super( keyBase );
        setFamily( "WFP" );
        params.frequency = 100000;
        params.fieldOfView = ExamConfig.computeSteeringAngle( 38.4f );
        params.mirror = true;
        params.offset = 38.4f;
        params.lines = 128;
        params.samples = 512;
        params.depthLimits[0] = 512;
        params.depthLimits[1] = 512;
        // Unlike the standard WFP preset, this one keeps a depth limit of 512 in every mode.
        params.depthLimits[2] = 512;
        params.depthLimits[3] = 512;
        params.gainBreaks[0] = 45;
        params.gainBreaks[1] = 80;
        params.gainBreaks[2] = 100;
        params.gainBreaks[3] = 120;
        params.lut = GainCalculator.getInstance().computeCurve( 1.1f );
        params.speed = 50000000;
        params.divisors[0] = 6;
        params.divisors[1] = 10;
        params.divisors[2] = 13;
        params.divisors[3] = 15;
    }

}
