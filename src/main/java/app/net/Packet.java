package app.net;

import java.io.Serializable;

public final class Packet implements Serializable {
	
	public short cmd;
	public short subCmd;
	public short playerId;
	public short roomId;
	public byte state;
	public byte flag;
	public byte mode;
	public short length;
	public byte[] buffer;
	
	{
		if(buffer == null)
			buffer = new byte[248];
		
		reset();
	}
	
	private void reset() {
		cmd = 0;
		subCmd = 0;
		playerId = 0;
		roomId = 0;
		state = 0;
		flag = 0;
		mode = 0;
		length = 0;
		
		for(int i = 0; i < 248; i++)
			buffer[i] = 0;
	}

}
