package com.ixdato.mahjong;

import android.view.View;
import android.widget.GridView;

/**
 * The started app for the day-match tests (other packages): HallRig's stand-in game server and
 * logged-in hall, with the stand-in match server and config HTTP server on 127.0.0.1 behind the
 * addresses the hall dials and the URL its 869 reply carries.
 */
public final class MatchRig {
	private final HallRig rig;
	public final standin.MatchServer match;
	public final standin.ConfigHttpServer config;
	public PhoneMajiongActivity hall;

	public MatchRig() throws Exception {
		rig = new HallRig();
		config = new standin.ConfigHttpServer(0);
		rig.server.setMatchConfig(config.url(), config.md5());
		match = new standin.MatchServer(0);
		com.base.AppConfig.serverPort = (short) match.getPort();
	}

	/** Logs "tester" in (LoginActivity's intent) and waits for the hall. */
	public PhoneMajiongActivity loggedInHall() {
		return hall = rig.loggedInHall();
	}

	public app.match.DayMatchMain dayMatch() {
		return hall.dayMatchManager;
	}

	public GridView typeGrid() {
		return hall.parentGrid;
	}

	public GridView matchGrid() {
		return hall.dayMatchGrid;
	}

	public int backType() {
		return hall.backType;
	}

	public static void waitUntil(java.util.function.BooleanSupplier condition, String what) {
		HallRig.waitUntil(condition, what);
	}

	public static void press(android.app.Activity activity, int keyCode) {
		HallRig.press(activity, keyCode);
	}

	public static void selectItem(android.app.Activity activity, GridView grid, int position) {
		HallRig.selectItem(activity, grid, position);
	}

	public static void saveScreen(View root, String name) throws Exception {
		HallRig.saveScreen(root, name);
	}

	public void close() {
		if (hall != null && hall.dayMatchManager != null) {
			hall.dayMatchManager.closeMatch();
		}
		rig.close();
		match.close();
		config.close();
	}
}
