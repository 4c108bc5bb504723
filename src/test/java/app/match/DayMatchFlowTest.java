package app.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.config.GameConfig;
import app.config3.ConfigDownloader;
import app.game.view.MahjongDesk;
import app.model3.RoomInfo;

import com.ixdato.mahjong.MatchRig;
import com.ixdato.mahjong.PhoneMajiongActivity;
import com.ixdato.mahjong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The day match through the started app: the hall logs "tester" in at the stand-in game server,
 * whose 869 reply gives the stand-in config URL; DayMatchMain (made by the hall) logs in at the
 * stand-in match server; everything after that by D-pad on the hall, its popups and the match table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class DayMatchFlowTest {
	MatchRig rig;
	PhoneMajiongActivity hall;
	DayMatchMain dm;
	volatile boolean drawing = true;
	Thread painter;
	View detailView;

	@Before
	public void setUp() throws Exception {
		rig = new MatchRig();
	}

	@After
	public void tearDown() throws Exception {
		drawing = false;
		if (painter != null) painter.join(2000);
		rig.close();
	}

	static void until(String what, long ms, BooleanSupplier c) {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RoomInfo room(int i) {
		return (RoomInfo) GameConstants.list.get(i);
	}

	/** A D-pad key to the window the view sits in (a popup's own window, or the activity's). */
	static void keyOn(View view, int code) {
		view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Focus moved onto the view by D-pad, then the centre key. */
	static void select(View view) {
		view.requestFocusFromTouch();
		keyOn(view, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	void key(int code) {
		MatchRig.press(hall, code);
	}

	static AlertDialog latestAlert(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	/** The popup on screen (the detail, the bag): the latest PopupWindow shown. */
	static View popup() {
		android.widget.PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p.getContentView() : null;
	}

	PhoneMajiongActivity loggedIn() {
		hall = rig.loggedInHall();
		dm = rig.dayMatch();
		until("match hall login and list", 10000, () -> dm.player != null && dm.player.loginState == 1
				&& GameConstants.list.size() == 2 && GameConfig.matchList != null
				&& GameConfig.matchList.size() == 2);
		return hall;
	}

	@Test
	public void configOfTheMatchesCachedWithTheSameMd5IsReadWithoutDownload() throws Exception {
		ConfigDownloader.checkFile(GameConstants.dataFile);
		File cached = new File(ConfigDownloader.filePath);
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(standin.ConfigHttpServer.DEFAULT_XML.getBytes("GB2312"));
		}
		GameConfig.matchList = null;
		loggedIn();
		assertEquals("869 answered: parse the cached file", 0, rig.config.requests());
	}

	@Test
	public void dayMatchFromTheHall() throws Exception {
		new File(ConfigDownloader.checkFile(GameConstants.dataFile) == null ? "" : ConfigDownloader.filePath).delete();
		GameConfig.matchList = null;
		loggedIn();
		// 869 -> the config downloaded from the URL in the reply, cached with the server's MD5
		assertTrue(rig.config.requests() >= 1);
		until("config cached", 5000, () -> new File(ConfigDownloader.filePath).length() > 0
				&& rig.config.md5().equalsIgnoreCase(com.util.Codec.fileMd5(ConfigDownloader.filePath)));
		// hall login 10-1 and the heartbeat 18-30 at once; silence -> reconnect 10-29
		until("heartbeat", 5000, () -> rig.match.received.contains("18-30"));
		dm.lastMsgTime = 0;
		until("reconnect", 15000, () -> rig.match.received.contains("10-29") && dm.player.loginState == 1);

		// the arena: game-type grid position 1 -> the match grid
		MatchRig.selectItem(hall, rig.typeGrid(), 1);
		until("match grid", 5000, () -> rig.backType() == 3 && rig.matchGrid().getAdapter() != null
				&& rig.matchGrid().getAdapter().getCount() == 2);
		GridView grid = rig.matchGrid();
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("每日话费赛", ((TextView) cell.findViewById(R.id.daymatch_grid_item_title)).getText().toString());
		assertTrue(((TextView) cell.findViewById(R.id.daymatch_grid_item_time)).getText().toString().startsWith("比赛时间："));
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.daymatch_grid_item_state).getVisibility());
		MatchRig.saveScreen(hall.getWindow().getDecorView(), "daymatch_hall.png");
		// 10-8: another player's apply reaches the grid's count
		otherPlayerApplies("bob", room(0).matchId, room(0).matchIndex);
		until("applicants", 3000, () -> ((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.daymatch_grid_item_num)).getText().toString().equals("报名人数：1"));

		// the detail: prize rows 10-13, fee rows; row 1 (a pass) applies, the bag shows, withdraw refunds
		MatchRig.selectItem(hall, grid, 0);
		until("prize rows", 5000, () -> room(0).prizes != null && room(0).prizes.size() == 3 && popup() != null);
		View detail = detailView = popup();
		until("prize table shown", 3000, () -> ((TextView) detail.findViewById(R.id.daymatch_hall_awardtext)).getText().toString().contains("50元充值卡"));
		select(detail.findViewById(R.id.daymatch_apply));
		until("applied", 5000, () -> room(0).applyState == 2 && popup() != null && popup() != detail);
		assertEquals(0, rig.match.stock("tester", 4));
		View bag = popup();
		assertEquals(8, ((GridView) bag.findViewById(R.id.packList)).getAdapter().getCount());
		keyOn(bag, KeyEvent.KEYCODE_BACK);
		assertFalse("BACK closes the bag", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		View applied = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, applied.findViewById(R.id.daymatch_grid_item_state).getVisibility());
		assertEquals("报名人数：2", ((TextView) applied.findViewById(R.id.daymatch_grid_item_num)).getText().toString());
		// the grid's own cell holds its mark and the whole start time
		shadowOf(Looper.getMainLooper()).idle();
		View shown = grid.getChildAt(0);
		assertTrue(shown.findViewById(R.id.daymatch_grid_item_state).getRight() <= shown.getWidth());
		assertEquals(0, ((TextView) shown.findViewById(R.id.daymatch_grid_item_time)).getLayout().getEllipsisCount(0));
		MatchRig.saveScreen(hall.getWindow().getDecorView(), "daymatch_applied.png");

		// the detail is still open under the bag
		View detail2 = detail;
		select(detail2.findViewById(R.id.daymatch_apply));
		until("withdrawn", 5000, () -> room(0).applyState == 1);
		assertEquals(1, rig.match.stock("tester", 4));
		rig.match.setStock("tester", 4, 0);
		select(detail2.findViewById(R.id.daymatch_apply));
		until("refused", 5000, () -> "门票不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, room(0).applyState);
		// row 2 (1000 coins) picked by D-pad, applied; then match 2 asks to leave match 1
		View row2 = ((android.widget.ListView) detail2.findViewById(R.id.daymatch_check_list)).getChildAt(1);
		select(row2.findViewById(R.id.daymatch_detail_feiyong_state));
		select(detail2.findViewById(R.id.daymatch_apply));
		until("applied with coins", 5000, () -> room(0).applyState == 2);
		assertEquals(4000, rig.match.stock("tester", 0));
		closeBag();
		select(detail2.findViewById(R.id.daymatch_close));
		// match 2 (a new instance, starting soon) asks to leave match 1 first
		rig.match.reminderLead = 0;
		int old2 = room(1).matchIndex;
		rig.match.startIn(2, 8);
		until("match 2 listed", 5000, () -> room(1).matchIndex != old2);
		MatchRig.selectItem(hall, grid, 1);
		select(detailView.findViewById(R.id.daymatch_apply));
		until("applied elsewhere", 3000, () -> latestAlert("报名提示") != null);
		select(latestAlert("报名提示").getButton(DialogInterface.BUTTON_POSITIVE));
		until("moved to match 2", 5000, () -> room(1).applyState == 2 && room(0).applyState == 1);
		assertEquals(5000, rig.match.stock("tester", 0));
		assertEquals(0, rig.match.stock("tester", 7));
		rig.match.reminderLead = 3;
		closeBag();
		select(detailView.findViewById(R.id.daymatch_close));

		// it needs two players: at its start it is cancelled with a reason, the ticket refunded
		until("cancel dialog", 15000, () -> latestAlert("比赛取消") != null);
		assertTrue(shadowOf(latestAlert("比赛取消")).getMessage().toString().startsWith("取消原因:"));
		select(latestAlert("比赛取消").getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(10, dm.clientState);
		assertEquals(1, rig.match.stock("tester", 7));

		// match 1: the reminder with its countdown; cancel withdraws
		applyToMatch1(grid, 12);
		until("reminder", 8000, () -> latestAlert("比赛提醒") != null);
		assertTrue(shadowOf(latestAlert("比赛提醒")).getMessage().toString().contains("距离比赛开始时间"));
		until("its countdown ticks", 3000, () -> dm.countdown > 0 && dm.countdown < 12);
		select(latestAlert("比赛提醒").getButton(DialogInterface.BUTTON_NEGATIVE));
		until("withdrawn by the reminder", 5000, () -> rig.match.applicants(1) == 0 && room(0).applyState == 1);
		assertEquals(10, dm.clientState);

		// again, OK: the table with the countdown; BACK before the start asks about the refund
		rig.match.tableSetup = t -> {
			t.random = new java.util.Random(89);
			t.botDelayMs = 50;
			t.trusteeshipMs = 60000;
			t.minScore = -10000;
			t.roundGapMs = 3000;
		};
		applyToMatch1(grid, 12);
		until("reminder", 8000, () -> latestAlert("比赛提醒") != null);
		select(latestAlert("比赛提醒").getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(dm.gameView != null && hall.getWindow().getDecorView().findViewById(android.R.id.content) != null);
		paint();
		// OK before the first round: the rules view of this match; BACK closes it
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		until("rules view", 3000, () -> popup() != null && popup().findViewById(R.id.dmtwo_close) != null);
		assertTrue(((TextView) popup().findViewById(R.id.dmtwo_explaintext)).getText().toString().contains("满1人开赛"));
		MatchRig.press(hall, KeyEvent.KEYCODE_BACK);
		assertTrue("BACK closed the rules, asked nothing", popup() == null && latestAlert("提示") == null);
		MatchRig.press(hall, KeyEvent.KEYCODE_BACK);
		until("refund question", 2000, () -> latestAlert("提示") != null);
		assertTrue(shadowOf(latestAlert("提示")).getMessage().toString().startsWith("比赛还未开始"));
		select(latestAlert("提示").getButton(DialogInterface.BUTTON_NEGATIVE));
		// the start 10-7: the game login 1-1, the table's frames reach the desk
		until("game login", 20000, () -> rig.match.seated("tester") && dm.matchStarted);
		playTheRound();
	}

	@Test
	public void chatAtTheMatchTableByKeys() throws Exception {
		loggedIn();
		MatchRig.selectItem(hall, rig.typeGrid(), 1);
		until("match grid", 5000, () -> rig.matchGrid().getAdapter() != null && rig.matchGrid().getAdapter().getCount() == 2);
		MatchRig.selectItem(hall, rig.matchGrid(), 0);
		until("detail", 5000, () -> (detailView = popup()) != null);
		select(detailView.findViewById(R.id.daymatch_close));
		applyToMatch1(rig.matchGrid(), 0);
		until("table", 20000, () -> dm.gameView != null && dm.matchStarted && rig.match.seated("tester"));
		paint();

		// The chat key opens the popup; DOWN to the second phrase, OK sends it (1-250); the echo shows it.
		key(GameConfig.chatKey);
		View chat = popup();
		android.widget.ListView phrases = chat.findViewById(R.id.listmsg);
		phrases.requestFocusFromTouch();
		keyOn(phrases, KeyEvent.KEYCODE_DPAD_DOWN);
		saveFrame("chat_match_popup.png", chat);
		keyOn(phrases, KeyEvent.KEYCODE_DPAD_CENTER);
		MahjongDesk desk = dm.gameView.gameCore;
		until("sent and echoed", 5000, () -> rig.match.received.contains("1-250") && desk.state.backgroundRenderer.visible);
		assertTrue("OK closed the popup", popup() == null);
		String phrase = GameConfig.chatPhrases[1];
		assertEquals(phrase, desk.state.backgroundRenderer.text);
		saveFrame("chat_match_bubble.png", null);

		// The record tab by D-pad holds the line; BACK closes the popup.
		key(GameConfig.chatKey);
		View record = popup().findViewById(R.id.chat_record);
		record.requestFocusFromTouch();
		keyOn(record, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(((TextView) chat.findViewById(R.id.chat_content)).getText().toString().contains("您说:" + phrase));
		keyOn(record, KeyEvent.KEYCODE_BACK);
		assertTrue("BACK closed the popup", popup() == null);
	}

	/** A second client of the match server: hall login 10-1, then apply 10-4 with fee row 1. */
	void otherPlayerApplies(String uid, int matchId, int matchIndex) throws Exception {
		try (java.net.Socket socket = new java.net.Socket("127.0.0.1", rig.match.getPort())) {
			java.nio.ByteBuffer login = frame(10, 1, 148);
			login.put(12, uid.getBytes("GBK"));
			socket.getOutputStream().write(login.array());
			java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
			byte[] reply = new byte[21];
			in.readFully(reply);
			int token = java.nio.ByteBuffer.wrap(reply).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(17);
			java.nio.ByteBuffer apply = frame(10, 4, 17);
			apply.putInt(12, token).putInt(16, GameConstants.gameIds[0]).putInt(20, matchId).putInt(24, matchIndex).put(28, (byte) 1);
			socket.getOutputStream().write(apply.array());
			until("the other apply", 3000, () -> rig.match.applicants(matchId) == 1);
		}
	}

	static java.nio.ByteBuffer frame(int main, int sub, int payload) {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(12 + payload).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.putShort(0, (short) -1).putShort(2, (short) (12 + payload)).putShort(6, (short) main).put(11, (byte) sub);
		return b;
	}

	/** The bag comes up after an apply (3-1 props); BACK closes it. */
	void closeBag() {
		until("bag", 5000, () -> popup() != null && popup() != detailView);
		keyOn(popup(), KeyEvent.KEYCODE_BACK);
	}

	/** Applies to a new instance of match 1 starting in 14 s; its reminder goes out lead s before. */
	void applyToMatch1(GridView grid, int lead) {
		rig.match.reminderLead = 0;
		rig.match.setStock("tester", 4, 1);
		int old = room(0).matchIndex;
		rig.match.startIn(1, 14);
		until("new instance", 5000, () -> room(0).matchIndex != old);
		MatchRig.selectItem(hall, grid, 0);
		select(detailView.findViewById(R.id.daymatch_apply));
		until("applied", 5000, () -> room(0).applyState == 2);
		rig.match.reminderLead = lead;
		closeBag();
		select(detailView.findViewById(R.id.daymatch_close));
	}

	/**
	 * Draws the desk into a bitmap at 20 fps, as GameSurfaceView's RenderThread does on a device.
	 * Robolectric never creates the surface (its holder keeps the callbacks, never calls
	 * surfaceCreated, and lockCanvas gives no canvas), so that thread never runs here; the wall,
	 * dice and deal advance only in MahjongDesk.draw, and the deal (startGiveStack, on the message
	 * thread) waits for them: without these frames it waited for ever, and the message thread
	 * with it.
	 */
	Bitmap paint() {
		Bitmap frame = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
		painter = new Thread(() -> {
			Canvas canvas = new Canvas(frame);
			while (drawing) {
				MahjongDesk desk = dm.gameView == null ? null : dm.gameView.gameCore;
				if (desk != null) {
					synchronized (frame) {
						desk.draw(canvas);
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		painter.setDaemon(true);
		painter.start();
		this.frame = frame;
		return frame;
	}

	Bitmap frame;

	void saveFrame(String name) throws Exception {
		saveFrame(name, null);
	}

	/** The table's frame, with a popup (shown at the centre) drawn over it. */
	void saveFrame(String name, View popup) throws Exception {
		Thread.sleep(200);
		Bitmap picture;
		synchronized (frame) {
			picture = frame.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (popup != null) {
			Canvas canvas = new Canvas(picture);
			canvas.translate((picture.getWidth() - popup.getWidth()) / 2, (picture.getHeight() - popup.getHeight()) / 2);
			popup.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(new File("target/screens", name))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static boolean resultsUp(MahjongDesk desk) throws Exception {
		java.lang.reflect.Field f = MahjongDesk.class.getDeclaredField("keyController");
		f.setAccessible(true);
		app.game.desk.GameKeyController keys = (app.game.desk.GameKeyController) f.get(desk);
		return keys.cancelOption != null && keys.cancelOption.visible;
	}

	/** MatchTableRoundTest's way through a round, by the hall's D-pad keys. */
	void playTheRound() throws Exception {
		MahjongDesk desk = dm.gameView.gameCore;
		int discards = 0;
		long end = System.currentTimeMillis() + 60000;
		boolean backAsked = false;
		while (!resultsUp(desk)) {
			assertTrue("the round ends", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			if (!desk.state.tableRenderer.visible) {
				Thread.sleep(10);
				continue;
			}
			if (desk.state.effectRenderer.enabled) {
				key(KeyEvent.KEYCODE_DPAD_RIGHT);
				key(KeyEvent.KEYCODE_DPAD_CENTER);
			} else if (desk.state.animationRenderer.visible) {
				app.game.overlay.ActionButtons buttons = desk.state.animationRenderer;
				key(KeyEvent.KEYCODE_DPAD_UP);
				boolean hu = buttons.huButton.getIndex() == 0;
				for (int i = 0; i < 3 && !(hu ? buttons.huButton : buttons.guoButton).visible; i++) {
					key(KeyEvent.KEYCODE_DPAD_RIGHT);
				}
				key(KeyEvent.KEYCODE_DPAD_CENTER);
			} else if (desk.state.canOutMj && (desk.state.handRenderer.players[0].handCount - 2) % 3 == 0
					&& !desk.state.cursorBusy) {
				Thread.sleep(120);
				int last = desk.state.handRenderer.players[0].handCount - 1;
				for (int i = 0; i < 16 && desk.state.lastDiscard != last; i++) {
					key(KeyEvent.KEYCODE_DPAD_RIGHT);
				}
				key(KeyEvent.KEYCODE_DPAD_CENTER);
				if (!desk.state.canOutMj && ++discards == 2) {
					saveFrame("daymatch_table.png");
					// BACK in a running match asks about forfeiting; cancel plays on
					MatchRig.press(hall, KeyEvent.KEYCODE_BACK);
					until("forfeit question", 2000, () -> latestAlert("提示") != null);
					backAsked = shadowOf(latestAlert("提示")).getMessage().toString().startsWith("您正在比赛中");
					select(latestAlert("提示").getButton(DialogInterface.BUTTON_NEGATIVE));
				}
			}
			Thread.sleep(20);
		}
		assertTrue(backAsked);
		assertTrue("discarded by keys", discards >= 2);
		// the results: OK on the begin button closes them; the match end brings the prize dialog
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		until("prize dialog", 15000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().getClass().getName().startsWith("app.prize"));
		Dialog prize = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) prize.findViewById(R.id.daymatch_prize_text)).getText().toString().contains("比赛结束"));
		MatchRig.saveScreen(prize.getWindow().getDecorView(), "daymatch_prize.png");
		select(prize.findViewById(R.id.daymatch_prize_close));
		until("back in the match hall", 5000, () -> dm.gameView == null && dm.clientState == 10 && rig.backType() == 3
				&& rig.matchGrid().getVisibility() == View.VISIBLE);

		// without a reminder the start is 10-11: the table comes up and logs in again; BACK in the
		// running match, confirmed, forfeits (1-3) and goes back to the hall
		long logins = rig.match.received.stream().filter("1-1"::equals).count();
		applyToMatch1(rig.matchGrid(), 0);
		until("table by 10-11", 20000, () -> dm.gameView != null && dm.matchStarted
				&& rig.match.received.stream().filter("1-1"::equals).count() == logins + 1);
		MatchRig.press(hall, KeyEvent.KEYCODE_BACK);
		until("forfeit question", 2000, () -> latestAlert("提示") != null);
		select(latestAlert("提示").getButton(DialogInterface.BUTTON_POSITIVE));
		until("forfeited", 5000, () -> rig.match.received.contains("1-3") && dm.gameView == null && dm.clientState == 10);
	}
}
