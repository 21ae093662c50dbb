/*
 * Holds probe settings bytes and serializes them into a 16-byte packet with a 0x5f 0xf5 header and
 * a checksum in the last byte. Every setter except setDirty() marks the settings as changed, and
 * buildPacket() returns a packet once per batch of changes.
 */
package ultrasound.imaging;

public class ConfigPacket
{
	private boolean dirty;
	
	private byte paramA;
	private byte flags;
	
	private int dynamicRange;
	
	private byte tone;
	private byte headerEnabled;
	private byte paramF;
	private byte powered;
	private byte gain;
	private byte paramI;
	
	public byte getFlags()
	{
		return flags;
	}
	
	public void setHeaderEnabled(byte value)
	{
		headerEnabled = value;
		
		dirty = true;
	}
	
	public void setDynamicRange(int value)
	{
		dynamicRange = value;
		
		dirty = true;
	}
	
	public void setToneByte(byte value)
	{
		tone = value;
		
		dirty = true;
	}
	
	public void setDirty(boolean value)
	{
		dirty = value;
	}
	
	public byte getGain()
	{
		return gain;
	}
	
	public void setGain(byte value)
	{
		gain = value;
		
		dirty = true;
	}
	
	public byte getPowered()
	{
		return powered;
	}
	
	public void setPowered(byte value)
	{
		powered = value;
		
		dirty = true;
	}
	
	public int getDynamicRange()
	{
		return dynamicRange;
	}
	
	public byte[] buildPacket()
	{
		// Clearing dirty here makes a second call with no setter in between return null.
		if(dirty == false) return null;
		
		dirty = false;
		
		byte[] packet = new byte[16];
		
		packet[0] = 0x5f;
		packet[1] = (byte)0xf5;
		packet[2] = 0x00;
		packet[3] = 0x00;
		packet[4] = paramA;
		packet[5] = flags;
		// Only the low 8 bits of dynamicRange are sent.
		packet[6] = (byte)(dynamicRange & 0xff);
		packet[7] = tone;
		packet[8] = headerEnabled;
		packet[9] = paramF;
		packet[10] = powered;
		packet[11] = gain;
		packet[12] = paramI;
		packet[13] = 0;
		packet[14] = 0;
		packet[15] = 0;
		
		int checksum = 0;
		
		// Byte 15 is still 0 at this point, so including it leaves the sum unchanged.
		for(int index=0; index<=15; index++)
		{
			checksum = checksum + (packet[index] & 0xff);
		}
		
		// Last byte makes the sum of all bytes zero modulo 256
		checksum = 0 - (checksum & 0xff) & 0xff;
		
		// For example, a byte sum of 0x1234 keeps 0x34, and 0 - 0x34 masked to 8 bits stores 0xcc;
		// 0x34 + 0xcc = 0x100.
		packet[15] = (byte)checksum;
		
		return packet;
	}
}
