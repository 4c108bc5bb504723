/*
 * Dialog button handler that tears the match screen down. It stops and drops the left timer,
 * closes and drops the game view, sets client state 10, then has the listener finish everything.
 */
package app.match;

import android.content.DialogInterface;

import com.util.Logger;

final class ForceQuitClickListener implements DialogInterface.OnClickListener {

	final DayMatchMain activity;

	ForceQuitClickListener(DayMatchMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

		Logger.log("意外退出整个程序!");

		if(activity.leftTimer != null) {
			activity.leftTimer.stop();
			activity.leftTimer = null;
		}
		
		if(activity.gameView != null) {
			activity.gameView.closeGame();
			activity.gameView = null;
		}
		
		activity.clientState = 10;
		activity.listener.finishAll();
	}
}
