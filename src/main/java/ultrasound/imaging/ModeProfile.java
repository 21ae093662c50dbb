/*
 * Adds a flag that appends "_PAON" or "_PAOFF" to the superclass code; the frame source is left as
 * the superclass builds it.
 */
package ultrasound.imaging;

public class ModeProfile extends FrameResult
{
	protected boolean paoEnabled;
	
	protected ModeProfile()
	{
	}
	
	public ModeProfile(String name)
	{
		super(name);
	}
	
	public void setPaoEnabled(boolean value)
	{
		paoEnabled = value;
	}
	
	@Override
	public ImageFrame createFrameSource()
	{
		return super.createFrameSource();
	}
	
	@Override
	public String getCode()
	{
		String baseName = super.getCode();
		String result;
		
		if(paoEnabled)
		{
			result = baseName + "_PAON";
		}
		else
		{
			result = baseName + "_PAOFF";
		}
		
		return result;
	}
}
