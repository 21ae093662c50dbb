/*
 * Builds a DeviceController as the frame source, with a FrameParser sized by settings.lines and a
 * depth of half that count, for example 128 for 256 lines.
 */
package ultrasound.imaging;

public class ControllerFactory extends ExamConfig
{
	public ControllerFactory(String name)
	{
		super(name);
	}
	
	@Override
	public ImageFrame createFrameSource()
	{
		ImageFrame frame = new DeviceController();
		
		frame.frameParser = new FrameParser(settings.lines, 0);
		frame.owner = this;
		
		frame.setDepth(settings.lines / 2);
		
		return frame;
	}
}
