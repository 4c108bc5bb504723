package com.ixdato.mahjong;

/**
 * The receive pump: hands each whole 272-byte frame of the game server to dealMsg.
 */
final class WorkerThread extends Thread {
	final PhoneMajiongActivity activity;

	WorkerThread(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		while (activity.running) {
			try {
				com.network.NetworkClient client = activity.socketClient;
				// A frame is only whole once 272 bytes are in: hasPendingRecv is true for a part.
				if (client != null && !client.reconnecting && client.getRecvCount() >= 272) {
					activity.dealMsg(client.readPacket());
				} else {
					Thread.sleep(50);
				}
			} catch (Exception e) {
				com.util.Logger.log("WorkerThread err:" + e.toString());
			}
		}
	}
}
