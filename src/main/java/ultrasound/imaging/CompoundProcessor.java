package ultrasound.imaging;

/**
 * Spatial compounding of steered frames and the biopsy-needle band, both done by a ScanConverter
 * built for the probe's geometry. A frame is kept per steering position (0..7); a frame whose two
 * neighbouring positions are held is blended with them. A biopsy frame is not shown: it sets the
 * needle band that later compounded frames carry.
 */
public class CompoundProcessor {
    protected ScanConverter converter;
    protected byte[][] held = new byte[8][];
    protected int needleAngle;
    protected boolean needle;
    protected int statusFlags;

    public CompoundProcessor(ScanConverter converter, int needleAngle) {
        this.converter = converter;
        this.needleAngle = needleAngle;
    }

    public byte[] compound(byte[] frame, int position, int mode) {
        if (frame == null)
            return null;
        // Positions wrap modulo 8, so 9 lands on slot 1 and -1 on slot 7.
        position &= 7;
        held[position] = frame;
        // Bits are only ever set, never cleared; positions 0 and 3 give 0b1001.
        statusFlags |= 1 << position;
        // (position + 7) & 7 is the slot before, so slot 0 has neighbours 7 and 1.
        byte[] prev = held[(position + 7) & 7];
        byte[] next = held[(position + 1) & 7];
        byte[] out = frame;
        // Blending needs both neighbours held and of this frame's length; otherwise the frame goes
        // on unblended.
        if (prev != null && next != null && prev.length == frame.length && next.length == frame.length)
            out = converter.interpolate(prev, frame, next);
        if (needle)
            out = converter.applyShadow(out);
        // Without blending or band, out is the held frame itself; the clone keeps the caller's
        // array apart from it.
        return out.clone();
    }

    public void biopsy(byte[] frame, int focus, int mode) {
        if (frame == null)
            return;
        converter.rotate(frame, needleAngle);
        converter.updateShadow(focus, needleAngle);
        // Nothing in this class clears needle, so every later compounded frame gets the band.
        needle = true;
    }

    public boolean isActive() {
        return needle;
    }

    /**
     * One bit per steering position that has delivered a frame.
     */
    public int getStatusFlags() {
        return statusFlags;
    }
}
