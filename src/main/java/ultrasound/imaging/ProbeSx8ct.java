/*
 * Builds an SX-8CT probe delegate from an A sub-probe and a differently named B sub-probe. It can
 * rebuild itself with the same modes, and it wraps the active sub-probe's frame source in a
 * ReverseFlagProbe.
 */
package ultrasound.imaging;

public class ProbeSx8ct extends ProbeDelegate {

	public ProbeSx8ct(String name) {
		super(name);

		if (name.startsWith("SX-8CT ") == false)
			return;

		buildDescription("WXP");

		int index = this.rawSpec.indexOf(" ");
		String nameA = name.substring(0, index) + "A" + name.substring(index);
		// The B name drops the three characters before the space, so 'SX-8CT x' gives 'SX-1CB x',
		// while A gives 'SX-8CTA x'.
		String nameB = name.substring(0, index - 3) + "1CB" + name.substring(index);

		primary = new ProbeSx8ctA(nameA);
		secondary = new ProbeSx8ctB(nameB);

		setMode(0);
	}

	@Override
	public FrameResult copyProbe(){
		// The copy is rebuilt from rawSpec, which must start with 'SX-8CT ' for primary to be a
		// ProbeSx8ctA; the head's mode is copied before the delegate's setMode runs.
		ProbeDelegate copy = new ProbeSx8ct(rawSpec);
		copy.mode = mode;
		ProbeSx8ctA primaryHead = (ProbeSx8ctA)primary;
		ProbeSx8ctA copyHead = (ProbeSx8ctA)copy.primary;
		copyHead.setMode(primaryHead.mode);
		copy.setMode(mode);
		return copy;
	}

	@Override
	public boolean isSupported(){
		return true;
	}
	
	@Override
	public boolean isActive(){
		return true;
	}

	@Override
	public ImageFrame createFrameSource(){
		ReverseFlagProbe wrapper = new ReverseFlagProbe();
		
		ChannelSettings activeFrame = (ChannelSettings) active.createFrameSource();
		wrapper.frameParser = activeFrame.frameParser;
		
		wrapper.filter = activeFrame.filter;
		wrapper.compoundProcessor = activeFrame.compoundProcessor;
		wrapper.decoder = activeFrame.decoder;
		wrapper.setSequence(activeFrame.getSequence());
		// owner is set before setDepth because the clamp reads owner.settings.lines; depth starts
		// at half the active sub-probe's lines, e.g. 64 of 128.
		wrapper.owner = this;
		
		wrapper.setDepth(active.settings.lines/2);
		return wrapper;
	}


}
