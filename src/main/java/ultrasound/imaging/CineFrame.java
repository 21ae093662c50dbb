package ultrasound.imaging;

import java.io.Serializable;
import java.util.Date;

/**
 * One M-mode scan line with its line index and time.
 */
public class CineFrame implements Serializable {
    public byte[] data;
    public int line;
    public Date timestamp;

    /**
     * Stores the given array and date as they are; nothing is copied.
     */
    public CineFrame(byte[] data, int line, Date timestamp) {
        this.data = data;
        this.line = line;
        this.timestamp = timestamp;
    }
}
