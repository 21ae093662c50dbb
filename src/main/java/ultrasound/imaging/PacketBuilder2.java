package ultrasound.imaging;

/**
 * Builds a 16-byte packet that is returned only after a setter has changed a field since the last
 * build.
 */
public class PacketBuilder2
{
	private boolean dirty;
	
	private byte paramA;
	private byte paramB;
	
	private int timeout;
	
	private byte paramD;
	private byte paramE;
	private byte paramF;
	private byte paramG;
	private byte paramH;
	private byte paramI;
	
	public byte getParamB()
	{
		return paramB;
	}
	
	public void setParamE(byte value)
	{
		paramE = value;
		
		dirty = true;
	}
	
	public void setTimeout(int value)
	{
		timeout = value;
		
		dirty = true;
	}
	
	public void setToneByte(byte value)
	{
		paramD = value;
		
		dirty = true;
	}
	
	public void setDirty(boolean value)
	{
		dirty = value;
	}
	
	public byte getParamH()
	{
		return paramH;
	}
	
	public void setParamH(byte value)
	{
		paramH = value;
		
		dirty = true;
	}
	
	public byte getParamG()
	{
		return paramG;
	}
	
	public void setParamG(byte value)
	{
		paramG = value;
		
		dirty = true;
	}
	
	public int getTimeout()
	{
		return timeout;
	}
	
	public byte[] buildPacket()
	{
		// A second call with no change returns null, so callers must handle null.
		if(dirty == false) return null;
		
		dirty = false;
		
		byte[] packet = new byte[16];
		
		packet[0] = 0x5f;
		packet[1] = (byte)0xf5;
		packet[2] = 0x00;
		packet[3] = 0x00;
		packet[4] = paramA;
		packet[5] = paramB;
		// Only the low 8 bits of timeout are sent.
		packet[6] = (byte)(timeout & 0xff);
		packet[7] = paramD;
		packet[8] = paramE;
		packet[9] = paramF;
		packet[10] = paramG;
		packet[11] = paramH;
		packet[12] = paramI;
		packet[13] = 0;
		packet[14] = 0;
		packet[15] = 0;
		
		int checksum = 0;
		
		for(int index=0; index<=15; index++)
		{
			checksum = checksum + ((int)packet[index] & 0xff);
		}
		
		// Last byte makes the sum of all bytes zero modulo 256
		checksum = 0 - (checksum & 0xff) & 0xff;
		
		packet[15] = (byte)checksum;
		
		return packet;
	}
}
