/*
 * Holds settings for a 16-byte control packet and turns them into bytes with a checksum. Setters
 * store a value and raise the dirty flag. buildPacket returns a packet only while that flag is set
 * and clears it, so callers can poll buildPacket and send any non-null array it returns.
 */
package ultrasound.imaging;

import android.util.Log;

/**
 * Settings for the 16-byte 'Y' control packet. Every setter except setPan and setDirty marks
 * the packet dirty, so the next buildPacket emits it.
 */
public class ControlPacket
{
    private byte brightness;
    private byte channel;
    private byte saturation;
    private byte hue;
    private byte filter;
    private int pan;

    public byte getThreshold()
    {
        return this.threshold;
    }

    /**
     * Passing true makes the next buildPacket resend unchanged values; passing false drops a
     * pending send.
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public void setFilter(byte filter)
    {
        this.filter = filter;
        this.dirty = true;
    }

    public void setPan(int pan)
    {
        this.pan = pan;
    }

    public byte getOffset()
    {
        return this.offset;
    }

    public void setThreshold(byte threshold)
    {
        this.threshold = threshold;
        this.dirty = true;
    }

    public byte getBrightness()
    {
        return this.brightness;
    }

    public void setOffset(byte offset)
    {
        this.offset = offset;
        this.dirty = true;
    }

    public byte getVolume()
    {
        return this.volume;
    }

    public void setBrightness(byte brightness)
    {
        this.brightness = brightness;
        this.dirty = true;
    }

    public byte getSaturation()
    {
        return this.saturation;
    }

    public void setVolume(byte volume)
    {
        this.volume = volume;
        this.dirty = true;
    }

    public byte getChannel()
    {
        return this.channel;
    }

    public void setSaturation(byte saturation)
    {
        this.saturation = saturation;
        this.dirty = true;
    }

    public byte getHue()
    {
        return this.hue;
    }

    public void setChannel(byte channel)
    {
        this.channel = channel;
        this.dirty = true;
    }

    public int getPan()
    {
        return this.pan;
    }

    public void setHue(byte hue) {
        this.hue = hue;
        this.dirty = true;
    }

    byte[] buildPacket()
    {
        // An unchanged packet yields null, and building clears the flag, so each change is sent
        // once. mode and pan are not part of the packet.
        if (!this.dirty)
            return null;
        this.dirty = false;
        // Layout: bytes 0 and 1 are the fixed header 'Y' and 149, bytes 2, 3 and 14 are zero,
        // bytes 4 to 13 carry brightness through byte13 in the order written here, and byte 15
        // holds the checksum.
        byte[] packet = { (byte)'Y', (byte)(149), 0, 0, this.brightness, this.channel, this.saturation, this.hue, this.filter, this.threshold, this.offset, this.volume, this.byte12, this.byte13, 0, 0 };
        int checksum = 0;
        int i = 0;
        for (;;)
        {
            // The loop also adds byte 15 while it is still 0, so only bytes 0 to 14 count toward
            // the sum.
            if (i > 15)
            {
                // Negating the low byte makes all 16 bytes sum to a multiple of 256. Example:
                // bytes summing to 0x1A3 have low byte 0xA3, giving checksum 0x5D, and 0xA3 + 0x5D
                // = 0x100.
                packet[15] = (byte)((0 - (checksum & 0xFF)) & 0xFF);
                Log.d("PPP", "DR: " + this.filter);
                return packet;
            }
            checksum += (packet[i] & 0xFF);
            i++;
        }
    }

    public void setByte12(byte byte12) {
        this.byte12 = byte12;
        this.dirty = true;
    }

    public void setByte13(byte byte13) {
        this.byte13 = byte13;
        this.dirty = true;
    }

    public void setMode(byte mode) {
        this.mode = mode;
        this.dirty = true;
    }

    private byte threshold;
    private byte offset;
    private byte volume;
    private byte mode;
    private byte byte12;
    private byte byte13;
    private boolean dirty;
}
