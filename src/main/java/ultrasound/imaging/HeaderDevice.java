/*
 * Adds bit 4 to byte 2 of every base header while headerFlag is set; setHeaderFlag switches this
 * for the following headers.
 */
package ultrasound.imaging;

public class HeaderDevice extends StreamController {
    protected boolean headerFlag;

    @Override
    protected byte[] buildHeader(int counter) {
        byte[] packet = super.buildHeader(counter);
        if (headerFlag)
            packet[2] |= 1 << 4;
        return packet;
    }

    public void setHeaderFlag(boolean enabled) {
        this.headerFlag = enabled;
    }
}
