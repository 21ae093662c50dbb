/*
 * Adds a command socket on port 5001 to the sockets that ConnectionManager already handles, and
 * enables the frame only while all three sockets are up. connect() creates the command socket once
 * and reconnects it while it is down. tick() calls connect() again every tenth tick until the
 * connection is up. Bytes from the primary socket go to frame.process(), and bytes from any other
 * socket go to frame.onBytes(). send() writes to the command socket, and disconnect() drops that
 * socket so the next connect() builds a new one.
 */
package ultrasound.imaging;

import android.util.Log;

public class CommandConnectionManager extends ConnectionManager
{
	/**
	 * Bit mask of the sockets that are up: 1 is the command socket, 2 the primary and 4 the
	 * secondary.
	 */
	protected int connectionState = 0;
	protected SocketClient commandSocket;
	
	public CommandConnectionManager(ImageFrame imageFrame)
	{
		super(imageFrame);
	}
	
	@Override
	protected void connect()
	{
		Log.d("TTT", "connect...");
		
		super.connect();
		
		if(commandSocket == null) 
		{
			commandSocket = new SocketClient(this);
			commandSocket.id = 1;
		}
		
		if(commandSocket.isConnected() == false) 
		{
			commandSocket.connect(probeHost(), 5001, 990);
		}
	}
	
	// Each socket adds its own bit; all three connected gives 7
	@Override
	public void updateState(SocketClient client)
	{
		Log.d("TTT", "onSocketConnected: " + client.id);
		
		// The command socket must be matched first; its id is 1 from when it was created, which
		// may be after the image and status sockets have connected.
		if(commandSocket != null && client.id == commandSocket.id)
		{
			connectionState += 1;
		}
		else if(client.id == primarySocket.id)
		{
			connectionState += 2;
		}
		else if(client.id == secondarySocket.id)
		{
			connectionState += 4;
		}
		
		boolean wasConnected = connected;
		
		// Only the exact sum 1+2+4 sets connected; connected is never cleared here, only in
		// handleDisconnect().
		if(connectionState == 7)
		{
			connected = true;
			
			primarySocket.setTimeout(0);
			secondarySocket.setTimeout(0);
		}
		
		if(wasConnected != connected)
		{
			frame.setEnabled(connected);
		}
	}
	
	@Override
	public void onData(SocketClient client, byte[] data, int length)
	{
		boolean hasData;
		
		if(length > 0)
		{
			hasData = true;
			
			// Only the first length bytes are copied, so the frame never sees stale bytes past the
			// end of the read.
			if(data.length > length)
			{
				byte[] trimmed = new byte[length];
				
				System.arraycopy(data, 0, trimmed, 0, length);
				
				data = trimmed;
			}
		}
		else
		{
			// A zero or negative length passes nothing on, but the client's timeout below is still
			// reset.
			hasData = false;
			
			data = null;
		}
		
		if(client.id == primarySocket.id)
		{
			if(hasData)
			{
				if(frame != null) frame.process(data);
			}
		}
		else if(hasData)
		{
			if(frame != null) frame.onBytes(data);
		}
		
		client.setTimeout(0);
	}
	
	public void send(byte[] data)
	{
		if(commandSocket != null) 
		{
			commandSocket.write(data, 0);
		}
	}
	
	@Override
	protected void disconnect()
	{
		super.disconnect();
		
		if(commandSocket != null)
		{
			commandSocket.disconnect();
			
			commandSocket = null;
		}
	}
	
	@Override
	public void handleDisconnect(SocketClient client)
	{
		Log.d("TTT", "onSocketDisconnected: " + client.id);
		
		boolean wasConnected = connected;
		
		if(commandSocket != null)
		{
			if(client.id == commandSocket.id)
			{
				// Each mask clears one bit: 0xfe clears 1, 0xfd clears 2 and 0xfb clears 4. A null
				// primary or secondary socket takes its branch for any client id.
				connectionState &= 0xfe;
			}
			else if((primarySocket == null) || (client.id == primarySocket.id))
			{
				connectionState &= 0xfd;
			}
			else if((secondarySocket == null) || (client.id == secondarySocket.id))
			{
				connectionState &= 0xfb;
			}
		}
		else
		{
			// With no command socket, every disconnect clears only the command bit.
			connectionState &= 0xfe;
		}
		
		if(connectionState < 7)
		{
			connected = false;
		}
		
		if(wasConnected != connected)
		{
			frame.setEnabled(connected);
		}
	}
	
	// Retries the connection every tenth tick while disconnected
	@Override
	protected void tick()
	{
		// counter is inherited; while disconnected, ticks 10, 20 and 30 each start a connect
		// attempt.
		counter += 1;
		
		if(isConnected() == false)
		{
			int remainder = counter % 10;
			
			if(remainder == 0)
			{
				connect();
			}
		}
	}
}
