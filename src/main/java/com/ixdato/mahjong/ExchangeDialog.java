/*
 * A title-less waiting dialog that shows the loading_dialog layout with one caller-supplied line
 * of text.
 */
package com.ixdato.mahjong;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * 等待框: a spinner with one line of text.
 */
public class ExchangeDialog extends Dialog {

	public ExchangeDialog(Context context, String text) {
		super(context);
		// This request must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		((TextView) findViewById(R.id.loading_text)).setText(text);
	}
}
