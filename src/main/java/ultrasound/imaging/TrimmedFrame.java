package ultrasound.imaging;

import java.io.Serializable;

public class TrimmedFrame extends DataPacket {

    public TrimmedData data;

    public static class TrimmedData implements Serializable {
        public int rows;           /** rows */
        public int columns;        /** columns */
        public int bitDepth;       /** quantization */
        public int lineStride;     /** line stride */
        public int offsetX;        /** offset x */
        public int offsetY;        /** offset y */
        public int gainLevel;      /** applied gain */
        public int blackLevel;
        public int frameCount;     /** frame ID */
        public byte[] trimmedData;    /** image data */
        public byte[] rawData;      /** raw data */
        public int trimLimit;     /** trim */
        public int peakLevel;      /** peeak */

        /**
         * Counts the 512-byte blocks whose first 16 bytes are not all 0xff
         * and keeps that many blocks from the start of the source.
         */
        public void trimBlankRows(byte[] src) {
            int sourceBlock = 512;
            int sourceBlockCount = 8;
            int maskLength = 16;
            boolean blank;
            int value;
            int i;
            int nonBlankBlockCount = 0;

            // Reads only the first eight 512-byte blocks, so src must be at least 3600 bytes long.
            for (i = 0; i < sourceBlockCount; ++i) {
                blank = true;
                for (int b = 0; b < maskLength; ++b) {
                    // Sign extension turns 0xff into -1 on both sides of the comparison.
                    value = src[i * sourceBlock + b];
                    if (value != (byte) 0xff) {
                        blank = false;
                        break;
                    }
                }
                if (!blank) {
                    ++nonBlankBlockCount;
                }
            }

            // If all eight blocks are blank, trimmedData ends up as an empty array.
            byte[] dst = new byte[nonBlankBlockCount * sourceBlock];
            System.arraycopy(src, 0, dst, 0, nonBlankBlockCount * sourceBlock);
            trimmedData = dst;
        }
    }

    @Override
    public boolean isRecording() {
        // Always reports true for this packet type.
        return true;
    }
}
