package com.ixdato.mahjong;

import android.app.Application;
import android.os.Handler;

/**
 * The application: holds the hall's handler so that views made elsewhere (the chat popup) can
 * reach it.
 */
public class MyApp extends Application {
	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}
}
