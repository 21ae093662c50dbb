/*
 * Decodes the probe's status byte stream into settings and listener messages, and remaps inherited
 * gain and focus values. onBytes appends each chunk to a byte list and repeatedly checks the head
 * for a two-byte signature: a 4-byte frame header, or a 16-byte filter, control or status packet.
 * When nothing matches, it drops one byte at a time. Packets split across chunks wait in the list
 * until enough bytes arrive. The decoded status fields feed getStepSize and the steering-angle
 * message.
 */
package ultrasound.imaging;

import java.util.ArrayList;
import java.util.List;

public class PacketParser extends ChannelSettings {


    /**
     * Removes end-start items by taking index start repeatedly, since later items shift down;
     * remove(int) is the index overload, not a Byte match.
     */
    private void removeRange(List<Byte> data, int start, int end) {
        if (start >= end)
            return;

        for (int i = start; i < end; ++i) {
            data.remove(start);
        }
    }


    private void appendBytes(List<Byte> data, byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            data.add(bytes[i]);
        }
    }


    private byte[] toByteArray(List<Byte> data) {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            bytes[i] = data.get(i).byteValue();
        }
        return bytes;
    }


    @Override
    public int getStepSize() {
        // Example: brightness 100 gives step 200, and with gain index 0 and divisor 5, (200+2)/5 =
        // 40. Gain indices 1 and 3 count as 0 here, and the owner's divisor for the index must be
        // non-zero.
        int step = (statusBlock.getBrightness() & 0xff);
        step *= 2;

        int gain = getGainIndex();
        int divisor = owner.settings.divisors[gain];
        // Rounded division
        int ret = (step + divisor / 2) / divisor;

        return ret;
    }


    public boolean isUpsideDown() {
        return upsideDown;
    }

    @Override
    public void setEnabled(boolean on) {
        super.setEnabled(on);

        // Command 0x08 carries 0x06 when enabling and 0x04 when disabling, sent after the base has
        // run.
        int value = on ? 0x06 : 0x04;
        PacketSender.getInstance().sendCommand(0x08, value);
    }

    //A collection of params
    protected int orientation;
    protected boolean upsideDown;
    protected CompoundProcessor pwProcessor;
    protected CompoundProcessor defaultProcessor;
    protected int lastMode;
    /**
     * Eighteen entries, index 0 to 17; an entry divided by 16 is the tangent used for the steering
     * angle.
     */
    private int[] angleTable = {0, 1, 3, 4, 6, 7, 9, 11, 13, 16, 19, 23, 28, 34, 44, 60, 90, 127,};


    @Override
    public void process(byte[] bytes) {
        super.process(bytes);
    }

    /**
     * Raw list of Byte holding unparsed bytes between calls.
     */
    private ArrayList packetBuffer = new ArrayList();

    @Override
    public void onBytes(byte[] data) {
        super.onBytes(data);


        // Mode 2 selects pwProcessor, every other mode defaultProcessor.
        int mode = super.getGainIndex();

        if (mode == 2) //PW Mode
            this.compoundProcessor = pwProcessor;
        else
            this.compoundProcessor = defaultProcessor;

        lastMode = mode;
        appendBytes(packetBuffer, data);

        while (packetBuffer.size() >= 4) {
            // The whole buffer is copied on each pass, so indices into data can reach past the
            // packet being parsed.
            data = toByteArray(packetBuffer);

            if ((data[0] & 0xff) == 0x5a && (data[1] & 0xff) == 0xa5) {
                //Parse frame header
                int focusBits = (data[2] & 0x0c) >> 2;
                if (focusBits == 2)
                    focus = 2;
                else if (focusBits == 3)
                    focus = 3;
                else
                    focus = 0;

                orientation = (data[2] & 0x70) >> 4;

                boolean headerUpsideDown = (data[3] & 0x80) != 0;
                // The listener hears only changes of the top bit of byte 3, not every header.
                if (headerUpsideDown != upsideDown) {
                    upsideDown = headerUpsideDown;
                    if (listener != null) {
                        String json;
                        if (upsideDown) {
                            json = "{'duman_upsidedown':true}";
                        } else {
                            json = "{'duman_upsidedown':false}";
                        }
                        listener.onMessage(json);
                    }
                }

                removeRange(packetBuffer, 0, 4);
                continue;

            }//end if 5a a5
            else if ((data[0] & 0xff) == 0x5f && (data[1] & 0xff) == 0xf5) {
                //Parse filters
                if (packetBuffer.size() < 16)
                    return;

                // Reached only with all 16 bytes present; a shorter tail returns above and stays
                // buffered for the next chunk. Bytes 6, 8, 10 and 11 go to config.
                config.setDynamicRange(data[6] & 0xff);
                config.setHeaderEnabled((byte) (data[8] & 0xff));
                config.setPowered((byte) (data[10] & 0xff));
                config.setGain((byte) (data[11] & 0xff));

                removeRange(packetBuffer, 0, 16);

            }//end if 5f f5
            else if ((data[0] & 0xff) == 0x58 && (data[1] & 0xff) == 0x85) {
                //Parse control block
                if (packetBuffer.size() < 16)
                    return;

                // Bytes 4 to 13 are copied one to one; bytes 2, 3, 14 and 15 are skipped.
                controlBlock.setByte4((byte) (data[4] & 0xff));
                controlBlock.setByte5((byte) (data[5] & 0xff));
                controlBlock.setByte6((byte) (data[6] & 0xff));
                controlBlock.setByte7((byte) (data[7] & 0xff));

                controlBlock.setByte8((byte) (data[8] & 0xff));
                controlBlock.setByte9((byte) (data[9] & 0xff));
                controlBlock.setByte10((byte) (data[10] & 0xff));
                controlBlock.setByte11((byte) (data[11] & 0xff));

                controlBlock.setByte12((byte) (data[12] & 0xff));
                controlBlock.setByte13((byte) (data[13] & 0xff));

                removeRange(packetBuffer, 0, 16);

            }//end if 58 85
            else if ((data[0] & 0xff) == 0x59 && (data[1] & 0xff) == 0x95) {
                //Parse doppler packet
                if (packetBuffer.size() < 16)
                    return;

                statusBlock.setByte12((byte) (data[4] & 0xFF));
                statusBlock.setBrightness((byte) (data[5] & 0xFF));
                statusBlock.setOffset((byte) (data[6] & 0xFF));
                statusBlock.setHue((byte) (data[7] & 0xFF));
                statusBlock.setSaturation((byte) (data[8] & 0xFF));
                statusBlock.setThreshold((byte) (data[9] & 0xFF));
                statusBlock.setByte13((byte) (data[10] & 0xFF));
                statusBlock.setFilter((byte) (data[11] & 0xFF));

                // Only the 16 packet bytes are consumed. data still holds the earlier snapshot, so
                // indices 16 to 23 below read the bytes that follow, which stay in the buffer.
                removeRange(packetBuffer, 0, 16);

                if (data.length > 21 && data[16] == 1) {
                    //Vessel
                    float diam = data[17] / 10.0f;
                    int flow = (data[18] & 0xff) | ((data[19] & 0xff) << 8);
                    int volume = (data[20] & 0xff) | ((data[21] & 0xff) << 8);
                    float vol = volume / 10.0f;

                    // getFocus returns 7 only when the header's focus bits were 3.
                    if (getFocus() == 7) {
                        if (listener != null) {
                            String json;
                            json = "{";
                            json += "'pw_flow':{";
                            json += "'vesssel_diameter':" + diam + ",";
                            json += "'volume_of_flow':" + vol + ",";
                            json += "'flow_speed':" + flow;
                            json += "}";
                            json += "}";
                            listener.onMessage(json);
                        }
                    }
                }

                if (data.length > 23 && data[22] == 1) {
                    //Steering angle: sign bit plus index into the angle table
                    short angleByte = data[23];
                    // The byte is sign-extended into the short, so masking with 0xff afterwards
                    // keeps just the low seven bits; 0x85 gives sign 1, so direction -1, and index
                    // 5.
                    int sign = (angleByte & 0x80) >> 7;
                    int direction = 1;
                    if (sign != 0)
                        direction = -1;
                    int idx = angleByte & ~0x80;
                    idx = idx & 0xff;
                    // An index past the table ends onBytes at once; remaining bytes stay buffered.
                    if (idx >= angleTable.length)
                        return;
                    double theta;
                    // Example: index 5 gives 7/16 = 0.4375, whose atan is about 23.63 degrees.
                    theta = ((double) (direction * angleTable[idx])) / 16.0f;

                    theta = Math.atan(theta);
                    // Offset 1 or 2 shifts the angle by pi/15 (12 degrees) in opposite directions,
                    // and the directions swap when upside down.
                    if (isUpsideDown() == false) {
                        if (statusBlock.getOffset() == 0x01)
                            theta = theta + (Math.PI / 15.0);
                        else if (statusBlock.getOffset() == 0x02)
                            theta = theta - (Math.PI / 15.0);
                    } else {
                        if (statusBlock.getOffset() == 0x01)
                            theta = theta - (Math.PI / 15.0);
                        else if (statusBlock.getOffset() == 0x02)
                            theta = theta + (Math.PI / 15.0);
                    }
                    double degrees = theta * 180.0 / Math.PI;
                    // Adding 0.5 then truncating rounds positive values to nearest, while
                    // negatives truncate toward zero. Continuing the example, 23.63 becomes 24 and
                    // maps to 90 - 24 = 66; -24 would map to -66.
                    int angle = (int) (degrees + 0.5);

                    if (angle >= 0)
                        angle = 90 - angle;
                    else
                        angle = -90 - angle;

                    if (isUpsideDown())
                        angle = -angle;

                    // An unchanged angle returns from onBytes with no message and leaves any later
                    // bytes for the next chunk.
                    if (statusBlock.getHue() == angle)
                        return;

                    statusBlock.setHue((byte) angle);


                    if (getFocus() == 7 && isBusy() == false) {
                        if (listener != null) {
                            String json;
                            json = "{";
                            json += "'pw_flow_angle':{";
                            json += "'angle':" + angle;
                            json += "}";
                            json += "}";
                            listener.onMessage(json);
                        }
                    }
                }
            }//end if 59 95
            else {
                // No known signature at the head: drop one byte and try again to resynchronise.
                if (packetBuffer.size() > 0)
                    removeRange(packetBuffer, 0, 1);
            }
        }

        // Fewer than four bytes may be left over, such as the start of a header cut at the end of
        // the chunk; they stay in the buffer and are joined with the next chunk.
    }

    @Override
    public int getFocus() {
        // The base result is discarded; focus 2 gives 5 or 6 depending on getMicRaw, 3 gives 7,
        // and 0, 1 or any other value gives 0.
        super.getFocus();

        int ret = 0;
        switch (focus) {
            case 0:
                ret = 0;
                break;

            case 1:
                break;

            case 2:
                if (getMicRaw() == 0)
                    ret = 0x05;
                else
                    ret = 0x06;
                break;

            case 3:
                ret = 7;
                break;
        }
        return ret;
    }

    @Override
    public int getGainIndex() {
        int gain = super.getGainIndex();
        // Raw indices 1 and 3 are folded into 0; 0 and 2 pass through.
        if (gain == 1 || gain == 3) gain = 0;
        return gain;
    }


    @Override
    public int getSequence() {
        // Sequence 1 only for gain index 0, which includes raw 1 and 3; raw 2 gives 0.
        int seq = 0;
        int gain = getGainIndex();
        if (gain == 0)
            seq = 1;
        return seq;
    }
}
