package ultrasound.imaging;

/**
 * Frame source driven by control packets that start with 'Z' then 0xA5. Incoming packets set the
 * enabled, gain index and quality state. Outgoing headers carry forced, zoom and exposure.
 */
public class StreamController extends ImageFrame
{
    protected boolean enabled;
    protected boolean forced;
    protected int holdCounter;
    protected int exposure;
    protected int quality;
    protected int gainIndex;
    protected int zoom;
    protected int pendingCommand;
    protected ConnectionManager sampler;
    protected int reserved = 0;

    @Override
    public void start()
    {
        if (sampler == null) {
            sampler = new ConnectionManager(this);
            sampler.startPolling();
        }
    }

    @Override
    public void setEnabled (boolean enabled)
    {
        super.setEnabled(enabled);
        if (enabled)
        {
            int gainLevel = owner.getGainLevel();
            int zoomLevel = owner.getZoomLevel();

            setExposure(gainLevel);
            setZoom(zoomLevel);

            setForced(false);
        }
    }

    @Override
    public void process(byte[] data)
    {
        // Frames are dropped while disabled, or during the hold period after setForced unless
        // forced is set.
        if (isBlocked()) { return; }

        int frameType = frameParser.feed(data);
        if (frameType >= 2)
        {
            Packet pkt = new Packet();
            pkt.timestamp = frameParser.timestamp;
            pkt.examConfig = owner;
            pkt.rawData = frameParser.getFrame();
            pkt.mode = getGainIndex();
            pkt.channel = getQuality();

            if (focus == 1)
            {
                pkt = Transformer.transform(pkt, getDepth());
            }

            if (listener != null)
            {
                listener.onFrame(pkt);
            }
        }
    }

    @Override
    public byte[] readFrame(int counter)
    {
        return ImageFrame.concat( buildCommandPacket(counter), buildHeader(counter));
    }

    @Override
    public void decreaseGain()
    {
        // Exposure steps down by one but never below 30, the same floor that setExposure applies.
        if (exposure>30) exposure--;

        owner.setGainLevel(exposure);
    }

    // Hook for subclasses, called when the device reports a change of the enabled flag
    protected void onEnabledChanged(boolean enabled)
    {
    }

    @Override
    public void onBytes(byte[] bytes)
    {
        // Only status packets of 4 or more bytes with the 'Z' 0xA5 prefix are parsed. Other input
        // is ignored.
        if (bytes.length >= 4 && bytes[0]=='Z' && bytes[1]==(byte)(0xA5))
        {
            boolean oldState = enabled;

            if ((bytes[2]&0x80) != 0)
                enabled = true;
            else enabled = false;

            gainIndex = bytes[2]&0x03; // 0-3

            // The 7-bit field maps linearly onto 30..105, rounded. Example: 127 maps to 105 and 0
            // maps to 30.
            quality = (int)(0.5+((30+(double)(bytes[3]&0x7F)/127*75))); // 30->105

            // Listeners are called only when the enabled flag actually changes, not on every
            // status packet.
            if (oldState != enabled)
            {
                onEnabledChanged(enabled);

                if (listener!=null)
                    listener.onStateChanged(enabled);
            }
        }
    }

    @Override
    public void close()
    {
        // setZoom clamps the result to 0..3, so stepping below zero stays at 0.
        setZoom(gainIndex - 1);
    }

    @Override
    public void setGain(int command)
    {
        if (owner==null) return;

        // Command values 1..13 are always accepted. The listed extra codes are accepted only for
        // linear owners. Anything else leaves the pending command unchanged.
        if ((command > 0 && command <= 13) || owner.isLinear() && (command == 40 || command == 44 || command == 48 || command == 0x95 || command == 0x99 || command == 0x9D || command == 0xA1 || command == 0xA5))
            pendingCommand = command;
    }

    public void setForced(boolean forced)
    {
        this.forced = forced;
        // Starting the hold period makes the next 8 headers keep the forced value instead of
        // following enabled. It also blocks incoming frames unless forced is set.
        holdCounter = 8;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        sampler.stopPolling();
    } // control packet format begins with Z (0x5A)

    /**
     * Builds the 4-byte 'Z' 0xA5 control header. Bit 0x20 marks headers sent after the hold has
     * expired, bit 0x80 marks forced, and the low two bits carry zoom.
     */
    protected byte[] buildHeader(int counter)
    {
        byte[] packet = new byte[]{90, (byte)(0xA5), 0, 0};
        if (holdCounter > 0)
        {
            holdCounter--;
        }
        else
        {
            forced = enabled;
            packet[2] |= 0x20;
        }

        if (forced)
        {
            packet[2] |= 0x80;
        }

        packet[2] |= (byte)(zoom&0x03);

        // Exposure 30..105 is scaled by 127/75 onto 0..127, then masked to 7 bits. Example: 105
        // becomes 127.
        packet[3]|=(byte)((int)(0.5 + (exposure - 30)/75.0*127) & 0x7F);

        return packet;
    }

    protected byte[] buildCommandPacket(int counter)
    {
        // A pending command is sent once and then cleared. With no pending command, null is
        // returned as the first part to concatenate.
        if (pendingCommand>0)
        {
            byte[] pkt = new byte[]{'\\', (byte)(0xC5), (byte)pendingCommand, (byte)pendingCommand};

            // Linear owners get a zero in the last byte instead of a repeat of the command.
            if (owner != null && owner.isLinear()) pkt[3] = 0;

            pendingCommand = 0;
            return pkt;
        }
        return null;
    }

    public void setExposure(int exposure)
    {
        // Exposure is clamped to 30..105 before it is stored and reported to the owner.
        if (exposure > 105)
            exposure = 105;
        else if (exposure < 30)
            exposure = 30;

        this.exposure = exposure;

        owner.setGainLevel(this.exposure);
    }

    @Override
    public void increaseGain()
    {
        if (exposure<105) exposure++;

        owner.setGainLevel(this.exposure);
    }

    public void setZoom(int zoom)
    {
        if (zoom < 0)
            zoom = 0;
        else if (zoom > 3)
            zoom = 3;

        this.zoom = zoom;

        owner.setZoomLevel(this.zoom);
    }

    @Override
    public void flush()
    {
        setZoom(gainIndex + 1);
    }

    @Override
    public boolean isBusy()
    {
        return enabled;
    }

    @Override
    public void toggleFreeze()
    {
        setForced(!enabled);
    }

    public int getQuality()
    {
        return quality;
    }

    public int getGainIndex()
    {
        return gainIndex;
    }

    protected boolean isBlocked()
    {
        return !enabled || (holdCounter > 0 && !forced);
    }
}
