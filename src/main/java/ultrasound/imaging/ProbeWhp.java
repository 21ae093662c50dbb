/*
 * Configures a WHP probe's settings: 128 lines of 512 samples, steering and offset from 25.6, gain
 * breaks, a lookup table, speed and per-gain divisors. It then loads gain and zoom presets for
 * each exam.
 */
package ultrasound.imaging;

public class ProbeWhp extends ControllerFactory {

	public ProbeWhp(String name) {
		super(name);
		
		buildDescription("WHP");

		settings.frequency = 100000;
		settings.fieldOfView = ExamConfig.computeSteeringAngle(25.6f);
		settings.mirror = true;
		settings.offset = 25.6f;

		settings.lines = 128;
		settings.samples = 512;
		
		settings.depthLimits[0] = 512;
		settings.depthLimits[1] = 512;
		settings.depthLimits[2] = 512;
		settings.depthLimits[3] = 512;

		settings.gainBreaks[0] = 20;
		settings.gainBreaks[1] = 30;
		settings.gainBreaks[2] = 40;
		settings.gainBreaks[3] = 50;

		settings.lut = GainCalculator.getInstance().calculate(1.0f);

		settings.speed = 50000 * 1000;

		// Divisors indexed by gain are used by PacketParser.getStepSize; brightness 100 at gain
		// index 0 gives (200 + 1) / 3 = 67.
		settings.divisors[0] = 3;
		settings.divisors[1] = 4;
		settings.divisors[2] = 5;
		settings.divisors[3] = 7;

		// Presets are written with single quotes and passed to loadEntries as one string.
		String json = "";
		json += "{";
		json += "'thyroid':{'gain':80,'zoom':3},";
		json += "'smallParts':{'gain':60,'zoom':2},";
		json += "'pediatrics':{'gain':60,'zoom':2},";
		json += "'vascular':{'gain':60,'zoom':2},";
		json += "'carotid':{'gain':60,'zoom':2},";
		json += "'breast':{'gain':60,'zoom':2},";
		json += "'msk':{'gain':40,'zoom':1}";
		json += "}";
    	loadEntries(json);
	}

}
