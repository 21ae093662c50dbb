package ultrasound.imaging;

import java.io.Serializable;

/**
 * Colour-flow packet of PacketBuilder (mode 5): the filtered block and its tone-mapped rows.
 */
public class ScanFrame extends DataPacket {
    /**
     * Null until the builder fills it.
     */
    public ScanParams params;

    /**
     * A field added here must be Serializable too, or serializing these params fails.
     */
    public static class ScanParams implements Serializable {
        public byte[] data;
        public byte[] result;
        public int[] toneCurve;
        public int start;
        public int end;
        public int modeCode;
        public int lightMode;
        public int density;
        public int startTone;
        public int endTone;
    }
}
