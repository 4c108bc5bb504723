package com.ixdato.mahjong;

/**
 * After a payment: waits for the server's 854 credit (which clears allowPlay); if none comes within
 * timeoutMillis the hall tells the player (ControlHandler 1000).
 */
final class RechargeThread extends Thread {
	final PhoneMajiongActivity activity;

	RechargeThread(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			while (activity.allowPlay
					&& System.currentTimeMillis() - activity.rechargeStartTime < activity.timeoutMillis) {
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			com.util.Logger.log("RechargeThread err:" + e.toString());
		}
		if (activity.allowPlay && PhoneMajiongActivity.uiHandler != null) {
			PhoneMajiongActivity.uiHandler.sendEmptyMessage(1000);
		}
	}
}
