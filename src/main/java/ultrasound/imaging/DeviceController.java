/*
 * Turns parsed frames into Packet objects for the listener and keeps gain, channel and power in
 * step with the probe. Each setter clamps its value, sends a 0x5a 0xa5 settings packet built from
 * level, channel and a power flag, then stores the value in owner. onBytes() reads the same layout
 * coming back, updates enabled, mode and intensity, and tells the listener when power changes.
 * setGain() uses a separate 0x5c 0xc5 packet.
 */
package ultrasound.imaging;

/**
 * Drives the probe over CommandConnectionManager: gain is kept in 30..105, zoom channel in 0..3, and
 * every change is sent as a 4-byte control packet.
 */
public class DeviceController extends ImageFrame
{
	protected CommandConnectionManager connection = new CommandConnectionManager(this);
	
	protected int intensity;
	protected boolean enabled;
	protected int channel;
	protected int mode;
	protected int level;
	protected int powerCommand;
	protected boolean powerOn;
	
	public DeviceController()
	{
		// The connection starts in the constructor, so onStart() must be called to stop it.
		connection.startPolling();
	}
	
	@Override
	public void setEnabled(boolean active)
	{
		super.setEnabled(active);
		
		if(active == true)
		{
			// When the connection becomes ready, the owner's stored gain and zoom are each
			// re-sent, followed by a packet with the power bit cleared.
			int gain = owner.getGainLevel();
			int zoom = owner.getZoomLevel();
			
			this.setGainLevelValue(gain);
			this.setZoomValue(zoom);
			
			setPowerOn(false);
		}
	}
	
	@Override
	public void process(byte[] data)
	{
		if(frameParser.feed(data) >= 2)
		{
			Packet p = new Packet();
			
			p.rawData = frameParser.getFrame();
			p.examConfig = owner;
			p.timestamp = frameParser.timestamp;
			p.mode = getMode();
			// The channel field carries intensity, which is the gain decoded from the last status
			// packet.
			p.channel = getLevel();
			
			if(focus == 1)
			{
				p = Transformer.transform(p, getDepth());
			}
			
			if(listener != null)
			{
				listener.onPacket(p);
			}
		}
	}
	
	@Override
	public void decreaseGain()
	{
		// At the floor of 30 the level stays put, but the settings are still resent and stored.
		if(level > 30)
		{
			level--;
		}
		
		sendSettings(enabled);
		
		owner.setGainLevel(level);
	}
	
	// Control packet: 0x5a 0xa5, flags (power bit and channel), gain scaled to 0..127
	protected void sendSettings(boolean onState)
	{
		byte[] packet = new byte[] { 0x5a, (byte)0xa5, 0x00, 0x00 };
		
		if(onState) packet[2] |= 0x80;
		
		// Byte 2 holds the power flag in bit 7 and the channel in bits 0-1.
		packet[2] |= channel & 0x3;
		
		// Gain 30 maps to 0 and 105 to 127.
		double offset = (float)(level - 30);
		
		// For example, level 67 gives offset 37, and 37/75*127 = 62.65; adding 0.5 and truncating
		// gives 63.
		int scaled = (int)((offset / 75.0) * 127.0 + 0.5) & 0x7f;

		packet[3] |= scaled;
		
		connection.send(packet);
	}
	
	@Override
	public void onBytes(byte[] bytes)
	{
		if((bytes.length >= 4) && (bytes[0] == 0x5a) && (bytes[1] == (byte)0xa5))
		{
			boolean wasEnabled = enabled;
			
			if((bytes[2] & 0x80) != 0) 
			{
				enabled = true;
			}
			else
			{
				enabled = false;
			}
			
			mode = bytes[2] & 0x3;
			
			double raw = (float)(bytes[3] & 0x7f);
			
			// This inverts sendSettings: raw 63 gives 63/127*75 = 37.2, plus 30.5 is 67.7,
			// truncated to 67.
			int value = (int)((raw / 127.0) * 75.0 + 30.0 + 0.5);
			
			intensity = value;
			
			if(wasEnabled != enabled)
			{
				if(listener != null)
				{
					listener.onPowerChanged(enabled);
				}
			}
		}
	}
	
	@Override
	public void close()
	{
		// Steps the channel down from the mode the probe last reported; setZoomValue turns -1 into
		// 0.
		int target = mode - 1;
		
		setZoomValue(target);
	}
	
	@Override
	public void setGain(int value)
	{
		// Only values 1 to 13 send anything, and the value goes into both payload bytes.
		if((value > 0) && (value <= 13))
		{
			byte[] packet = new byte[4];
			
			packet[0] = 0x5c;
			packet[1] = (byte)0xc5;
			packet[2] = (byte)value;
			packet[3] = (byte)value;
			
			connection.send(packet);
		}
	}
	
	public void setPowerOn(boolean on) 
	{
		powerOn = on;
		powerCommand = 8;
		
		sendSettings(powerOn);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		connection.stopPolling();
	}
	
	public void setGainLevelValue(int value)
	{
		if(value > 105)
		{
			value = 105;
		}
		else if(value < 30)
		{
			value = 30;
		}
		
		level = value;
		
		sendSettings(enabled);
		
		owner.setGainLevel(level);
	}
	
	public void setZoomValue(int value)
	{
		if(value < 0)
		{
			value = 0;
		}
		else if(value > 3)
		{
			value = 3;
		}
		
		channel = value;
		
		sendSettings(enabled);
		
		owner.setZoomLevel(channel);
	}

	@Override
	public void increaseGain()
	{
		if(level < 105) level++;
		
		sendSettings(enabled);
		
		owner.setGainLevel(level);
	}
	
	@Override
	public void flush()
	{
		// Steps one above the reported mode, clamped to 3 by setZoomValue.
		setZoomValue(mode + 1);
	}
	
	@Override
	public boolean isBusy()
	{
		return enabled;
	}
	
	@Override
	public void toggleFreeze()
	{
		// Requests the opposite of the power state last reported in onBytes(), not the opposite of
		// powerOn.
		setPowerOn(!enabled);
	}
	
	public int getLevel()
	{
		return intensity;
	}
	
	public int getMode()
	{
		return mode;
	}
}
