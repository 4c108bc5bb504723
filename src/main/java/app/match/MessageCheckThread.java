/*
 * Background polling loop for the match activity that runs every 50 ms while the activity is
 * active. Each pass watches for server silence and hands at most one complete message from the
 * socket client to updateClickJJC. Both steps are skipped while the socket client is reconnecting.
 * An exception calls onLostConnection3, and the loop continues.
 */
package app.match;

import com.util.Logger;

final class MessageCheckThread extends Thread {

	final DayMatchMain activity;
	
	MessageCheckThread(final DayMatchMain activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {

		DayMatchMain activity = this.activity;
		
		while(activity.active) {
			try {
				if(activity.socketClient != null) {
					
					if(!activity.socketClient.reconnecting) {
						
						if(activity.player != null) {
							if(1 == activity.player.loginState) {
								
								// no message from the server for too long
								if(System.currentTimeMillis() - activity.lastMsgTime > 29000L) {
									Logger.log("dm Yes,I found the network wasn't well done!");
									
									// This branch is reached only for a logged-in player
									// (loginState 1). An activity already reconnecting reports the
									// loss. Otherwise loginState drops to 0 so the check stops
									// firing, and the socket reconnect blocks this thread until it
									// ends.
									if(activity.reconnecting) {
										activity.onLostConnection2();
									}
									else {
										activity.player.loginState = 0;
										activity.socketClient.reconnect();
									}
								}
							}
						}
					
						// hasMessage turns true only once the full length given in the frame
						// header is buffered.
						if(activity.socketClient.hasMessage()) {
							byte[] message = activity.socketClient.readMessage();
							if(message != null) {
								activity.updateClickJJC(message);
							}
						}
					}
				}
				sleep(50L);
				
			}
			catch (Exception e1) {
				Logger.log("Exception err in initcheckmsg_no272" + e1.toString());
				activity.onLostConnection3();
			}
		}
		Logger.log("initCheckMsg_NO272--跳出消息处理线程--isRunning="+activity.active);
	}
}
