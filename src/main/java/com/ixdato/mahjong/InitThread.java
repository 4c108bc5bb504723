package com.ixdato.mahjong;

import android.os.Message;

/**
 * Connects to the game server (com.base.AppConfig) and sends the login; the login times out after
 * 15 s (timer type 30).
 */
final class InitThread extends Thread {
	final PhoneMajiongActivity activity;

	InitThread(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		com.network.NetworkClient client = new com.network.NetworkClient(com.base.AppConfig.gameHost,
				com.base.AppConfig.gamePort);
		client.setListener(activity);
		if (!client.connect()) {
			Message msg = new Message();
			msg.what = 122;
			msg.arg2 = 1;
			msg.obj = "连接服务器失败,请检查网络!";
			PhoneMajiongActivity.uiHandler.sendMessage(msg);
			return;
		}
		client.startThreads();
		activity.socketClient = client;
		activity.sendMsgToServer(com.message.LobbyCommands.buildLogin(activity.userName, activity.userPwd,
				activity.deviceId, activity.tryGame, activity.tryAccount));
		// A trial player plays at once: the Tianjin list that follows seats him in its first room.
		if (activity.tryGame) {
			activity.sendMsgToServer(com.message.LobbyCommands.buildRoomListRequest(7));
		}
		activity.heartbeatTimer.reset();
		activity.heartbeatTimer.callbackCode = 30;
		activity.heartbeatTimer.seconds = 15;
		activity.heartbeatTimer.startStepTimer();
	}
}
