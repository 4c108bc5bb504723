package com.ixdato.mahjong;

/**
 * The watchdog: when a logged-in player has heard nothing from the server for silenceMillis (the
 * heartbeat echo comes every 19 s), it reconnects.
 */
final class StartupThread extends Thread {
	static long silenceMillis = 30000;
	final PhoneMajiongActivity activity;

	StartupThread(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		while (activity.running) {
			try {
				Thread.sleep(500);
				com.model.Player player = activity.player;
				com.network.NetworkClient client = activity.socketClient;
				if (player != null && player.loggedIn == 1 && client != null && !client.reconnecting
						&& System.currentTimeMillis() - activity.lastMsgTime > silenceMillis) {
					com.util.Logger.log("长时间未收到消息,重连");
					client.reconnect();
				}
			} catch (Exception e) {
				com.util.Logger.log("StartupThread err:" + e.toString());
			}
		}
	}
}
