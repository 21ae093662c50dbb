/*
 * Drives a device over a byte protocol. onBytes decodes the latest status frame into running,
 * frame rate, intensity, active, depth code and sequence, and notifies the listener on changes.
 * activate, deactivate, setForced and an accepted setZoom record a level, mute flag or command and
 * set initialized, which makes the next buildHeader emit a four-byte frame. setPowered and
 * setLevel always send a change, deferring a repeated value until buildTrailer next yields a
 * trailer.
 */
package ultrasound.imaging;

public class ProbeController extends Device {

    /**
     * Two-bit level, 0 to 3, placed in the low bits of header byte 2.
     */
    protected int level = 0;
    protected int depthCode = 0;
    /**
     * While false, buildHeader returns null; it is cleared by buildHeader once holdCount has run
     * out.
     */
    protected boolean initialized = false;
    protected boolean muted = false;
    protected boolean active = false;
    protected boolean invertPending = false;
    protected boolean pendingInverted = false;
    /**
     * Last power value passed to the superclass, compared to detect repeats.
     */
    protected boolean inverted = false;
    protected int pendingLevel = 0;
    protected boolean levelPending = false;
    /**
     * Last value passed to super.setLevel, compared to detect repeats.
     */
    protected int lastLevel = 0;
    protected int reportedSequence = 0;
    protected int intensity = 0;
    protected boolean running = false;
    protected int frameRate = 0;
    protected int holdCount = 0;
    /**
     * Sent once in the low seven bits of header byte 3 and then cleared; activate queues 0x55 and
     * deactivate 0x5a.
     */
    protected int queuedCommand = 0;

    public ProbeController() {
    }

    public void activate() {
        queuedCommand = 0x55;
        if (!initialized) {
            muted = running;
            level = intensity;
        }
        initialized = true;
    }

    @Override
    public void onBytes(byte[] data) {
        boolean prevRunning = running;
        int prevSequence = reportedSequence;
        // The search starts 12 bytes before the end, so a matched frame always has at least 12
        // bytes and index i+1 is in range. Shorter input leaves all state unchanged.
        if (data.length >= 12) {
            int offset = data.length - 12;
            boolean found = false;
            byte[] packet = data;
            int i = offset;
            // search backwards for the last status frame starting with 0xAB 0xBA
            while (i >= 0) {
                if (data[i] == (byte) 0xab && data[i + 1] == (byte) 0xba) {
                    found = true;
                    packet = new byte[data.length - i];
                    for (int j = 0; j < packet.length; j++) {
                        packet[j] = data[i + j];
                    }
                    break;
                }
                i--;
            }
            // Byte 2 bit 7 gives running, byte 3 the sequence, the low six bits of byte 4 the
            // frame rate, the low two bits of byte 5 the intensity, byte 6 active and byte 7 the
            // depth code.
            if (found) {
                if ((packet[2] & 0x80) != 0) {
                    running = true;
                } else {
                    running = false;
                }
                // Maps 0..63 linearly onto 30..105 and rounds; for example, 32 gives 30 + 38.10 +
                // 0.5 = 68.6, truncated to 68.
                frameRate = (int) (30.0 + (float) (packet[4] & 0x3f) / 63.0 * 75.0 + 0.5);
                intensity = packet[5] & 3;
                if (packet[6] != 0) {
                    active = true;
                } else {
                    active = false;
                }
                depthCode = packet[7] & 0xff;
                reportedSequence = packet[3] & 0xff;
            }
        }
        // Changes are compared against values saved before parsing, so callbacks fire only when a
        // frame altered them; onEnabledChanged runs before the listener.
        if (prevRunning != running) {
            onEnabledChanged(running);
            if (listener != null) {
                listener.onRunningChanged(running);
            }
        }
        if (prevSequence != reportedSequence && listener != null) {
            listener.onSequenceChanged(reportedSequence);
        }
    }

    @Override
    public void close() {
        // Steps down from the reported intensity, not the stored level: intensity 2 requests zoom
        // 1, and at 0 nothing happens.
        int index = intensity;
        if (index > 0) {
            index--;
            setZoom(index);
        }
    }

