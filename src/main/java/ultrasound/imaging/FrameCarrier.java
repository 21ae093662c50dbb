/*
 * A data packet that always reports itself valid and carries a FrameSettings record: frame bytes
 * with start and end, interpolated rows, sixteen crop lines with crop bounds, and mode fields.
 */
package ultrasound.imaging;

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
         * Sixteen crop line numbers.
         */
        public int[] cropLines = new int[16];
        public byte[] data;
        public int end;
        public int start;
        public int colorModeOffset;
        public byte[] interpolatedRows;
        public int cropStartLine;
        public int cropEndLine;
        public int density;
        public int lightMode;
    }
}
