/*
 * Dialog button handler whose only action is to clear the match activity's player info.
 */
package app.match;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

	final DayMatchMain activity;

	RetryClickListener(DayMatchMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		activity.clearPlayerInfo();
	}
}
