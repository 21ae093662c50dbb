package ultrasound.imaging;

public class WfpPresetStandard extends ControllerFactory {

    public WfpPresetStandard( String keyBase ) {
        super( keyBase );
        setFamily( "WFP" );
        // The WFP standard preset uses a reduced depth limit of 395 for mode 2.
        params.frequency = 100000;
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
        // Curve parameter 1.1 is shared with the other WFP presets.
        params.lut = GainCalculator.getInstance().computeCurve( 1.1f );
        params.speed = 50000000;
        params.divisors[0] = 6;
        params.divisors[1] = 8;
        params.divisors[2] = 13;
        params.divisors[3] = 15;
    }

}
