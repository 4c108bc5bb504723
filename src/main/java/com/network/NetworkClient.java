/*
 * Keeps one TCP connection and two ring buffers of bufferSize bytes through which fixed 272-byte
 * frames flow: callers enqueue frames into sendBuf and WriteThread writes them out, while
 * ReadThread appends socket bytes to recvBuf and callers take frames with readPacket. The intended
 * order is constructor, setListener, connect, then startThreads, which allocates the buffers and
 * starts both threads. The threads read the head, tail, stream and flag fields directly, and a
 * failure in either leads to reconnect, which replaces socket, streams and buffers. close ends
 * both loops through running.
 */
package com.network;

import com.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 网络通信核心类。
 * 使用环形缓冲区收发 272 字节的数据包，由独立的读写线程处理。
 */
public final class NetworkClient {

  private ConnectionListener listener;

  // ---- Socket 连接 ----
  private Socket socket = null;
  private int port = 0;
  private String host = null;
  int bufferSize = 0;

  // ---- 接收缓冲 ----
  byte[] recvBuf = null;
  int recHead = 0;
  int recTail = 0;
  InputStream input = null;

  // ---- 发送缓冲 ----
  byte[] sendBuf = null;
  int sendHead = 0;
  int sendTail = 0;
  OutputStream output = null;

  // ---- 线程 ----
  private Thread readThread = null;
  private Thread writeThread = null;

  // ---- 控制标志 ----
  boolean running = true;
  public boolean reconnecting = false;
  /** Set once close() has run. */
  public boolean closed = false;

  public NetworkClient(String ip) {
    if (ip == null)
      Logger.log("MyNetWork :thePort = 9107 theBufLen = 69632  theIp = " + ip);
    Logger.log("MyNetWork :thePort = 9107 theBufLen = 69632  theIp = " + ip);
   port = 9107;
   // 69632 is 256 frames of 272 bytes.
   bufferSize = 69632;
   host = ip;
    // The threads are only created here; startThreads starts them.
    readThread = new ReadThread(this);
    writeThread = new WriteThread(this);
  }

  /** Dials ip:port (com.base.AppConfig holds the game server's address). */
  public NetworkClient(String ip, int port) {
    this(ip);
    // Runs after this(ip), so it replaces the default 9107.
    this.port = port;
  }

  public final void setListener(ConnectionListener l) {
    listener = l;
  }

  /**
   * 连接到服务器（一次完成）
   */
  public final boolean connect() {
    boolean success = true;

    // Fails without trying when no host or port is set; any exception while connecting also yields
    // false.
    if (port != 0 && host != null) {
      try {
        // 创建地址对象
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);
        
        // 创建 socket
        socket = new Socket();
        
        // 连接 + 设置超时（10秒连接超时）
        socket.connect(socketAddress, 10000);
        
        // ReadThread's blocking read relies on this 15 s timeout to wake up when nothing arrives.
        socket.setSoTimeout(15000);
        // A linger of 3 s lets close wait briefly for unsent data.
        socket.setSoLinger(true, 3);
        
        // 验证连接是否真的建立了
        if (socket != null && isConnected()) {
          // No buffers are allocated here, so startThreads must still be called before enqueue or
          // readPacket.
          input = socket.getInputStream();
          output = socket.getOutputStream();
        }
      } catch (UnknownHostException e1) {
        Logger.log("InitSocket err1:" + e1.toString());
        success = false;
      } catch (IOException e2) {
        Logger.log("InitSocket err2:" + e2.toString());
        success = false;
      } catch (Exception e3) {
        Logger.log("InitSocket err3:" + e3.toString());
        success = false;
      }
    } else {
      success = false;
    }

