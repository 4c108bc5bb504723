package com.ixdato.mahjong;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading box (a spinner and a line of text) shown while the client waits for a server.
 */
public class ExchangeDialog extends Dialog {
	public ExchangeDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.HORIZONTAL);
		box.setGravity(Gravity.CENTER_VERTICAL);
		box.setPadding(24, 24, 24, 24);
		box.setBackgroundColor(0xE0202020);
		box.addView(new ProgressBar(context));
		TextView message = new TextView(context);
		message.setText(text);
		message.setTextColor(Color.WHITE);
		message.setPadding(24, 0, 0, 0);
		box.addView(message);
		setContentView(box);
	}
}
