/*
 * Configures a WLP probe like ProbeWhp but with 38.4 for steering and offset, gain breaks 40 to
 * 100, a lookup table built with 1.3 and larger divisors, then loads its exam presets.
 */
package ultrasound.imaging;

public class ProbeWlp extends ControllerFactory {

	public ProbeWlp(String name) {
		super(name);
		
		buildDescription("WLP");

		settings.frequency = 100000;
		settings.fieldOfView = ExamConfig.computeSteeringAngle(38.4f);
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

		settings.lut = GainCalculator.getInstance().calculate(1.3f);

		// 50000 * 1000 is 50,000,000, within int range.
		settings.speed = 50000 * 1000;

		// Larger divisors give smaller steps: brightness 100 at gain index 0 gives (200 + 2) / 5 =
		// 40, and at index 2 gives (200 + 5) / 10 = 20.
		settings.divisors[0] = 5;
		settings.divisors[1] = 8;
		settings.divisors[2] = 10;
		settings.divisors[3] = 13;

        String json = "";
        json += "{";
        json += "'thyroid':{'gain':80,'zoom':3},";
        json += "'smallparts':{'gain':60,'zoom':2},";
        json += "'pediatrics':{'gain':60,'zoom':2},";
        json += "'vascular':{'gain':60,'zoom':2},";
        json += "'carotid':{'gain':60,'zoom':2},";
        json += "'breast':{'gain':60,'zoom':2},";
        json += "'msk':{'gain':40,'zoom':1}";
        json += "}";
        loadEntries(json);
    }

}
