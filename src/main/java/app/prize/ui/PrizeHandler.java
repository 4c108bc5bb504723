/*
 * Carries out PrizeDialog's UI work on its Looper thread: what 1 fills and sizes the text, shows
 * the dialog and focuses the close button, and what 2 builds a non-cancelable alert. Exceptions
 * are logged, not thrown.
 */
package app.prize.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;

import app.config.GameConfig;
import com.util.Logger;

final class PrizeHandler extends Handler {
	PrizeHandler(final PrizeDialog dialog) {
		this.dialog = dialog;
	}

	final PrizeDialog dialog;

	@Override
	public void handleMessage(Message msg) {
		try {
			Logger.log("msg.what=" + msg.what);

			switch (msg.what) {
			case 1: {
				this.dialog.textView.setText(this.dialog.message);
				// With offsetX exactly 1, the size is 45.5px. Otherwise it is
				// offsetX*(density*45+0.5), e.g. offsetX 1.5 and density 2 give 1.5*90.5=135.75px.
				if (1==GameConfig.offsetX) {
					this.dialog.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameConfig.offsetX*45.5f);
				}
				else {
					this.dialog.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (GameConfig.offsetX*(this.dialog.context.getResources().getDisplayMetrics().density*45.0f + 0.5f)));
				}
				
				this.dialog.show();
				this.dialog.focusCloseButton();
				break;
			}
			case 2: {
				// The alert uses the activity as its context, and its confirm button routes to the
				// dialog's close callback.
				AlertDialog.Builder b = new AlertDialog.Builder(this.dialog.activity).setTitle("系统提示").setMessage((String)msg.obj).setPositiveButton("确认", new ConfirmClickListener(this)).setCancelable(false);
				b.show();
				break;
			}
			}
		} catch (Exception e) {
			Logger.log("Exception err in PrizeDialogView handler " + e.toString());
		}
	}

}
