/*
 * Holds the ten variable bytes, positions 4 through 13, of a 16-byte frame and builds that frame
 * only when something has changed. Each setter marks the object dirty. toBytes returns null when
 * the object is clean; otherwise it clears the flag, places the bytes between a fixed two-byte
 * header and zero padding, and writes a checksum in the last slot.
 */
package ultrasound.imaging;

import android.util.Log;

public class Packet2{
    private byte byte4;
    private byte byte5;
    private byte byte6;
    private byte byte7;
    private byte byte8;
    private byte byte9;
    private byte byte10;
    private byte byte11;
    private byte byte12;
    private byte byte13;

    /**
     * Set by every setter and by setDirty(true); cleared by toBytes or setDirty(false).
     */
    private boolean dirty;

    public byte getByte6() {
        return byte6;
    }

    public void setByte6(byte byte6) {
        this.byte6 = byte6;
        dirty = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public byte getByte9() {
        return byte9;
    }

    public void setByte9(byte byte9) {
        this.byte9 = byte9;
        dirty = true;
    }

    public byte getByte13() {
        return byte13;
    }

    public void setByte13(byte byte13) {
        this.byte13 = byte13;
        dirty = true;
    }

    public byte getByte12() {
        return byte12;
    }

    public void setByte12(byte byte12) {
        this.byte12 = byte12;
        dirty = true;
    }

    public byte getByte8() {
        return byte8;
    }

    public void setByte8(byte byte8) {
        this.byte8 = byte8;
        dirty = true;
    }

    public byte getByte10() {
        return byte10;
    }

    public void setByte10(byte byte10) {
        this.byte10 = byte10;
        dirty = true;
    }

    public byte getByte4() {
        return byte4;
    }

    public void setByte4(byte byte4) {
        this.byte4 = byte4;
        dirty = true;
    }

    public byte getByte7() {
        return byte7;
    }

    public void setByte7(byte byte7) {
        this.byte7 = byte7;
        dirty = true;
    }

    public byte getByte5() {
        return byte5;
    }

    public void setByte5(byte byte5) {
        this.byte5 = byte5;
        dirty = true;
    }

    public byte getByte11() {
        return byte11;
    }

    public void setByte11(byte byte11) {
        this.byte11 = byte11;
        dirty = true;
    }

    public byte[] toBytes(){
        // The flag is cleared before building, so a second call with no setter in between returns
        // null.
        if(!dirty) return null; else dirty = false;

        // 0x85 needs a byte cast because it lies above the signed byte range.
        byte[] bytes = new byte[]{
                0x58, (byte)0x85, 0, 0,
                byte4, byte5, byte6, byte7,
                byte8, byte9, byte10, byte11,
                byte12,  byte13, 0, 0
        };

        // last byte makes the sum of all bytes zero
        int csum = 0;
        // Index 15 is still 0 while it is summed.
        for(int i = 0; i <= 15; i++){
            csum += (bytes[i]&0xFF);
        }
        // Example: with only the header set, csum is 0x58 + 0x85 = 221, so the last byte becomes
        // 35 and the total is 256, which is zero modulo 256.
        bytes[15] = (byte)((0 - (csum&0xFF))&0xFF);

        Log.d("CCC:", "BC LINE: " + byte12 + " -- " + byte13);

        return bytes;
    }
}
