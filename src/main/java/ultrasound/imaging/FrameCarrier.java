package ultrasound.imaging;

/**
 * Packet carrying frame settings; it always reports itself valid.
 */
public class FrameCarrier extends DataPacket {
    public FrameSettings frame;

    public FrameCarrier() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static class FrameSettings {
        /**
         * Sixteen histogram bins.
         */
        public int[] histogram = new int[16];
        public byte[] samples;
        public int gainLevel;
        public int depth;
        public int offset;
        public byte[] lut;
        public int frameCount;
        public int lastIndex;
        public int sampleCount;
        public int lines;
    }
}
