/*
 * Dialog button handler that closes and drops any game view, sets client state 10 and clears
 * joinSent. It then notifies hall and match changes.
 */
package app.match;

import android.content.DialogInterface;

final class ResetMatchClickListener implements DialogInterface.OnClickListener {

	final DayMatchMain activity;

	ResetMatchClickListener(DayMatchMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		if(activity.gameView != null) {
			activity.gameView.closeGame();
			activity.gameView = null;
		}
		
		activity.clientState = 10;
		activity.joinSent = false;
		activity.notifyHallChanged();
		activity.notifyMatchChanged();
	}
}
