package ultrasound.imaging;

import java.io.Serializable;
import java.util.Date;

/**
 * Base frame record; the state checks all report false here, and subclasses may override them.
 */
public class Packet implements Serializable {
    public Date timestamp;
    public ExamConfig examConfig;
    public int channel;
    public int mode;

    public byte[] rawData;

    public boolean isLocked() {
        return false;
    }

    public boolean isStopped() {
        return false;
    }

    public boolean hasConfig() {
        // True only when a config is present and mirrored.
        return examConfig != null && examConfig.isMirrored();
    }

    public boolean isRecording() {
        return false;
    }

    public boolean isValid() {
        return false;
    }

    /**
     * Lets go of the image data, e.g. once the record has left the app's frame buffer.
     */
    public void release() {
        rawData = null;
    }
}
