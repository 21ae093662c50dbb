/*
 * Reorders byte arrays by reversing the order of fixed-size chunks. reverseBytes works only when
 * enabled and uses blockSize chunks over the whole array. reverseBlocks works only in blockMode
 * and uses sampleSize chunks over a requested index range.
 */
package ultrasound.imaging;

public class ByteReverseFilter {
    protected boolean blockMode = false;
    protected boolean enabled = false;
    protected int blockSize = 512;
    protected boolean paired = false;
    protected int sampleSize = 256;

    public byte[] reverseBytes(byte[] bytes) {
        if (!this.enabled) {
            return bytes;
        }
        if (bytes == null) {
            return null;
        }
        // Input of one block or less comes back as the same array, not a copy.
        if (bytes.length <= this.blockSize) {
            return bytes;
        }
        // Example: 1300 bytes with blockSize 512 gives 2 blocks. Block 0 lands at offset 512 and
        // block 1 at offset 0. Bytes 1024 to 1299 are not copied and stay zero in the result.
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
        int available = bytes.length / this.sampleSize;
        int first = start;
        int last = end;
        // In paired mode the indices are halved. Start 4 and end 9 become 2 and 4, which gives a
        // count of 3.
        if (this.paired) {
            first /= 2;
            last /= 2;
        }
        int count = (last - first) + 1;
        // An empty or inverted range, or a request for more samples than the input holds, returns
        // the input unchanged.
        if (count <= 0 || available < count) {
            return bytes;
        }
        // The result holds only the requested count of samples, taken in reverse order from the
        // start of the input rather than from first.
        byte[] result = new byte[(this.sampleSize * count)];
        for (int i = 0; i < count; i++) {
            System.arraycopy(bytes, this.sampleSize * ((count - 1) - i), result, this.sampleSize * i, this.sampleSize);
        }
        return result;
    }
}
