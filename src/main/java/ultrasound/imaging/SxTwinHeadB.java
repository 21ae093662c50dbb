package ultrasound.imaging;

/**
 * One head of the dual-head SxTwinDevice. No spec this app accepts reaches it and its preset numbers are
 * nowhere in the tree, so it only builds the model from the spec it is handed; no numbers are
 * invented here.
 */
public class SxTwinHeadB extends FrameResult {
    public SxTwinHeadB(String spec) {
        // The spec passes through unchanged; this class adds no preset numbers.
        super(spec);
    }
}
