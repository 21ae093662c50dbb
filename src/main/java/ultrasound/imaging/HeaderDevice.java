package ultrasound.imaging;

/**
 * Adds an optional bit to the base header.
 */
public class HeaderDevice extends StreamController {
    protected boolean enabled2;

    @Override
    protected byte[] buildHeader(int counter) {
        byte[] packet = super.buildHeader(counter);
        // Sets bit 4 of header byte 2 without touching the other bits.
        if (enabled2)
            packet[2] |= 1 << 4;
        return packet;
    }

    public void setHeaderFlag(boolean enabled) {
        this.enabled2 = enabled;
    }
}
