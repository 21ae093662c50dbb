/*
 * A packet that carries per-frame device state; getSamples needs examConfig to be a ScanBase and
 * passes valid and channelIndex to it.
 */
package ultrasound.imaging;

public class DataPacket extends Packet {
    public boolean valid;

    public int channelIndex;
    public int status;
    public int flags;
    public int sampleCount;

    public float[] getSamples() {
        return ((ScanBase)this.examConfig).computeSamples(valid, channelIndex);
    }
}
