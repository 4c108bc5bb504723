/*
 * Dialog button handler bound to the match activity whose click takes no action at all.
 */
package app.match;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final DayMatchMain activity;

	CancelClickListener(DayMatchMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
	}
}
