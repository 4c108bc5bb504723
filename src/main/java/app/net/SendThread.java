/*
 * Writer loop for a socket client that runs every 50 ms unless the owner is reconnecting or has no
 * output stream. Each pass takes the next whole frame from sendHead in the circular send buffer
 * and writes it to the socket. A frame's total length is the two-byte value at header offsets 2
 * and 3. sendHead advances only after a successful write and flush, and an I/O error starts a
 * reconnect instead.
 */
package app.net;

import java.io.IOException;

import com.util.Logger;
import app.log.MediaHelper;

final class SendThread extends Thread {
	
	final SocketClient owner;

	SendThread(final SocketClient owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		
		SocketClient owner = this.owner;
		
		while(owner.running) {
			if(!owner.reconnecting) {
				if(owner.output != null) {
					if(owner.sendHead != owner.sendTail) {
						int msgLen = owner.getSendCount();
						if(msgLen > 0) {
							Logger.log("have msg send");
							// Header offsets are taken modulo bufferSize, so a header split across
							// the wrap point is still read. For example, head 69631 reads
							// positions 1 and 2.
							msgLen = (int)MediaHelper.readShortLE(new byte[] { owner.sendBuffer[(owner.sendHead + 2) % owner.bufferSize], 
									owner.sendBuffer[(owner.sendHead + 3) % owner.bufferSize] }, 0);
							
							byte[] data = new byte[msgLen];
							
							for(int i = 0; i < msgLen; i++) {
								data[i] = owner.sendBuffer[(owner.sendHead + i) % owner.bufferSize];
							}
							
							try {
								Logger.log("发送消息  initThreadSend");
								owner.output.write(data, 0, msgLen);
								owner.output.flush();
								
								owner.sendHead = (msgLen + owner.sendHead) % owner.bufferSize;
							}
							catch(IOException e) {
								Logger.log("MyNetWork: SendMsg err:" + e.toString());
								owner.reconnect();
							}
						}
					}
				}
			}
			
			try {
				sleep(50L);
			}
			catch(InterruptedException e) {
				Logger.log("MyNetWork:sleep err2 = " + e.toString());
			}
		}
	}
}
