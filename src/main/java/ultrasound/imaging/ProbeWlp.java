package ultrasound.imaging;

public class ProbeWlp extends ControllerFactory {

	public ProbeWlp(String name) {
		super(name);
		
		setModel("WLP");

		params.frequency = 100000;
		params.fieldOfView = ExamProfile.computeSteeringAngle(38.4f);
		params.mirror = true;
		params.offset = 38.4f;

		params.lines = 128;
		params.samples = 512;

		// All four depth limits match the 512 samples per line.
		params.depthLimits[0] = 512;
		params.depthLimits[1] = 512;
		params.depthLimits[2] = 512;
		params.depthLimits[3] = 512;

		params.gainBreaks[0] = 40;
		params.gainBreaks[1] = 60;
		params.gainBreaks[2] = 80;
		params.gainBreaks[3] = 100;

		// The gain table is built once here from the 1.3 factor, so later preset changes do not
		// rebuild it.
		params.lut = GainCalculator.getInstance().computeGain(1.3f);

		params.speed = 50000 * 1000;

		// One divisor per gain index; getStepSize in PacketParser divides by the entry picked by
		// the gain index, so none may be zero.
		params.divisors[0] = 5;
		params.divisors[1] = 8;
		params.divisors[2] = 10;
		params.divisors[3] = 13;

        String str = "";
        str += "{";
        str += "'thyroid':{'gain':80,'zoom':3},";
        str += "'smallparts':{'gain':60,'zoom':2,'},";
        str += "'pediatrics':{'gain':60,'zoom':2,'},";
        str += "'vascular':{'gain':60,'zoom':2,'},";
        str += "'carotid':{'gain':60,'zoom':2,'},";
        str += "'breast':{'gain':60,'zoom':2,'},";
        str += "'msk':{'gain':40,'zoom':1,'}";
        str += "}";
        loadPresets(str);
    }

}
