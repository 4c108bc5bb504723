/*
 * TCP client with two circular byte buffers of 69632 bytes shared with its own reader and writer
 * threads. ReceiveThread fills recvBuffer at recvTail, and callers take whole frames from recvHead
 * via hasMessage and readMessage. Callers queue frames at sendTail via enqueue, and SendThread
 * writes them out from sendHead. Frames carry their total length in header bytes 2 and 3. Expected
 * order is setListener, connect, start, then enqueue and reads. reconnect blocks its caller while
 * retrying and reports to the ConnectionListener, and close ends both loops.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import com.util.Logger;
import app.log.MediaHelper;

public final class SocketClient {
	
	private Socket socket;
	private short port;
	private String host;
	/**
	 * Capacity of both rings, set to 69632 by the constructor; every ring index is kept within
	 * 0..bufferSize-1 by taking it modulo this.
	 */
	int bufferSize;
	byte[] recvBuffer;
	/**
	 * Read position of the receive ring, moved by readMessage and, after an invalid frame length,
	 * by hasMessage; head equal to tail reads as empty.
	 */
	int recvHead;
	int recvTail;
	InputStream input;
	byte[] sendBuffer;
	/**
	 * Read position of the send ring, advanced by SendThread after each written frame.
	 */
	int sendHead;
	/**
	 * Write position of the send ring, advanced by enqueue.
	 */
	int sendTail;
	OutputStream output;
	private Thread receiver;
	private Thread sender;
	/**
	 * Cleared only by close, which ends both worker loops; reconnect leaves it set.
	 */
	boolean running;
	/**
	 * Set through tryStartReconnect. While true, both worker threads idle, enqueue refuses data
	 * and the match polling thread skips its checks.
	 */
	public boolean reconnecting;
	private ConnectionListener listener;
	
	{
		socket = null;
		port = 0;
		host = null;
		bufferSize = 0;
		recvBuffer = null;
		recvHead = 0;
		recvTail = 0;
		input = null;
		sendBuffer = null;
		sendHead = 0;
		sendTail = 0;
		output = null;
		receiver = null;
		sender = null;
		running = true;
		reconnecting = false;
	}
	
	/**
	 * True only when a socket exists, has connected and has not been closed.
	 */
	private boolean isConnected() {
		return (socket != null && socket.isConnected()) ? (socket.isClosed()?false:true) : false;
	}
	
	public final void setListener(final ConnectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Only stores the address and buffer size and creates the two threads; buffers are allocated
	 * and threads run only after start.
	 */
	public SocketClient(final short port, final String host) {
		
		if(port == 0 || host == null) {
			Logger.log("MyNetWork :thePort = " + port + " theBufLen = 69632  theIp = " + host);
		}
		Logger.log("MyNetWork :thePort = " + port + " theBufLen = 69632  theIp = " + host);
		
		this.port = port;
		bufferSize = 69632;
		this.host = host;
		
		receiver = new ReceiveThread(this);
		sender = new SendThread(this);
	}
	
	/**
	 * 建立连接.
	 */
	
	public final boolean connect() {
		// Returns false without trying when the port is 0 or the host is null.
		if(port != 0 && host != null) {
			try {
				InetSocketAddress address = new InetSocketAddress(host, port);
				
				socket = new Socket();
				// The connect waits at most 10 s; reads later time out after 15 s, and close
				// lingers up to 3 s for unsent data.
				socket.connect(address, 10000);
				socket.setSoTimeout(15000);
				socket.setSoLinger(true, 3);
				
				if(socket != null && isConnected()) {
					input = socket.getInputStream();
					output = socket.getOutputStream();
				}
			}
			catch(UnknownHostException e) {
				Logger.log("InitSocket err1:" + e.toString());
				return false;
			}
			catch(IOException e) {
				Logger.log("InitSocket err2:" + e.toString());
				return false;
			}
			catch(Exception e) {
				Logger.log("InitSocket err3:" + e.toString());
				return false;
			}
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Writes straight to the stream, bypassing the send ring and SendThread, and returns false
	 * when no stream exists or the write fails. It always writes the first 272 bytes, so data must
	 * hold at least that many; a shorter array throws an uncaught exception.
	 */
	public final boolean sendReconnectPacket(byte[] data) {
		boolean res = false;
		
		if(output != null) {
			try {
				Logger.log("发送消息   SendReconnectMsg");
				output.write(data, 0, 272);
				output.flush();
				res = true;
			}
			catch(IOException e) {
				res = false;
				Logger.log("SendReconnectMsg:err:" + e.toString());
			}
		}
		return res;
	}
	
	public final void close() {
		
		if(socket != null) {
			// running is cleared before the socket closes so the worker loops exit rather than
			// treat the closed stream as a failure.
			running = false;
			try {
				socket.close();
				socket = null;
				
				if(input != null) {
					input.close();
					input = null;
				}
				
				if(output != null) {
					output.close();
					output = null;
				}
				recvBuffer = null;
				sendBuffer = null;
			
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies one framed message into the send ring at sendTail. The copy length is read from
	 * data's own header bytes 2 and 3, so data must hold at least that many bytes. Returns false
	 * while reconnecting or on any exception.
	 */
	public final boolean enqueue(byte[] data) {
		
		try {	
			boolean bRet = false;

			if(reconnecting == true) {
				return bRet;
			}
			
			int msgLen = (int)MediaHelper.readShortLE(new byte[] { data[2], data[3] }, 0);
			
			// Blocks the caller in 60 ms steps until the ring has room, so a full ring stalls
			// enqueue until SendThread drains it.
			while((bufferSize - getSendCount()) < msgLen) {
				Logger.log("AddSendMsg_NO272:发送缓冲区满!");
				Thread.sleep(60L);
			}
			Logger.log("AddSendMsg_NO272!");
			
			for(int i = 0; i < msgLen; i++) {
				if(sendBuffer != null) {
					sendBuffer[(i + sendTail) % bufferSize] = data[i];
				}
			}
			
			sendTail = (sendTail + msgLen) % bufferSize;
			return true;
		}
		catch(Exception e) {
			Logger.log("AddSendMsg_NO272 err:" + e.toString());
			return false;
		}
	}
	
	/**
	 * Synchronized test-and-set: when the receive thread, send thread and polling thread all
	 * detect a failure, only the first performs the reconnect and the rest get false at once.
	 */
	private synchronized boolean tryStartReconnect() {
		if(reconnecting) {
			return false;
		}
		reconnecting = true;
		return true;
	}
	
	/**
	 * Returns false only when another reconnect is already in progress; otherwise it blocks until
	 * the retry loop succeeds or gives up.
	 */
	public final boolean reconnect() {
		boolean res = false;
		
		Logger.log("dm进入重连  reconnect_flag=" + reconnecting);
		if(tryStartReconnect()) {
			
			if(socket != null) {
				try {
					socket.close();
					socket = null;
					if(input != null) {
						input.close();
						input = null;
					}
					
					if(output != null) {
						output.close();
						output = null;
					}
					
					// Dropping the buffers and zeroing all four indexes discards any half-received
					// or queued data; on success the rings are reallocated empty.
					recvBuffer = null;
					sendBuffer = null;
					recvHead = 0;
					recvTail = 0;
					sendHead = 0;
					sendTail = 0;
				}
				catch(IOException e) {
					Logger.log("CloseSocket2 err:" + e.toString());
				}
			}
			
			// setListener must have been called before any reconnect, since the listener is used
			// without a null check.
			listener.onReconnectStart();
			
			int tryCount = 0;
			long nowCount = System.currentTimeMillis();
			
			// retry every 5 seconds for at most 3 minutes
			while(System.currentTimeMillis() - nowCount <= 180000) {
				try {
					if(socket != null) {
						socket.close();
						socket = new Socket();
					}
					else {
						socket = new Socket();
					}
					
					InetSocketAddress address = new InetSocketAddress(host, port);
					
					socket.connect(address, 3000);
					
					if(isConnected()) {
						Logger.log("dm重连连接成功!");
						input = socket.getInputStream();
						output = socket.getOutputStream();
						socket.setSoTimeout(15000);
						socket.setSoLinger(true, 3);
						
						if(recvBuffer == null) {
							recvBuffer = new byte[bufferSize];
							recvHead = 0;
							recvTail = 0;
						}

						if(sendBuffer == null) {
							sendBuffer = new byte[bufferSize];
							sendHead = 0;
							sendTail = 0;
						}
						
						res = true;
						listener.onReconnectResult(res);
						return res;
					}
				}
				catch(SocketTimeoutException e) {
					Logger.log("sockettimeoutException e : " + e.toString());
				}
				catch(UnknownHostException e) {
					Logger.log("ReInitSocket err1:" + e.toString());
				}
				catch(IOException e) {
					Logger.log("ReInitSocket err2:" + e.toString());
				}
				catch(Exception e) {
					Logger.log("ReInitSocket err3:" + e.toString());
				}
				
				try {
					Thread.sleep(5000L);
				}
				catch(InterruptedException e) {
					Logger.log("ReInitSocket err4:" + e.toString());
				}
				
				// Each round takes a connect of up to 3 s plus a 5 s sleep, and the 31st failed
				// round ends the loop. When refusals fail instantly, that ends it after about 155
				// s, before the 3-minute limit.
				if(tryCount++ >= 30 || isConnected()) {
					break;
				}
			}
			
			listener.onReconnectResult(res);
			res = true;
		}
		return res;
	}
	
	/**
	 * 开启收发线程
	 */
	
	public final void start() {
		
		Logger.log("startThread_no272");
		// Buffers must exist before the threads run. Calling start a second time throws, because a
		// Java Thread can only be started once.
		recvBuffer = new byte[bufferSize];
		sendBuffer = new byte[bufferSize];
		
		receiver.start();
		sender.start();
	}
	
	public final int getRecvCount() {
		
		// Counts bytes between head and tail, allowing for wrap: head 69000 and tail 100 give
		// 69632 - 68900 = 732.
		return (recvTail >= recvHead) ? (recvTail - recvHead) : 
			   bufferSize - (recvHead - recvTail);
	}
	
	public final int getSendCount() {
		
		return (sendTail >= sendHead) ? (sendTail - sendHead) : 
			   bufferSize - (sendHead - sendTail);
	}
	
	/**
	 * Reads the frame length at header offsets 2 and 3 from recvHead without consuming anything;
	 * callers first ensure at least 4 bytes are buffered.
	 */
	private int peekMessageLength(final byte[] buf) {
		
		return (int)MediaHelper.readShortLE(new byte[] { 
				buf[(recvHead + 2) % bufferSize], buf[(recvHead + 3) % bufferSize] }, 0);
	}
	
	/**
	 * Non-consuming check that a whole frame is buffered. A length below 4 or above the ring size
	 * cannot frame a message, so everything buffered is discarded and false is returned.
	 */
	public final boolean hasMessage() {
		
		if(recvHead == recvTail) {
			return false;
		}
		
		byte[] buf = recvBuffer;
		int available = getRecvCount();
		if(buf == null || available < 4) {
			return false;
		}
		
		int msgLen = peekMessageLength(buf);
		if(msgLen < 4 || msgLen > bufferSize) {
			Logger.log("hasMessage--> invalid msglen=" + msgLen);
			recvHead = recvTail;
			return false;
		}
		// For example, a 20-byte frame with 12 bytes buffered reports false until the other 8
		// bytes arrive.
		return msgLen <= available;
	}
	
	/**
	 * Repeats hasMessage's checks, then copies exactly one frame out of the ring. Returns null
	 * when no full frame is ready or the length is invalid.
	 */
	public final byte[] readMessage() {
		
		byte[] buf = recvBuffer;
		int available = getRecvCount();
		if(buf == null || available < 4) {
			return null;
		}
		
		int msgLen = peekMessageLength(buf);
		Logger.log("getMessage--> msglen=" + msgLen);
		
		if(msgLen < 4 || msgLen > bufferSize) {
			recvHead = recvTail;
			return null;
		}
		if(msgLen > available) {
			return null;
		}
		
		byte[] rspMsg = new byte[msgLen];
		for(int i = 0; i < msgLen; i++) {  
			rspMsg[i] = recvBuffer[(i + recvHead) % bufferSize];
		}
		
		// The head moves past the frame with wrap. For example, head 69620 and a 20-byte frame
		// leave the head at 8.
		recvHead = (recvHead + msgLen) % bufferSize;
		return rspMsg;
	}
}
