/*
 * Reader loop for a socket client that runs every 50 ms unless the owner is reconnecting or has no
 * input stream. Each pass reads whatever bytes are available and appends them to the owner's
 * circular receive buffer at recvTail. This thread only moves the tail; readMessage moves
 * recvHead. End of stream and I/O errors start a reconnect, while read timeouts are only logged.
 */
package app.net;

import java.io.IOException;
import java.net.SocketTimeoutException;

import com.util.Logger;

final class ReceiveThread extends Thread {

	final SocketClient owner;
	
	ReceiveThread(final SocketClient owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		
		SocketClient owner = this.owner;
		
		while(owner.running) {
			if(!owner.reconnecting) {
				if(owner.input != null) {
					try {
						int msgLen = 0;
						
						// At least one byte is asked for, so that end of stream shows up as -1.
						{
							
							// With nothing waiting, the one-byte read blocks until data arrives or
							// the socket's 15 s read timeout throws.
							msgLen = Math.max(1, owner.input.available());
							Logger.log("inMsg.available = "+msgLen);
							
							byte[] data = new byte[msgLen];
							
							Logger.log("接收到消息 len = "+msgLen);
							int actualMsgLen = owner.input.read(data, 0, msgLen);
							
							Logger.log("实际接收消息数目size = "+actualMsgLen);
							
							if( -1 != actualMsgLen) {
								
								Logger.log("111rec_head = "+owner.recvHead+" rec_tail = "+owner.recvTail);
								
								// Waits in 60 ms steps until the ring has room for the whole
								// chunk. For example, a 69632-byte ring holding 69000 unread bytes
								// has 632 free, so a 700-byte chunk waits for readers.
								while((owner.bufferSize - owner.getRecvCount()) < actualMsgLen){
									Logger.log("接收缓冲区可用空间为:"+(owner.bufferSize - owner.getRecvCount()));
									sleep(60L);
								}
								
								for(int i = 0; i < actualMsgLen; i++) {
									// Writes wrap modulo bufferSize: with tail 69630 and 5 bytes,
									// they land at 69630, 69631, 0, 1 and 2, and the tail becomes
									// 3.
									owner.recvBuffer[(i + owner.recvTail) % owner.bufferSize] = data[i];
								}
								owner.recvTail = (owner.recvTail + actualMsgLen) % owner.bufferSize;
								
								Logger.log("222rec_head = "+owner.recvHead+" rec_tail = "+owner.recvTail);
							}
							else {
								// A -1 from read means the peer closed the stream.
								owner.reconnect();
							}
						}
					}
					catch(SocketTimeoutException e) {
						Logger.log("MyNetWork:readmsg err0 = " + e.toString());
					}
					catch(IOException e) {
						Logger.log("MyNetWork:readmsg err1 = " + e.toString());
						// close clears running before closing the streams, so the resulting
						// exception does not trigger a reconnect.
						if(owner.running) {
							owner.reconnect();
						}
					}
					catch(Exception e) {
						Logger.log("MyNetWork:readmsg err2 = " + e.toString());
					}
				}
			}
			
			try {
				sleep(50L);
			}
			catch(InterruptedException e) {
				Logger.log("MyNetWork:sleep err1 = " + e.toString());
			}
		}
	}
}
