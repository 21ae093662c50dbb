/*
 * A Device that takes its reported state from status records in incoming bytes rather than from
 * config. It also re-sends settings that repeat the last sent value. When power, gain or level is
 * set to the value last sent, it first sends a different value, queues the requested one, and
 * applies the queue on the next trailer. buildHeader writes freeze, zoom and exposure-step bits
 * and counts down the hold timers that setForced and setZoom start. isBlocked combines the
 * enabled, forced and hold state to gate Device.process.
 */
package ultrasound.imaging;

public class ExtendedDevice extends Device {
    protected int pendingGain;
    protected int pendingLevel;
    protected boolean pendingPower;
    protected boolean powerPending;
    protected boolean levelPending;
    protected boolean gainPending;
    protected boolean powerState;
    protected int lastLevel;
    protected int lastGain;
    protected int zoomHold;
    protected int modeValue;
    protected int gainValue;
    protected boolean enabledFlag;

    @Override
    public void setEnabled(boolean enabled) {
        // Does not call the superclass, so enabling here pushes no owner settings; it only
        // notifies the listener.
        if (this.listener != null)
            this.listener.onEnabledChanged(enabled);
    }

    @Override
    public void decreaseGain() {
        // exposure is a pending step count that buildHeader consumes one step per header.
        this.exposure--;
    }

    @Override
    public void onBytes(byte[] bytes) {
        boolean wasEnabled = this.enabled;
        // Records shorter than 12 bytes are skipped. Starting 12 bytes from the end keeps reads up
        // to index+8 in bounds.
        if (bytes.length >= 12) {
            int index = bytes.length - 12;
            boolean found = false;
            // Search backwards for the status marker
            while (index >= 0) {
                // Searching backwards means the last marker in the buffer supplies the status.
                if (bytes[index] == (byte)171 && bytes[index + 1] == (byte)186) {
                    found = true;
                    break;
                }
                index--;
            }
            if (found) {
                // Bit 7 of the byte two after the marker sets enabled.
                if ((bytes[index + 2] & 128) != 0)
                    this.enabled = true;
                else
                    this.enabled = false;

                double raw = (float)(bytes[index + 4] & 127);
                // Maps 0 to 127 onto a quality value: 0 gives 30, 126 gives 105, and 127 gives 105
                // after truncation.
                quality = (int)(raw / 126.0 * 75.0 + 30.0 + 0.0);
                // gainIndex is the low two bits, from 0 to 3.
                gainIndex = bytes[index + 5] & 3;
                if ((bytes[index + 6] & 255) != 0)
                    this.enabledFlag = true;
                else
                    this.enabledFlag = false;
                modeValue = bytes[index + 7] & 255;
                gainValue = bytes[index + 8] & 255;
            }
        }

        // The listener hears only when enabled actually flips.
        if (wasEnabled != this.enabled && this.listener != null)
            this.listener.onStateChanged(this.enabled);
    }

    @Override
    public void setExposure(int value) {
    }

    @Override
    public void close() {
        // Zoom steps one below the gain index; setZoom clamps it to 0 to 3 and starts a 12-header
        // hold. flush steps one above.
        setZoom(this.gainIndex - 1);
    }

    @Override
    public void setForced(boolean forced) {
        this.forced = forced;
        // Starts a 12-header hold. isBlocked blocks during it unless forced, and buildHeader then
        // resets forced to enabled.
        this.holdCounter = 12;
    }

