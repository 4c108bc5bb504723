/*
 * Serializable packet with short and byte header fields plus a fixed 248-byte buffer, all zeroed
 * whenever an instance is created.
 */
package app.net;

import java.io.Serializable;

public final class Packet implements Serializable {
	
	public short cmd;
	public short size;
	public short playerId;
	public short mainCmd;
	public byte state;
	public byte flag;
	public byte mode;
	public short subCmd;
	public byte[] buffer;
	
	{
		if(buffer == null)
			buffer = new byte[248];
		
		reset();
	}
	
	private void reset() {
		cmd = 0;
		size = 0;
		playerId = 0;
		mainCmd = 0;
		state = 0;
		flag = 0;
		mode = 0;
		subCmd = 0;
		
		for(int i = 0; i < 248; i++)
			buffer[i] = 0;
	}

}
