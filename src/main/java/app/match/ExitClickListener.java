/*
 * Dialog button handler that stops the rule view's countdown and quits the match with code 0. It
 * then asks the activity's listener to show the hall after a delay.
 */
package app.match;

import android.content.DialogInterface;

import app.daymatch.ui.DayMatchRuleView;
import com.util.Logger;

final class ExitClickListener implements DialogInterface.OnClickListener {

	final DayMatchMain activity;

	ExitClickListener(DayMatchMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		Logger.log("jjc.hall_退出整个程序!");
		DayMatchRuleView.getInstance().stopCountdown();
		activity.quitMatch((byte) 0);
		activity.listener.showHallAfterDelay();
	}
}
