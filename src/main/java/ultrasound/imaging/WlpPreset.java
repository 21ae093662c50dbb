package ultrasound.imaging;

public class WlpPreset extends ControllerFactory {

    public WlpPreset( String keyBase ) {
        super( keyBase );
        setFamily( "WLP" );
        params.frequency = 100000;
        params.fieldOfView = ExamConfig.computeSteeringAngle( 38.4f );
        params.mirror = true;
        params.offset = 38.4f;
        params.lines = 128;
        params.samples = 512;
        params.depthLimits[0] = 512;
        params.depthLimits[1] = 512;
        params.depthLimits[2] = 512;
        params.depthLimits[3] = 512;
        params.gainBreaks[0] = 40;
        params.gainBreaks[1] = 60;
        params.gainBreaks[2] = 80;
        params.gainBreaks[3] = 100;
        params.lut = GainCalculator.getInstance().computeCurve( 1.3f );
        params.speed = 50000000;
        params.divisors[0] = 5;
        params.divisors[1] = 8;
        params.divisors[2] = 10;
        params.divisors[3] = 13;
        // Exam presets are loaded as a string of gain and zoom values for each exam type.
        loadEntries( "{'thyroid':{'gain':80,'zoom':3}," +
                "'smallParts':{'gain':60,'zoom':2,'}," +
                "'pediatrics':{'gain':60,'zoom':2,'}," +
                "'vascular':{'gain':60,'zoom':2,'}," +
                "'carotid':{'gain':60,'zoom':2,'}," +
                "'breast':{'gain':60,'zoom':2,'}," +
                "'msk':{'gain':40,'zoom':1,'}}"
        );
    }

}
