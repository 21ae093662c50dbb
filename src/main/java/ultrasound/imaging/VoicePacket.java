package ultrasound.imaging;

import java.io.Serializable;

/**
 * Colour-flow packet (focus 5): the colour box lines with their gate settings, signed samples.
 */
public class VoicePacket extends DataPacket {
    /**
     * Null until filled. Any field added to Params must be Serializable as well.
     */
    public Params data;

    public static class Params implements Serializable {
        public byte[] data;
        public byte[] filtered;
        public int start;
        public int end;
        public int channel;
        public int level;
        public int balance;
        public int filterRaw;
        public int trebleRaw;
        public int memoryRaw;
        public int power;
        public float frameRate;
    }
}
