/*
 * One-shot worker that sets up the match connection: it creates a fresh packet, builds the socket
 * client from the configured host and port, and registers the activity for reconnect events. If
 * connecting fails, it posts message 1 with an error text to the activity handler. Otherwise it
 * starts the socket's send and receive threads, waits one second, sends the login message and
 * starts the game timer.
 */
package app.match;

import android.os.Message;

import app.game.message.MatchMessageBuilder;
import com.base.AppConfig;
import com.util.Logger;
import app.net.Packet;
import app.net.SocketClient;

final class SocketInitThread extends Thread {
	
	final DayMatchMain activity;
	
	SocketInitThread(final DayMatchMain activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {

		DayMatchMain activity = this.activity;
		
		activity.lastMsg = new Packet();
		
		activity.socketClient = new SocketClient(AppConfig.serverPort, AppConfig.serverHost);
		activity.socketClient.setListener(activity);
		
		if(!activity.socketClient.connect()) {
		    Message msg1 = new Message();
			msg1.what = 1;
			msg1.obj = "连接竞技场服务器失败,请检查网络重新连接!";
			activity.handler.sendMessage(msg1);
		}
		else {
			if(activity.socketClient != null) {
				activity.socketClient.start();
			}
			
			try {
				sleep(1000L);
				
				byte[] bytes = MatchMessageBuilder.buildUserMessage(activity.userId, activity.userName, activity.userPwd, activity.imei, GameConstants.protocolVersion);
				activity.sendBytes(bytes);
				
				activity.gameTimer.startStepping(10, 15);
			}
			catch (InterruptedException e1) {
				Logger.log("InterruptedException err in initSocket " + e1.toString());
			}
			// The silence check measures from this stamp. If the sleep is interrupted, the login
			// is skipped but the stamp is still set.
			activity.lastMsgTime = System.currentTimeMillis();
		}
	}
}
