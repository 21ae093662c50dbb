package ultrasound.imaging;

public class ProbeWhp extends ControllerFactory {

	public ProbeWhp(String name) {
		super(name);
		
		setModel("WHP");

		params.frequency = 100000;
		params.fieldOfView = ExamProfile.computeSteeringAngle(25.6f);
		params.mirror = true;
		params.offset = 25.6f;

		// 128 lines of 512 samples each per frame.
		params.lines = 128;
		params.samples = 512;
		
		params.depthLimits[0] = 512;
		params.depthLimits[1] = 512;
		params.depthLimits[2] = 512;
		params.depthLimits[3] = 512;

		params.gainBreaks[0] = 20;
		params.gainBreaks[1] = 30;
		params.gainBreaks[2] = 40;
		params.gainBreaks[3] = 50;

		// The gain table uses a factor of 1.0 where the WLP uses 1.3.
		params.lut = GainCalculator.getInstance().computeGain(1.0f);

		params.speed = 50000 * 1000;

		// Smaller divisors than the WLP give larger step sizes for the same byte.
		params.divisors[0] = 3;
		params.divisors[1] = 4;
		params.divisors[2] = 5;
		params.divisors[3] = 7;

		String str = "";
		str += "{";
		str += "'thyroid':{'gain':80,'zoom':3},";
		str += "'smallParts':{'gain':60,'zoom':2,'},";
		str += "'pediatrics':{'gain':60,'zoom':2,'},";
		str += "'vascular':{'gain':60,'zoom':2,'},";
		str += "'carotid':{'gain':60,'zoom':2,'},";
		str += "'breast':{'gain':60,'zoom':2,'},";
		str += "'msk':{'gain':40,'zoom':1,'}";
		str += "}";
    	loadPresets(str);
	}

}