    @Override
    protected byte[] buildHeader(int counter) {
        byte[] packet = new byte[]{90, (byte)165, 0, 0};
        // While the hold counts down, forced keeps its set value. Once it reaches zero, forced
        // follows enabled on each header and bit 5 of byte 2 is set.
        if (holdCounter > 0)
            holdCounter--;
        else {
            this.forced = enabled;
            packet[2] |= 1 << 5;
        }

        if (forced)
            packet[2] |= (1 << 7);
        // A zoom set by setZoom holds for 12 headers, then follows the device's gain index again.
        if (zoomHold > 0)
            zoomHold--;
        else
            this.zoom = gainIndex;

        // The low two bits of byte 2 carry the zoom.
        packet[2] = (byte)(packet[2] | (zoom & 3));
        int toggle = 0;
        // Each header takes one exposure step: a positive count sends 90 and counts down, a
        // negative one sends 85 and counts up. Exposure 2 yields 90, 90, then 0.
        if (this.exposure != 0){
            if (this.exposure > 0){
                toggle = 90;
                this.exposure--;
            }else {
                toggle = 85;
                this.exposure++;
            }
        }
        packet[3] = (byte)((byte)(toggle & 127) | packet[3]);

        return packet;
    }

    @Override
    public void setPowered(boolean powered) {
        // powerState is the last value sent. Calling setPowered(true) twice sends true, then
        // false, then true again with the next trailer.
        if (powered != this.powerState) {
            super.setPowered(powered);
            this.powerState = powered;
        } else {
            // Send the opposite value first; the requested one is resent with the next trailer
            this.powerPending = true;
            this.pendingPower = powered;
            this.powerState = !powered;
            super.setPowered(this.powerState);
        }
    }

    @Override
    public void increaseGain() {
        this.exposure++;
    }

    @Override
    public void setZoom(int zoom) {
        if (zoom < 0)
            zoom = 0;
        else if (zoom > 3)
            zoom = 3;
        this.zoom = zoom;
        this.zoomHold = 12;
    }

    @Override
    public void flush() {
        setZoom(this.gainIndex + 1);
    }

    @Override
    public boolean isBusy() {
        return this.enabled;
    }

    @Override
    protected byte[] buildTrailer(int counter) {
        byte[] trailer = super.buildTrailer(counter);
        if (trailer != null) {
            if (this.powerPending) {
                setPowered(this.pendingPower);
                this.powerPending = false;
            }
            if (this.gainPending) {
                setGain3(this.pendingGain);
                this.gainPending = false;
            }
            if (this.levelPending) {
                setLevel(this.pendingLevel);
                this.levelPending = false;
            }
        }
        return trailer;
    }

    @Override
    public void toggleFreeze() {
        // Freeze requests forcing to the opposite of the device's enabled status.
        setForced(!this.enabled);
    }

    @Override
    public int getQuality() {
        return quality;
    }

    @Override
    public void setLevel(int value) {
        if (value != this.lastLevel) {
            super.setLevel(value);
            this.lastLevel = value;
        } else {
            this.levelPending = true;
            this.pendingLevel = value;
            // A repeated level sends value+1 first, for example 5 sends 6, then 5 later.
            this.lastLevel = value + 1;
            super.setLevel(this.lastLevel);
        }
    }

    @Override
    public int getGainIndex() {
        return gainIndex;
    }

    @Override
    protected boolean isBlocked() {
        // Frames are blocked while the device is not enabled. forced overrides a running hold;
        // otherwise frames are blocked until the hold expires.
        if (!this.enabled) {
            return true;
        }

        if (this.forced) {
            return false;
        }

        if (this.holdCounter > 0) {
            return true;
        }

        return false;
    }

    @Override
    public void setGain3(int value) {
        if (value != this.lastGain) {
            super.setGain3(value);
            this.lastGain = value;
        } else {
            this.gainPending = true;
            this.pendingGain = value;
            // A repeated gain sends one less first, or 1 when the value is 0 or below. Either way
            // it differs from the queued value.
            if (value > 0)
                this.lastGain = value - 1;
            else
                this.lastGain = 1;
            super.setGain3(this.lastGain);
        }
    }

    @Override
    public int getMode() {
        // These getters report the values parsed in onBytes, so DataPacket fields follow the
        // device status.
        return modeValue;
    }

    @Override
    public int getGain() {
        return gainValue;
    }

    @Override
    public boolean isEnabled() {
        return enabledFlag;
    }
}
