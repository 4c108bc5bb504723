package com.ixdato.mahjong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;

/** Starts the stand-in game server on 127.0.0.1 and drives the hall under Robolectric. */
final class HallRig {
	GameServer server;
	ActivityController<PhoneMajiongActivity> controller;
	PhoneMajiongActivity hall;

	HallRig() throws Exception {
		if (Boolean.getBoolean("hall.log")) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		server = new GameServer(0).start();
		com.base.AppConfig.gameHost = "127.0.0.1";
		com.base.AppConfig.gamePort = server.getPort();
		com.base.AppConfig.serverHost = "127.0.0.1";
	}

	/** The intent LoginActivity sends for a player (password after the account kind '0'). */
	static Intent loginIntent(String user, String pwd) {
		Intent intent = new Intent();
		intent.putExtra("username", user);
		intent.putExtra("userpwd", "0" + pwd);
		intent.putExtra("try", false);
		intent.putExtra("tryaccount", '0');
		intent.putExtra("rember", false);
		return intent;
	}

	PhoneMajiongActivity startHall(Intent intent) {
		controller = Robolectric.buildActivity(PhoneMajiongActivity.class, intent).setup();
		hall = controller.get();
		return hall;
	}

	/** Logs the stand-in's user in and waits for the hall. */
	PhoneMajiongActivity loggedInHall() {
		startHall(loginIntent("tester", "secret"));
		waitUntil(() -> hall.moneyText != null && "52000".contentEquals(hall.moneyText.getText()), "hall shown");
		return hall;
	}

	/** Runs the main looper until the condition holds (the app's threads work meanwhile). */
	static void waitUntil(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for: " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the stand-in received a frame "cmd valueA valueB" starting with the prefix. */
	void waitReceived(String prefix) {
		waitUntil(() -> server.received.stream().anyMatch(s -> s.startsWith(prefix)), "server got " + prefix);
	}

	/** One D-pad key (down and up) to the activity. */
	static void press(android.app.Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A key (down and up) to the window the view sits in: a popup's own window, or the activity's. */
	static void keyOn(View view, int keyCode) {
		view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * BACK as the hall gets it: the hall handles the key down itself (on a device the key up then
	 * goes to the dialog it opens).
	 */
	static void back(android.app.Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Focuses the view and presses the D-pad centre on it. */
	static void select(android.app.Activity activity, View view) {
		view.requestFocusFromTouch();
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Picks a grid cell by D-pad: focus the grid, move the selection, press the centre. */
	static void selectItem(android.app.Activity activity, android.widget.GridView grid, int position) {
		grid.requestFocusFromTouch();
		grid.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** How many frames with this "cmd valueA valueB" prefix the stand-in received. */
	long countReceived(String prefix) {
		return server.received.stream().filter(s -> s.startsWith(prefix)).count();
	}

	static void saveScreen(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	void close() {
		if (hall != null) {
			hall.running = false;
			if (hall.socketClient != null) {
				hall.socketClient.close();
			}
			if (hall.heartbeatTimer != null) {
				hall.heartbeatTimer.cancelTimer();
			}
			if (hall.reconnectTimer != null) {
				hall.reconnectTimer.heartbeatMode = false;
				hall.reconnectTimer.cancelTimer();
			}
		}
		LoginActivity.instance = null;
		server.close();
	}
}
