package ultrasound.imaging;

/**
 * Power-Doppler packet (focus 6): the colour box lines with their gate settings, unsigned samples; the
 * same fields as the colour-flow packet's.
 */
public class AltPacket extends DataPacket {
    public Params data;

    /**
     * Adds no fields to VoicePacket.Params.
     */
    public static class Params extends VoicePacket.Params {
    }
}
