package ultrasound.imaging;

/**
 * Base for the app's probe listeners: every callback does nothing until overridden.
 */
public class ViewerHelper {
    /**
     * Subclasses override only the callbacks they need; the rest stay no-ops.
     */
    public void onMessage(String message) {
    }

    public void onRecordStarted(Packet packet) {
    }

    public void onProbeChanged(ExamConfig config) {
    }

    public void onConnectionChanged(boolean connected) {
    }

    public void onFreezeChanged(boolean frozen) {
    }
}
