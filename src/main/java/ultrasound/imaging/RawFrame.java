/*
 * Holds one raw frame as a data packet whose payload records geometry, levels and byte arrays, and
 * can rebuild pixelData from a source buffer by dropping blank 512-byte blocks.
 */
package ultrasound.imaging;

import java.io.Serializable;

public class RawFrame extends DataPacket {

    public FrameData data;

    public static class FrameData implements Serializable {
        public int parity;
        public int rows;                       /** rows */
        public int columns;                    /** columns */
        public int bitDepth;                   /** quantization */
        public int lineStride;                 /** line stride */
        public int offsetX;                    /** offset x */
        public int offsetY;                    /** offset y */
        public int gainLevel;                  /** applied gain */
        public int blackLevel;
        public int frameCount;                 /** frame ID */
        public byte[] pixelData;        /** image data */
        public byte[] maskData;         /** mask data */
        public int thresholdLevel;             /** threshold */
        public int averageLevel;               /** average */
        public int peakLevel;                  /** peeak */
        public float scale;                    /** scale */

        /**
         * Keeps only the 512-byte blocks whose first 16 bytes are not all 0xff.
         */
        public void removeBlankRows(byte[] src) {
            byte[] scratch = new byte[src.length];
            byte[] nonMaskedData;

            // Only the first eight blocks are examined, so src must hold at least 4096 bytes;
            // later bytes are ignored.
            int sourceBlock = 512;
            int sourceBlockCount = 8;
            int maskLength = 16;

            boolean skipBlock;
            int maskItem;
            int k;
            int keptBlockCount = 0;
            for (k = 0; k < sourceBlockCount; ++k) {
                skipBlock = true;
                for (int b = 0; b < maskLength; ++b) {
                    maskItem = src[k * sourceBlock + b];
                    // The byte is widened to an int with its sign, so it is compared with (byte)
                    // 0xff, which is -1; a block is skipped only when all 16 leading bytes match.
                    if (maskItem != (byte) 0xff) {
                        skipBlock = false;
                        break;
                    }
                }
                if (!skipBlock) {
                    // Kept blocks are packed in order: if only blocks 1 and 5 are kept, they land
                    // at offsets 0 and 512.
                    System.arraycopy(src, k * sourceBlock, scratch, keptBlockCount * sourceBlock, sourceBlock);
                    ++keptBlockCount;
                }
            }

            // The result holds keptBlockCount * 512 bytes, empty when all eight blocks are blank,
            // and replaces pixelData outright.
            nonMaskedData = new byte[keptBlockCount * sourceBlock];
            System.arraycopy(scratch, 0, nonMaskedData, 0, keptBlockCount * sourceBlock);

            pixelData = nonMaskedData;
        }
    }
}
