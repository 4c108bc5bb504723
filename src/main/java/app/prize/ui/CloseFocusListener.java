/*
 * Swaps the prize dialog's close button background between the select and selector drawables as
 * the button gains or loses focus.
 */
package app.prize.ui;

import android.view.View;

import com.ixdato.mahjong.R;

final class CloseFocusListener implements View.OnFocusChangeListener {
	CloseFocusListener(final PrizeDialog dialog) {
		this.dialog = dialog;
	}

    final PrizeDialog dialog;
    
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			this.dialog.closeButton.setBackgroundResource(R.drawable.modify_confirm_select);
		}
		else {
			this.dialog.closeButton.setBackgroundResource(R.drawable.modify_confirm_selector);
		}
	}
}
