/*
 * Dialog button handler whose click simply delegates to the match activity's doApplyAndOutMatch.
 */
package app.match;

import android.content.DialogInterface;

final class ContinueClickListener implements DialogInterface.OnClickListener {

	final DayMatchMain activity;

	ContinueClickListener(DayMatchMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		activity.doApplyAndOutMatch();
	}
}
