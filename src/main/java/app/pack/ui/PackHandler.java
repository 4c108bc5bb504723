/*
 * Runs pack grid rebuilds on the Looper thread where it was created: every message is logged, what
 * 1 calls refresh2, and exceptions are caught and logged.
 */
package app.pack.ui;

import android.os.Handler;
import android.os.Message;

final class PackHandler extends Handler {
	PackHandler(final PackPopupView dialog) {
		this.dialog = dialog;
	}

	final PackPopupView dialog;

	@Override
	public void handleMessage(Message msg) {
		try {
		    com.util.Logger.log("msg.what=" + msg.what);

			switch (msg.what) {
			case 1: {
				this.dialog.refresh2();
				break;
			}
			}
		} catch (Exception e) {
			com.util.Logger.log("Exception err in packview handler " + e.toString());
		}
	}

}
