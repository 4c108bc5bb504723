/*
 * Dialog button handler that stops the rule view countdown and quits the match with code 1, where
 * the exit handler uses 0. It then requests a hall refresh and shows the hall after a delay.
 */
package app.match;

import android.content.DialogInterface;

import app.daymatch.hall.HallView;
import app.daymatch.ui.DayMatchRuleView;

final class LeaveMatchClickListener implements DialogInterface.OnClickListener {

	final DayMatchMain activity;

	LeaveMatchClickListener(DayMatchMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

		DayMatchRuleView.getInstance().stopCountdown();
		activity.quitMatch((byte) 1);
		HallView.getInstance().requestRefresh();
		activity.listener.showHallAfterDelay();
	}
}
