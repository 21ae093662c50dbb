package ultrasound.imaging;

/**
 * One head of the dual-head ProbeSx8ct. No spec this app accepts reaches it and its preset
 * numbers are nowhere in the tree, so it only builds the model from the spec it is handed and
 * keeps the mode that ProbeSx8ct.copyProbe carries over; no numbers are invented here.
 */
public class ProbeSx8ctA extends FrameResult {
    /**
     * Stored as given, with no range check; the other values come from FrameResult.
     */
    public int mode;

    public ProbeSx8ctA(String spec) {
        super(spec);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
