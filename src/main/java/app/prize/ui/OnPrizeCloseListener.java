/*
 * Callback run when the prize dialog or its alert is closed.
 */
package app.prize.ui;

public interface OnPrizeCloseListener {
	public void onClose();
}
