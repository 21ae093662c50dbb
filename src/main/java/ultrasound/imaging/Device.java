/*
 * Connects a scanner stream to its owning ScanBase. Setters write the device settings into a
 * ConfigPacket and also notify the owner. setEnabled(true) copies the owner's current settings
 * into that packet. readFrame appends a channel packet and a config trailer to outgoing frames on
 * fixed counter intervals. process turns each complete incoming frame into a DataPacket: the owner
 * transforms it, it is optionally compounded or sent to biopsy, then enhanced, and finally passed
 * to the listener. headerDirty links setChannelValue to buildChannelFrame.
 */
package ultrasound.imaging;

import android.util.Log;

public class Device extends StreamController {
    /**
     * Eight channel values plus mode, flag and extra bytes; buildChannelFrame serializes all of
     * them.
     */
    protected Settings channelData = new Settings();
    /**
     * Set by every accepted channel change and cleared when the channel packet is built, so that
     * packet goes out once per change.
     */
    protected boolean headerDirty;
    protected int sequence = 0;
    protected int filterMode;
    protected ConfigPacket config = new ConfigPacket();
    public CompoundProcessor compoundProcessor;

    public void setChannelValue(int value, int channel) {
        // Channels outside 0 to 7 are ignored: nothing is stored, headerDirty stays as it was, and
        // the sensor is not notified.
        if (channel >= 0 && channel < 8) {
            channelData.channelValues[channel] = value;
            headerDirty = true;
            getSensor().onChannelChanged(value, channel);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Settings are pushed only on enable; disabling only defers to the superclass.
        if (enabled) {
            ScanBase base = (ScanBase)owner;
            boolean powered = base.isPowered();
            int level = base.getDynamicRange();
            int gain = base.getGain();
            int filterMode = base.getFilterMode();
            boolean headerEnabled = base.isHeaderEnabled();
            setPowered(powered);
            setLevel(level);
            setGain3(gain);
            setFilterMode(filterMode);
            setHeaderEnabled(headerEnabled);
            // Re-sending all eight channels also sets headerDirty, so the next eligible readFrame
            // carries the channel packet.
            for (int i = 0; i < 8; i++) {
                setChannelValue(base.getChannelValue(i), i);
            }
        }
    }

    @Override
    public void process(byte[] data) {
        if (!isBlocked()) {
            // Only frame types of 2 or more produce a packet; lower values build nothing.
            int frameType = this.frameParser.feed(data);
            if (frameType >= 2) {
                DataPacket packet = new DataPacket();
                packet.timestamp = this.frameParser.timestamp;
                packet.examConfig = this.owner;
                packet.mode = getGainIndex();
                packet.channel = getQuality();
                packet.sampleCount = getMode();
                packet.valid = isEnabled();
                packet.channelIndex = getGain();
                packet.status = getFilterModeValue();
                // data is replaced by the parser's assembled frame before the owner transforms it.
                data = this.frameParser.getFrame();
                byte[] processed = this.owner.transform(data);
                if (this.compoundProcessor != null) {
                    byte flags = this.frameParser.getFrameIndex();
                    int mode = getGainIndex();
                    // Bit 3 of the frame index selects biopsy. Its low three bits choose the
                    // channel whose focus is used, and processed is nulled so no packet is
                    // emitted. Otherwise bits 4 to 6 give the compound position: 0x35 has bit 3
                    // clear and gives position 3.
                    if ((flags & 8) != 0) {
                        byte channel = (byte)(flags & 7);
                        int focus = (int)getSensor().getFocus(channel);
                        Log.d("AAA", "BIOPSY: " + channel + " : " + focus);
                        this.compoundProcessor.biopsy(processed, focus, mode);
                        processed = null;
                    } else {
                        byte position = (byte)((flags & 112) >> 4);
                        Log.d("AAA", "CMPOUND: " + (position & 255));
                        processed = this.compoundProcessor.compound(processed, position, mode);
                    }
                }
                // A null result from biopsy or compound ends processing with no packet.
                if (processed != null) {
                    packet.flags = 0;
                    // getFlags returns a signed byte, so the -128 mask tests bit 7; getFlags
                    // returns nonzero only when that bit is set.
                    if ((this.getFlags() & -128) != 0 && this.compoundProcessor != null && this.compoundProcessor.isActive()) {
                        packet.flags = this.compoundProcessor.getStatusFlags();
                    }
                    // Enhancement runs only when lines times samples equals the frame length, for
                    // example 128 × 512 = 65536 bytes. Any other length is dropped without notice.
                    if (this.owner.settings.lines > 0 && this.owner.settings.samples > 0 && this.owner.settings.lines * this.owner.settings.samples == processed.length) {
                        Enhancer enhancer = Enhancer.getInstance();
                        enhancer.setPresetIndex(packet.status);
                        enhancer.setEnhanceMode(getSequence());
                        packet.rawData = enhancer.enhance(processed, this.owner.settings.lines, this.owner.settings.samples);
                        // A failed enhancement drops the frame.
                        if (packet.rawData == null) {
                            return;
                        }
                        // With focus 1 the packet is first converted by Transformer at the current
                        // depth; otherwise the enhanced packet goes out as is.
                        if (this.focus == 1) {
                            Packet converted = Transformer.transform(packet, getDepth());
                            if (this.listener != null) {
                                this.listener.onPacket(converted);
                            }
                        } else if (this.listener != null) {
                            this.listener.onPacket(packet);
                        }
                    }
                }
            }
        }
    }

    @Override
    public byte[] readFrame(int ignored) {
        // Parts are appended in order: base frame, then channel packet, then trailer. Counter 20
        // yields both extra parts, 10 only the channel packet (if dirty), and 4 only the trailer.
        byte[] frame = super.readFrame(ignored);
        byte[] channels = buildChannelFrame(ignored);
        byte[] trailer = buildTrailer(ignored);
        frame = ImageFrame.concat(frame, channels);
        return ImageFrame.concat(frame, trailer);
    }

    public void setHeaderEnabled(boolean enabled) {
        config.setHeaderEnabled((byte)(enabled ? 1 : 0));
    }

    public void setPowered(boolean powered) {
        config.setPowered((byte)(powered ? 1 : 0));
        getSensor().onPoweredChanged(powered);
    }

    public int getChannelValue(int channel) {
        if (channel >= 0 && channel < 8)
            return channelData.channelValues[channel];
        return 0;
    }

    /**
     * A trailer is built on every fourth counter (0, 4, 8 and so on) from the current config.
     */
    protected byte[] buildTrailer(int counter) {
        if (counter % 4 != 0)
            return null;
        return config.buildPacket();
    }

    /**
     * The channel packet is sent only on multiples of 10 and only while dirty. Clearing the flag
     * here means a later change is needed to send it again.
     */
    protected byte[] buildChannelFrame(int counter) {
        if (counter % 10 != 0)
            return null;
        if (!headerDirty)
            return null;
        headerDirty = false;
        // The 16 bytes hold two fixed marker bytes, the mode and flag bytes, the low byte of each
        // of the eight channels, two extra bytes and two zero pad bytes.
        byte[] packet = new byte[16];
        packet[0] = (byte)94;
        packet[1] = (byte)229;
        packet[2] = channelData.modeByte;
        packet[3] = channelData.flagByte;
        packet[4] = (byte)(channelData.channelValues[0] & 0xFF);
        packet[5] = (byte)(channelData.channelValues[1] & 0xFF);
        packet[6] = (byte)(channelData.channelValues[2] & 0xFF);
        packet[7] = (byte)(channelData.channelValues[3] & 0xFF);
        packet[8] = (byte)(channelData.channelValues[4] & 0xFF);
        packet[9] = (byte)(channelData.channelValues[5] & 0xFF);
        packet[10] = (byte)(channelData.channelValues[6] & 0xFF);
        packet[11] = (byte)(channelData.channelValues[7] & 0xFF);
        packet[12] = (byte)(channelData.extraBytes[0] & 0xFF);
        packet[13] = (byte)(channelData.extraBytes[1] & 0xFF);
        packet[14] = 0;
        packet[15] = 0;
        return packet;
    }

    public void setLevel(int level) {
        config.setDynamicRange(level);
        getSensor().setDynamicRange(level);
    }

    public void setFilterMode(int filterMode) {
        // Filter modes outside 0 to 4 are ignored and the previous mode is kept.
        if (filterMode >= 0 && filterMode <= 4) {
            this.filterMode = filterMode;
            getSensor().setFilterMode(filterMode);
        }
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public byte getFlags() {
        byte flags = config.getFlags();
        // Returns the flags only when their top bit is set, otherwise 0.
        if ((flags & 128) != 0)
            return flags;
        return 0;
    }

    public void setGain3(int gain) {
        // The config keeps only the low byte of the gain (300 becomes 44), while the sensor
        // receives the full value.
        config.setGain((byte)(gain & 255));
        getSensor().setGain(gain);
    }

    public int getMode() {
        return config.getDynamicRange();
    }

    public int getFilterModeValue() {
        return filterMode;
    }

    public int getSequence() {
        return sequence;
    }

    public int getGain() {
        // Masking returns the gain as an unsigned value from 0 to 255.
        return config.getGain() & 255;
    }

    public boolean isEnabled() {
        // Reports the powered byte held in config, not the stream's enabled state.
        return config.getPowered() == 1;
    }

    public ScanBase getSensor() {
        return (ScanBase)this.owner;
    }

    public static class Settings {
        byte modeByte = 0;
        byte flagByte = 0;
        int[] channelValues = new int[8];
        byte[] extraBytes = new byte[2];
    }
}
