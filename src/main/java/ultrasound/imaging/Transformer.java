package ultrasound.imaging;

/**
 * One M-mode step: the packet's scan line goes into the CineBuffer and the packet is passed on.
 */
public class Transformer {
    public static Packet transform(Packet packet, int line) {
        // The line is buffered before the packet moves on, and the same instance is returned.
        CineBuffer.getInstance().addFrame(packet, line);
        return packet;
    }
}
