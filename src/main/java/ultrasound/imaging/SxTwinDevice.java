/*
 * Makes a dual-head probe from a name beginning "SX-1T ", creating head A and head B with "A" or
 * "B" inserted into the name. Other names leave both heads unset.
 */
package ultrasound.imaging;

public class SxTwinDevice extends ProbeDelegate
{
	public SxTwinDevice(String name)
	{
		super(name);

		if (!name.startsWith("SX-1T ")) return;

		this.buildDescription("WXP");
		// The split point comes from rawSpec but is applied to name, so both strings must share
		// their first-space position.
		int spaceIndex = this.rawSpec.indexOf(" ");
		StringBuilder sb = new StringBuilder();
		sb.append(name.substring(0, spaceIndex));
		sb.append("A");
		sb.append(name.substring(spaceIndex));
		String nameA = sb.toString();
		StringBuilder sb2 = new StringBuilder();
		sb2.append(name.substring(0, spaceIndex));
		sb2.append("B");
		sb2.append(name.substring(spaceIndex));
		String nameB = sb2.toString();

		this.primary = new SxTwinHeadA(nameA);
		this.secondary = new SxTwinHeadB(nameB);
		this.setMode(0);
	}

	@Override
	public boolean isDualHead()
	{
		return true;
	}

	@Override
	public boolean isSingleSided()
	{
		return false;
	}
}
