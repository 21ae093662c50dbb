package ultrasound.imaging;

/**
 * One head of the dual-head DualChannelProbe. No spec this app accepts reaches it and its preset numbers are
 * nowhere in the tree, so it only builds the model from the spec it is handed; no numbers are
 * invented here.
 */
public class ChannelAProbe extends FrameResult {
    /**
     * All model setup happens in FrameResult from the given spec.
     */
    public ChannelAProbe(String spec) {
        super(spec);
    }
}