    @Override
    public void setForced(boolean mute) {
        muted = mute;
        // With holdCount 8, the next eight headers carry the forced mute flag while counting down.
        // The ninth finds 0, clears initialized, resets muted to running, and is the last header
        // until another command.
        holdCount = 8;
        if (!initialized) {
            queuedCommand = 0;
            level = intensity;
        }
        initialized = true;
    }

    @Override
    public byte[] buildHeader(int counter) {
        if (!initialized) return null;
        if (holdCount <= 0) {
            initialized = false;
        }
        // command frame: 0x5A 0xA5, mute flag with level, pending command
        byte[] header = new byte[4];
        header[0] = (byte) 0x5a;
        header[1] = (byte) 0xa5;
        header[2] = 0;
        header[3] = 0;
        if (holdCount > 0) {
            holdCount--;
        } else {
            muted = running;
        }
        if (muted) {
            header[2] = (byte) (header[2] | 0x80);
        }
        // Header byte 2 holds the mute flag in bit 7 and the level in bits 0-1; muted with level 2
        // gives 0x82.
        header[2] = (byte) (header[2] | (level & 0x03 & 0xff));
        header[3] = (byte) (header[3] | (queuedCommand & 0x7f & 0xff));
        if (queuedCommand != 0) {
            queuedCommand = 0;
        }
        return header;
    }

    @Override
    public void setPowered(boolean on) {
        // repeating the current value: send the opposite now, the requested one after the next trailer
        if (on == inverted) {
            invertPending = true;
            pendingInverted = on;
            // For example, with inverted true, setPowered(true) sends false now and stores true as
            // pending.
            on = !on;
            inverted = on;
            super.setPowered(inverted);
        } else {
            super.setPowered(on);
            inverted = on;
        }
    }

    @Override
    public void setExposure(int value) {
    }

    public void deactivate() {
        queuedCommand = 0x5a;
        if (!initialized) {
            muted = running;
            level = intensity;
        }
        initialized = true;
    }

    @Override
    public void setZoom(int index) {
        // Indices outside 0..3 are ignored and leave initialized untouched.
        if (index >= 0 && index <= 3) {
            level = index;
        } else {
            return;
        }
        if (!initialized) {
            muted = running;
            queuedCommand = 0;
        }
        initialized = true;
    }

    @Override
    public void flush() {
        int index = intensity;
        // Steps up from the reported intensity, to at most 3.
        if (index < 3) {
            index++;
            setZoom(index);
        }
    }

    @Override
    public boolean isBusy() {
        return running;
    }

    /**
     * Pending power and level values are applied only after a trailer has actually been built.
     */
    @Override
    protected byte[] buildTrailer(int counter) {
        // Pending values are replayed through setPowered and setLevel, which now see a different
        // last value and pass them straight to the superclass.
        byte[] trailer = super.buildTrailer(counter);
        if (trailer != null) {
            if (invertPending) {
                setPowered(pendingInverted);
                invertPending = false;
            }
            if (levelPending) {
                setLevel(pendingLevel);
                levelPending = false;
            }
        }
        return trailer;
    }

    @Override
    public void toggleFreeze() {
        setForced(!running);
    }

    @Override
    public int getQuality() {
        return frameRate;
    }

    @Override
    public void setLevel(int value) {
        // The same level twice is sent as level+1 now and the requested value after the next
        // trailer, so the device always sees a change.
        if (value != lastLevel) {
            super.setLevel(value);
            lastLevel = value;
        } else {
            levelPending = true;
            pendingLevel = value;
            // With lastLevel 5, setLevel(5) sends 6 now and 5 after the next trailer.
            lastLevel = lastLevel + 1;
            super.setLevel(lastLevel);
        }
    }

    @Override
    public int getGainIndex() {
        return intensity;
    }

    @Override
    public boolean isBlocked() {
        // Not running means blocked; while running, the controller is blocked only during an
        // unmuted hold.
        if (!running) return true;
        if (muted) return false;
        return holdCount > 0;
    }

    @Override
    public int getMode() {
        // Rounds the depth code down to a multiple of ten; for example, 47 gives 40.
        int m = depthCode / 10 * 10 & 0xff;
        return (byte) m;
    }

    @Override
    public boolean isEnabled() {
        return active;
    }
}
