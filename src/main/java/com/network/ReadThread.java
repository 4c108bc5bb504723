/*
 * Loops while the owner is running, moving bytes from the socket stream into the owner's recvBuf
 * ring and advancing recTail, from which the owner's readPacket takes whole frames. It idles while
 * a reconnect is under way or no stream exists, and sleeps 50 ms after every pass.
 */
package com.network;

import com.util.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * 独立的读取线程 — 专门从 Socket 读取数据。
 */
final class ReadThread extends Thread {
    final NetworkClient owner;

    ReadThread(NetworkClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (owner.running) {
            if (!owner.reconnecting && owner.input != null) {
                try {
                    // Asks for what available() reports, but for at least one byte, so that end of
                    // stream shows up as -1; with nothing available the read waits up to the 15 s
                    // socket timeout.
                    {
                        int available = Math.max(1, owner.input.available());
                        Logger.log("inMsg.available = " + available);
                        byte[] buffer = new byte[available];
                        Logger.log("接收到消息 len = " + available);
                        int ret2 = owner.input.read(buffer, 0, available);
                        int recvCount = ret2;
                        Logger.log("实际接收消息数目size = " + recvCount);
                        if (-1 != recvCount) {
                            Logger.log("111rec_head = " + owner.recHead + " rec_tail = " + owner.recTail);
                            // Waits, checking every 60 ms, until the ring has room for the whole
                            // chunk; only readPacket frees space, so this blocks until the
                            // application takes frames.
                            while (owner.bufferSize - owner.getRecvCount() < recvCount) {
                                Logger.log("接收缓冲区可用空间为:" + (owner.bufferSize - owner.getRecvCount()));
                                Thread.sleep(60L);
                            }
                            for (int i = 0; i < recvCount; i++) {
                                owner.recvBuf[(owner.recTail + i) % owner.bufferSize] = buffer[i];
                            }
                            // recTail is advanced after the copy, so the count grows only by bytes
                            // already written.
                            owner.recTail = (owner.recTail + recvCount) % owner.bufferSize;
                            Logger.log("222rec_head = " + owner.recHead + " rec_tail = " + owner.recTail);
                        } else {
                            // A return of -1 means the peer closed the stream.
                            owner.reconnect();
                        }
                    }
                } catch (SocketTimeoutException e1) {
                    // A timeout is only logged; other IO errors trigger a reconnect, unless close
                    // ended the read.
                    Logger.log("MyNetWork:readmsg err0 = " + e1.toString());
                } catch (IOException e2) {
                    Logger.log("MyNetWork:readmsg err1 = " + e2.toString());
                    if (owner.running) owner.reconnect();
                } catch (Exception e3) {
                    Logger.log("MyNetWork:readmsg err2 = " + e3.toString());
                }
            }
            try {
                // The sleep also runs after data arrives, so reads happen at most about every 50
                // ms.
                Thread.sleep(50L);
            } catch (InterruptedException e4) {
                Logger.log("MyNetWork:sleep err1 = " + e4.toString());
            }
        }
    }
}
