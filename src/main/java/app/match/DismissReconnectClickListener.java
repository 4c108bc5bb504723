/*
 * Dialog button handler that dismisses its dialog first and then has the match activity show the
 * match reminder.
 */
package app.match;

import android.content.DialogInterface;

final class DismissReconnectClickListener implements DialogInterface.OnClickListener {

	final DayMatchMain activity;

	DismissReconnectClickListener(DayMatchMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

		dialog.dismiss();
		activity.showMatchReminder();
	}
}
