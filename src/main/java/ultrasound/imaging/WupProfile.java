/*
 * Sets up a scan profile described as "WUP": 256 lines and 256 samples, mirroring, an offset of
 * 180, four depth limits of 256, rising gain breaks and divisors, a lookup from GainCalculator at
 * 1.0 and a speed of 5.0E7. Its frame source is a Device fed by a FrameParser sized 128.
 */
package ultrasound.imaging;

public class WupProfile extends ScanBase
{
	public WupProfile(String name)
	{
		super(name);
		
		buildDescription("WUP");
		
		settings.frequency = 1.0E5F;
		settings.fieldOfView = ExamConfig.computeSteeringAngle(180.0F);
		
		settings.mirror = true;
		settings.offset = 180.0F;
		settings.lines = 256;
		settings.samples = 256;
		
		settings.depthLimits[0] = 256;
		settings.depthLimits[1] = 256;
		settings.depthLimits[2] = 256;
		settings.depthLimits[3] = 256;
		
		settings.gainBreaks[0] = 70;
		settings.gainBreaks[1] = 100;
		settings.gainBreaks[2] = 120;
		settings.gainBreaks[3] = 160;
		
		settings.lut = GainCalculator.getInstance().calculate(1.0f);
		settings.speed = 5.0E7F;
		
		settings.divisors[0] = 18;
		settings.divisors[1] = 26;
		settings.divisors[2] = 32;
		settings.divisors[3] = 40;
	}
	
	@Override
	public ImageFrame createFrameSource()
	{
		ImageFrame frame = new Device();
		
		frame.frameParser = new FrameParser(128, 0);
		frame.owner = this;
		
		return frame;
	}
}
