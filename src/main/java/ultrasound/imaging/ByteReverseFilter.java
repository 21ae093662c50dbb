package ultrasound.imaging;

public class ByteReverseFilter {
    protected boolean blockMode = false;
    protected boolean enabled = false;
    protected int blockSize = 512;
    protected boolean paired = false;
    protected int sampleSize = 256;

    /**
     * Reverses the order of whole blocks, leaving the bytes inside each block unchanged.
     */
    public byte[] reverseBytes(byte[] bytes) {
        if (!this.enabled) {
            return bytes;
        }
        if (bytes == null) {
            return null;
        }
        // Input of one block or less is returned as it is.
        if (bytes.length <= this.blockSize) {
            return bytes;
        }
        // Trailing bytes past the last full block stay zero in the result; 1300 bytes with block
        // 512 give two swapped blocks and 276 zero bytes.
        int blocks = bytes.length / this.blockSize;
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < blocks; i++) {
            System.arraycopy(bytes, this.blockSize * i, result, ((blocks - 1) - i) * this.blockSize, this.blockSize);
        }
        return result;
    }

    public byte[] reverseBlocks(byte[] bytes, int start, int end) {
        if (!this.blockMode) {
            return bytes;
        }
        int total = bytes.length / this.sampleSize;
        int llow = start;
        int lhigh = end;
        // In paired mode the line indices are halved, so lines 10 to 21 become 5 to 10.
        if (this.paired) {
            llow /= 2;
            lhigh /= 2;
        }
        int total2 = (lhigh - llow) + 1;
        // An empty or too large range returns the input unchanged.
        if (total2 <= 0 || total < total2) {
            return bytes;
        }
        // The result holds only the requested count of samples, taken in reverse order from the
        // start of the input rather than from llow.
        byte[] result = new byte[(this.sampleSize * total2)];
        for (int i = 0; i < total2; i++) {
            System.arraycopy(bytes, this.sampleSize * ((total2 - 1) - i), result, this.sampleSize * i, this.sampleSize);
        }
        return result;
    }
}
