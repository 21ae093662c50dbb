package ultrasound.imaging;

/**
 * One head of the dual-head ProbeSx5. No spec this app accepts reaches it and its preset numbers are
 * nowhere in the tree, so it only builds the model from the spec it is handed; no numbers are
 * invented here.
 */
public class ProbeSx5A extends FrameResult {
    public ProbeSx5A(String spec) {
        // All settings come from the spec through FrameResult.
        super(spec);
    }
}
