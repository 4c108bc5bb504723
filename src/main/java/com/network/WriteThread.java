/*
 * Loops while the owner is running, sending whole 272-byte frames from the owner's sendBuf to its
 * output stream and advancing sendHead after each write. With a 50 ms sleep per pass, at most one
 * frame goes out per pass.
 */
package com.network;

import com.util.Logger;

import java.io.IOException;

/**
 * 独立的写入线程 — 专门从 sendBuf 取出数据发送到 Socket。
 */
final class WriteThread extends Thread {
    final NetworkClient owner;

    WriteThread(NetworkClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (owner.running) {
            if (!owner.reconnecting && owner.output != null && owner.sendHead != owner.sendTail) {
                // Fewer than 272 queued bytes means no full frame yet, so nothing is sent.
                if (owner.getSendCount() > 271) {
                    Logger.log("have msg send");
                    byte[] buffer = new byte[272];
                    for (int i = 0; i < 272; i++) {
                        buffer[i] = owner.sendBuf[(owner.sendHead + i) % owner.bufferSize];
                    }
                    try {
                        Logger.log("发送消息");
                        owner.output.write(buffer, 0, 272);
                        owner.output.flush();
                        // sendHead advances only after a successful write; on failure reconnect
                        // drops the whole queue.
                        owner.sendHead = (owner.sendHead + 272) % owner.bufferSize;
                    } catch (IOException e1) {
                        Logger.log("MyNetWork: SendMsg err:" + e1.toString());
                        owner.reconnect();
                    }
                }
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e2) {
                Logger.log("MyNetWork:sleep err2 = " + e2.toString());
            }
        }
    }
}
