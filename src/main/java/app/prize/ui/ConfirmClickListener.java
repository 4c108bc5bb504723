/*
 * Confirms the alert that PrizeHandler shows by calling the prize dialog's close callback, the
 * same one the close button uses.
 */
package app.prize.ui;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	ConfirmClickListener(final PrizeHandler handler) {
		this.handler = handler;
	}

    final PrizeHandler handler;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.handler.dialog.callback.onClose();
	}
}
