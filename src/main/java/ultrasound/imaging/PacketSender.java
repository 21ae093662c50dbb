package ultrasound.imaging;

/**
 * Process-wide handler of the pulsed-Doppler path: takes one probe command at a time (busy stays
 * set for about a second after each, see DelayThread) and turns the 12288-byte spectrum block of
 * a frame (48 lines of 256 samples) into display data.
 */
public class PacketSender {
    protected static PacketSender instance = new PacketSender();
    /**
     * volatile: it is read and changed across threads.
     */
    public volatile boolean busy;
    public int command;
    public int value;
    protected int sequence;
    protected int length = 256;

    public static PacketSender getInstance() {
        return instance;
    }

    /**
     * A command arriving while the previous one is still held is dropped.
     */
    public synchronized void sendCommand(int command, int value) {
        if (busy)
            return;
        this.command = command;
        this.value = value;
        busy = true;
        new DelayThread(this).start();
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Returns the block's lines in time order, oldest first: line sequence % 48 is the newest.
     */
    public byte[] process(byte[] block) {
        // Bytes after the last whole line are dropped.
        int lines = block.length / 256;
        byte[] out = new byte[lines * 256];
        // The double modulo keeps newest in 0..lines-1 even for a negative sequence: -1 with 48
        // lines gives 47. A block under 256 bytes gives 0 lines, and % 0 throws
        // ArithmeticException.
        int newest = ((sequence % lines) + lines) % lines;
        for (int i = 0; i < lines; i++) {
            System.arraycopy(block, ((newest + 1 + i) % lines) * 256, out, i * 256, 256);
        }
        return out;
    }

    /**
     * Keeps the first length samples (1..256) of each of the block's lines.
     */
    public byte[] convert(byte[] block) {
        // length is clamped: 0 keeps 1 sample, 300 keeps 256.
        int keep = Math.max(1, Math.min(256, length));
        int lines = block.length / 256;
        byte[] out = new byte[lines * keep];
        for (int i = 0; i < lines; i++) {
            System.arraycopy(block, i * 256, out, i * keep, keep);
        }
        return out;
    }
}
