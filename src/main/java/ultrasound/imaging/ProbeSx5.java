/*
 * Builds an SX-5C probe delegate with A and B sub-probes, and wraps the active sub-probe's frame
 * source in a SwitchableProbe owned by this delegate.
 */
package ultrasound.imaging;

public class ProbeSx5 extends ProbeDelegate {

	public ProbeSx5(String name) {
		super(name);

		if (name.startsWith("SX-5C ") == false)
			return;

		buildDescription("WXP");

		// The position comes from rawSpec but slices name, so both need their first space in the
		// same place.
		int index = this.rawSpec.indexOf(" ");
		String nameA = name.substring(0, index) + "A" + name.substring(index);
		String nameB = name.substring(0, index) + "B" + name.substring(index);

		primary = new ProbeSx5A(nameA);
		secondary = new ProbeSx5B(nameB);

		setMode(0);
	}

	@Override
	public boolean isActive(){
		return true;
	}
	

	@Override
	public ImageFrame createFrameSource(){
		SwitchableProbe wrapper = new SwitchableProbe();

		// The cast requires the active sub-probe's source to be a ChannelSettings; the wrapper
		// then shares that source's parser, filter, processor and decoder objects.
		ChannelSettings activeFrame = (ChannelSettings) active.createFrameSource();
		wrapper.frameParser = activeFrame.frameParser;

		wrapper.filter = activeFrame.filter;
		wrapper.compoundProcessor = activeFrame.compoundProcessor;
		wrapper.decoder = activeFrame.decoder;
		// Owner is this delegate, not the sub-probe, so depth clamping uses the delegate's settings.
		wrapper.owner = this;
		
		return wrapper;
	}

}