    return success;
  }

  /**
   * 直接发送一个数据包
   */
  public final boolean sendPacket(byte[] data) {
    boolean success = false;
    if (output != null) {
      try {
        Logger.log("发送消息");
        // Writes straight to the socket, bypassing sendBuf; data must hold at least 272 bytes, or
        // write throws IndexOutOfBoundsException, which is not caught here.
        int packetSize = 272;
        output.write(data, 0, packetSize);
        output.flush();
        success = true;
      } catch (IOException e) {
        Logger.log("SendReconnectMsg:err:" + e.toString());
      }
    }
    return success;
  }

  /**
   * 关闭网络连接
   */
  public final void close() {
    // Frames still queued (the 834 exit sent just before) go out before the socket closes.
    for (int i = 0; i < 10 && output != null && sendBuf != null && getSendCount() > 0; i++) {
      try {
        Thread.sleep(50L);
      } catch (InterruptedException e) {
        break;
      }
    }
    // At most 10 waits of 50 ms, about half a second, then the socket closes whether or not the
    // queue has drained.
    if (socket != null) {
      // Clearing running lets both thread loops end after their current sleep.
      running = false;
      closed = true;
      try {
        socket.close();
        socket = null;
        
        if (input != null) {
          input.close();
          input = null;
        }
        if (output != null) {
          output.close();
          output = null;
        }
        recvBuf = null;
        sendBuf = null;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * 添加消息到发送缓冲区
   */
  public final boolean enqueue(byte[] msgData) {
    try {
      // Returns false during a reconnect or if an exception was caught; otherwise it returns true.
      if (reconnecting) return false;

      // Blocks the caller, polling every 60 ms, while 272 bytes or fewer are free.
      while (bufferSize - getSendCount() <= 272) {
        Logger.log("AddSendMsg:发送缓冲区满!");
        Thread.sleep(60L);
      }
      
      // The wait above keeps more than 272 bytes free, so the tail never catches up with the head:
      // a completely full ring would have sendTail equal to sendHead and read as empty. E.g. with
      // 69360 bytes queued, 272 are free and the caller waits.
      Logger.log("AddSendMsg");
      // Copies exactly 272 bytes, so msgData must be at least that long; a shorter array throws
      // and the method returns false.
      for (int i = 0; i < 272; i++) {
        if (sendBuf != null) {
          sendBuf[(sendTail + i) % bufferSize] = msgData[i];
        }
      }
      sendTail = (sendTail + msgData.length) % bufferSize;
    } catch (Exception e) {
      Logger.log("AddSendMsg :err  " + e.toString());
      return false;
    }
    return true;
  }

  /**
   * Synchronized so that when both threads fail at once only the first caller runs the reconnect;
   * later callers get false at once.
   */
  private synchronized boolean tryStartReconnect() {
    if (reconnecting) return false;
    reconnecting = true;
    return true;
  }

  /**
   * 断链重连：180 秒内每隔 5 秒重试连接
   */
  public final boolean reconnect() {
    // Returns true once it has run, whether or not a connection came back; the argument given to
    // onConnectionChanged tells which.
    boolean success = false;
    Logger.log("进入重连");

    // The listener is called below without a null check, so setListener must come first; both
    // threads skip their work while reconnecting is set.
    if (tryStartReconnect()) {

      // 关闭旧 socket
      if (socket != null) {
        try {
          socket.close();
          socket = null;
          
          if (input != null) {
            input.close();
            input = null;
          }
          if (output != null) {
            output.close();
            output = null;
          }
          // Queued outgoing and unread incoming bytes are discarded along with the buffers, and
          // the indices restart at zero.
          recvBuf = null;
          sendBuf = null;
          recHead = 0;
          recTail = 0;
          sendHead = 0;
          sendTail = 0;
        } catch (IOException e) {
          Logger.log("CloseSocket2 err:" + e.toString());
        }
      }

      // 通知断链
      listener.onDisconnected();

      // 180 秒内重试连接
      long startTime = System.currentTimeMillis();
      int attempts = 0;
      
      // Each pass waits up to 3 s to connect and then 5 s; the counter check ends the loop after
      // the 31st failed pass, about 155 s when connections are refused at once, while 3 s timeouts
      // let the 180 s limit come first.
      while (System.currentTimeMillis() - startTime <= 180000L) {
        try {
          // A socket left from a failed attempt is closed before a new one is made.
          if (socket != null) {
            socket.close();
            socket = new Socket();
          } else {
            socket = new Socket();
          }
          
          InetSocketAddress socketAddress = new InetSocketAddress(host, port);
          socket.connect(socketAddress, 3000);
          
          if (isConnected()) {
            Logger.log("重连连接成功!");
            input = socket.getInputStream();
            output = socket.getOutputStream();

            socket.setSoTimeout(15000);
            socket.setSoLinger(true, 3);

            // 初始化或保持已有缓冲区
            if (recvBuf == null) {
              recvBuf = new byte[bufferSize];
              recHead = 0;
              recTail = 0;
            }
            if (sendBuf == null) {
              sendBuf = new byte[bufferSize];
              sendHead = 0;
              sendTail = 0;
            }

            listener.onConnectionChanged(true);
            return true;
          }
        } catch (SocketTimeoutException e) {
          Logger.log("sockettimeoutException e : " + e.toString());
        } catch (UnknownHostException e1) {
          Logger.log("ReInitSocket err1:" + e1.toString());
        } catch (IOException e2) {
          Logger.log("ReInitSocket err2:" + e2.toString());
        } catch (Exception e3) {
          Logger.log("ReInitSocket err3:" + e3.toString());
        }

        try {
          Thread.sleep(5000L);
        } catch (InterruptedException e4) {
          Logger.log("ReInitSocket err4:" + e4.toString());
        }

        if (attempts >= 30 || isConnected()) {
          break;
        }
        attempts++;
      }

      listener.onConnectionChanged(false);
      success = true;
    }

    return success;
  }

  /**
   * 检查连接是否有效
   */
  public final boolean isConnected() {
    // Socket.isConnected stays true after close, so isClosed is checked too.
    return socket != null && socket.isConnected() && !socket.isClosed();
  }

  /**
   * 分配收发缓冲区并启动读写线程
   */
  public final void startThreads() {
    recvBuf = new byte[bufferSize];
    sendBuf = new byte[bufferSize];
    // A Thread can be started only once, so a second call throws IllegalThreadStateException.
    readThread.start();
    writeThread.start();
  }

  /** 获取接收缓冲区中待读取的数据量 */
  public final int getRecvCount() {
    // Head equal to tail means empty. E.g. with bufferSize 69632, head 69000 and tail 544 the data
    // wraps, and the count is 69632 - (69000 - 544) = 1176.
    return recTail >= recHead ? recTail - recHead : bufferSize - (recHead - recTail);
  }

  /** 获取发送缓冲区中待发送的数据量 */
  public final int getSendCount() {
    return sendTail >= sendHead ? sendTail - sendHead : bufferSize - (sendHead - sendTail);
  }

  /** 接收缓冲区中是否有待读取的数据 */
  public final boolean hasPendingRecv() {
    // True for any nonzero amount, even less than a whole frame.
    return recHead != recTail;
  }

  /** 从接收缓冲区取出一个 272 字节的数据包 */
  public final byte[] readPacket() {
    // The count is not checked; callers must ensure getRecvCount() is at least 272, or stale bytes
    // are returned and recHead passes recTail.
    byte[] data = new byte[272];
    for (int i = 0; i < 272; i++) {
      data[i] = recvBuf[(recHead + i) % bufferSize];
    }
    recHead = (recHead + 272) % bufferSize;
    return data;
  }
}
