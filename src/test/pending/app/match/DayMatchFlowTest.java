package app.match;

// PENDING: move to src/test/java/app/match/ once DayMatchMain is in the build (it needs the hall's
// ExchangeDialog/ToastUtil and GameSurfaceView). Checked against scratch stand-ins for those three.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import app.config.GameConfig;
import app.config3.ConfigUtils;
import app.daymatch.hall.HallView;
import app.model3.RoomInfo;
import app.pack.ui.PackPopupView;

import com.base.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The day match against the stand-in servers: config, hall login, apply/withdraw/refusal, cancel, start, game login. */
@RunWith(RobolectricTestRunner.class)
public class DayMatchFlowTest {
	public static class Host extends Activity implements MatchListener {
		final List<String> calls = new ArrayList<>();
		public void onShowAd1() { calls.add("hall"); }
		public void onShowAd2() { calls.add("started"); }
		public void onShowAd3() { calls.add("grid"); }
		public void onCommand(short id) { }
		public void onPausedChanged(boolean paused) { }
		public void onFinish() { }
		public void playGameMusic() { calls.add("table"); }
		public void showHallAfterDelay() { calls.add("back"); }
		public void finishAll() { }
	}

	static void until(String what, BooleanSupplier c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!c.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) fail("timed out: " + what);
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RoomInfo room(int i) {
		return (RoomInfo) GameConstants.list.get(i);
	}

	@Test
	public void applyWithdrawCancelAndStartAgainstTheMatchServer() throws Exception {
		standin.MatchServer server = new standin.MatchServer(0);
		server.tables = false; // the round itself: app.game.MatchTableRoundTest
		standin.ConfigHttpServer http = new standin.ConfigHttpServer(0);
		AppConfig.serverHost = "127.0.0.1";
		AppConfig.serverPort = (short) server.getPort();
		GameConfig.xZoom = 0.5f;
		GameConfig.yZoom = 0.5f;
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		DayMatchMain dm = new DayMatchMain(host, host);
		try {
			GameConfig.pendingMessages = null;
			ConfigUtils.loadRemoteMatches(http.url(), host);
			until("config", () -> GameConfig.pendingMessages != null && GameConfig.pendingMessages.size() == 2);
			dm.setUserInfo("alice", "Alice", "pw", "imei1");
			dm.initSocket();
			dm.start();
			until("hall login and list", () -> dm.player != null && dm.player.direction == 1 && GameConstants.list.size() == 2);
			dm.showHall();
			assertTrue(host.calls.contains("hall"));
			until("grid", () -> HallView.getInstance().adapter.getCount() == 2);

			dm.selectRoom(0);
			until("prize rows", () -> room(0).items != null && room(0).items.size() == 3);

			// Row 1 costs a pass: taken on apply (the bag shows), given back on withdraw.
			dm.onResult((byte) 1);
			until("applied", () -> room(0).enabledA == 2);
			assertEquals(0, server.stock("alice", 4));
			until("bag shown", () -> PackPopupView.getInstance().dismiss());
			dm.onResult((byte) 1);
			until("withdrawn", () -> room(0).enabledA == 1);
			assertEquals(1, server.stock("alice", 4));
			server.setStock("alice", 4, 0);
			dm.onResult((byte) 1);
			until("refused", () -> "门票不足".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(1, room(0).enabledA);

			// Match 2 needs two players: cancelled at its start, the ticket refunded.
			server.reminderLead = 3;
			int old2 = room(1).count;
			server.startIn(2, 5);
			until("match 2 listed", () -> room(1).count != old2);
			dm.selectRoom(1);
			dm.onResult((byte) 1);
			until("applied 2", () -> room(1).enabledA == 2);
			assertEquals(0, server.stock("alice", 7));
			until("cancel dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "比赛取消".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(10, dm.clientState);
			assertEquals(1, server.stock("alice", 7));

			// Row 2 costs 1000 coins; the start brings the table and the game login.
			int old1 = room(0).count;
			server.startIn(1, 6);
			until("match 1 listed", () -> room(0).count != old1);
			dm.selectRoom(0);
			dm.onResult((byte) 2);
			until("applied with coins", () -> room(0).enabledA == 2);
			assertEquals(4000, server.stock("alice", 0));
			until("table", () -> dm.gameView != null && host.calls.contains("table"));
			until("started", () -> dm.clientState == 20 && dm.matchStarted && host.calls.contains("started"));
			until("game login", () -> server.seated("alice"));
		} finally {
			dm.closeMatch();
			server.close();
			http.close();
		}
	}
}
