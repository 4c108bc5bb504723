package com.ixdato.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The hall's jobs, by D-pad, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class HallTest {
	HallRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new HallRig();
		// Robolectric keeps shown dialogs and toasts in static records, so they are reset here;
		// otherwise getLatestDialog or showedToast could match something an earlier test showed.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		rig.close();
	}

	static AlertDialog dialogSaying(String text) {
		// Only the latest dialog counts, and only while it shows; a matching dialog that a newer
		// one replaced never satisfies the wait.
		HallRig.waitUntil(() -> {
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		}, "dialog " + text);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The table is a SurfaceView: its frame is drawn by the desk, not by the view tree. */
	static void tablePicture(GameView view, String name) throws Exception {
		tablePicture(view, null, name);
	}

	/** The table's frame with a popup (shown at the centre) drawn over it. */
	static void tablePicture(GameView view, View popup, String name) throws Exception {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		view.drawFrame(canvas);
		if (popup != null) {
			// The matrix is reset in case drawFrame left a transform on the canvas, so the popup
			// is placed in bitmap pixels. A view 960 wide and a popup 425 wide put the popup at x
			// 267.
			canvas.setMatrix(null);
			canvas.translate((view.getWidth() - popup.getWidth()) / 2, (view.getHeight() - popup.getHeight()) / 2);
			popup.draw(canvas);
		}
		java.io.File dir = new java.io.File("target/screens");
		dir.mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name))) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void toastSaying(String text) {
		HallRig.waitUntil(() -> ShadowToast.showedToast(text), "toast " + text);
	}

	@Test
	public void refusedLoginShowsTheReasonAndGoesBackToLogin() {
		PhoneMajiongActivity hall = rig.startHall(HallRig.loginIntent("tester", "wrong"));
		// The login is refused by the server for the wrong password; confirming the dialog
		// finishes the hall before hallLayout is ever set.
		AlertDialog d = dialogSaying("密码错误");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HallRig.waitUntil(hall::isFinishing, "hall closes");
		assertEquals(null, hall.hallLayout);
	}

	@Test
	public void gameTypeGridListsRoomsAndARoomOpensTheTable() throws Exception {
		PhoneMajiongActivity hall = rig.loggedInHall();
		HallRig.selectItem(hall, hall.parentGrid, 0);
		// The trailing space in a prefix pins valueA exactly: "856 7 " cannot match a frame whose
		// valueA is 70.
		rig.waitReceived("856 7 ");
		// Ten Tianjin rooms come in two 836 frames; the grid swaps once the last one is in.
		HallRig.waitUntil(() -> hall.childGrid.getVisibility() == View.VISIBLE, "room grid");
		assertEquals(10, hall.tjRoomList.count);
		assertEquals(10, hall.childGrid.getAdapter().getCount());
		// backType reads 2 while the room grid shows and 1 on the game types, as the BACK below
		// confirms.
		assertEquals(2, hall.backType);
		HallRig.saveScreen(hall.getWindow().getDecorView(), "hall_rooms.png");

		// BACK returns to the game types; the cached list comes back without asking again.
		HallRig.back(hall);
		assertEquals(View.VISIBLE, hall.parentGrid.getVisibility());
		assertEquals(1, hall.backType);
		HallRig.selectItem(hall, hall.parentGrid, 0);
		assertEquals(View.VISIBLE, hall.childGrid.getVisibility());
		// Still one 856 frame: the second visit shows the cached Tianjin list without asking the
		// server.
		assertEquals(1, rig.countReceived("856 7 "));

		// Tanggu's list refreshes the grid too (cases 130-132 test their own adapters).
		HallRig.back(hall);
		HallRig.selectItem(hall, hall.parentGrid, 2);
		rig.waitReceived("856 12 ");
		// Visibility alone could still be the Tianjin grid, so the adapter must also be the Tanggu
		// one.
		HallRig.waitUntil(() -> hall.childGrid.getVisibility() == View.VISIBLE && hall.childGrid.getAdapter() == hall.tgRoomAdapter, "tanggu rooms");
		HallRig.back(hall);
		HallRig.selectItem(hall, hall.parentGrid, 0);

		HallRig.selectItem(hall, hall.childGrid, 1);
		// The join frame carries the chosen room's startIndex, so its prefix is built from the
		// list rather than written out.
		rig.waitReceived("857 " + hall.tjRoomList.rooms.get(1).startIndex + " 7");
		HallRig.waitUntil(() -> hall.gameView != null && hall.gameView.getParent() != null, "table");
		// clientState reads 60 at the table and 50 in the hall, as the later checks show.
		assertEquals(60, hall.clientState);
		assertEquals("天津麻将", app.config.GameConfig.gameName);

		// The stand-in's table seats four; the hall's keys reach the desk: ready, and the round begins.
		GameState desk = hall.gameView.renderer.table;
		HallRig.waitUntil(() -> desk.players[3].visible && desk.isButtonsReady, "seats shown");
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_RIGHT);
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_CENTER);
		rig.waitReceived("16 ");
		HallRig.waitUntil(() -> desk.inGame && desk.huanggangButton.isFlagged(), "the table's first prompt");
		tablePicture(hall.gameView, "hall_table.png");

		// BACK during the round asks first (coins are deducted); 确认 leaves for the hall.
		HallRig.back(hall);
		dialogSaying("您正在游戏中").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HallRig.waitUntil(() -> hall.hallLayout.getParent() != null && hall.gameView == null, "hall again");
		assertEquals(50, hall.clientState);
		rig.waitReceived("856 7 ");
		// The count reaching 2 proves a fresh request went out after leaving, not just the first
		// one seen again.
		HallRig.waitUntil(() -> rig.countReceived("856 7 ") == 2, "room list asked again");
	}

	@Test
	public void chatAtTheClassicTableByKeys() throws Exception {
		PhoneMajiongActivity hall = rig.loggedInHall();
		HallRig.select(hall, hall.quickBeginButton);
		HallRig.waitUntil(() -> hall.gameView != null && hall.gameView.renderer.table.isButtonsReady, "table");

		// At the table, before the round: the chat key opens the popup (850 x 550 scaled); DOWN to the second phrase, OK sends it as cmd 19.
		HallRig.press(hall, app.config.GameConfig.chatKey);
		android.widget.PopupWindow chat = hall.gameDialog.getPopup();
		assertTrue(chat.isShowing());
		assertEquals(425, chat.getWidth());
		android.widget.ListView phrases = chat.getContentView().findViewById(R.id.listmsg);
		phrases.requestFocusFromTouch();
		// keyOn sends the key to the popup's own window, which the activity's dispatch would not
		// reach.
		HallRig.keyOn(phrases, KeyEvent.KEYCODE_DPAD_DOWN);
		tablePicture(hall.gameView, chat.getContentView(), "chat_table_popup.png");
		HallRig.keyOn(phrases, KeyEvent.KEYCODE_DPAD_CENTER);
		// The frame's valueA is 65536, i.e. 1 << 16.
		rig.waitReceived("19 65536 2");
		assertFalse(chat.isShowing());

		// The table's echo: the bubble over the own seat and a line in the record tab.
		String phrase = app.config.GameConfig.chatPhrases[1];
		// The bubble's HintLayer is read by reflection from the desk's tuoGuanState field.
		java.lang.reflect.Field hint = MahjongDesk.class.getDeclaredField("tuoGuanState");
		hint.setAccessible(true);
		com.game.HintLayer bubble = (com.game.HintLayer) hint.get(hall.gameView.renderer);
		HallRig.waitUntil(() -> phrase.equals(bubble.label) && bubble.dirty, "bubble");
		tablePicture(hall.gameView, null, "chat_table_bubble.png");
		// The chat key opens the same popup object again, so chat still refers to it for the
		// record tab.
		HallRig.press(hall, app.config.GameConfig.chatKey);
		View record = chat.getContentView().findViewById(R.id.chat_record);
		record.requestFocusFromTouch();
		HallRig.keyOn(record, KeyEvent.KEYCODE_DPAD_CENTER);
		android.widget.TextView lines = chat.getContentView().findViewById(R.id.chat_content);
		assertTrue(lines.getText().toString().contains("你说道：" + phrase));
		HallRig.keyOn(record, KeyEvent.KEYCODE_BACK);
		assertFalse("BACK closes the popup", chat.isShowing());
	}

	/** The table the stand-in server seated the player at (its session keeps it as t::onFrame). */
	static standin.ClassicTable seatedTable(HallRig rig) throws Exception {
		// Walks the server's sessions, skipping those with a null table field. It scans that
		// object's declared fields for one holding a ClassicTable and returns the first found,
		// throwing AssertionError if no session has one.
		java.lang.reflect.Field f = standin.GameServer.class.getDeclaredField("sessions");
		f.setAccessible(true);
		for (Object session : (java.util.List<?>) f.get(rig.server)) {
			java.lang.reflect.Field t = session.getClass().getDeclaredField("table");
			t.setAccessible(true);
			Object onFrame = t.get(session);
			for (java.lang.reflect.Field c : onFrame == null ? new java.lang.reflect.Field[0] : onFrame.getClass().getDeclaredFields()) {
				c.setAccessible(true);
				if (c.get(onFrame) instanceof standin.ClassicTable) {
					return (standin.ClassicTable) c.get(onFrame);
				}
			}
		}
		throw new AssertionError("no table seated");
	}

	/** From the hall by D-pad to the first Tianjin room's table, its seats shown. */
	static GameState atTheFirstTianjinTable(PhoneMajiongActivity hall) {
		HallRig.selectItem(hall, hall.parentGrid, 0);
		HallRig.waitUntil(() -> hall.childGrid.getVisibility() == View.VISIBLE, "room grid");
		HallRig.selectItem(hall, hall.childGrid, 0);
		HallRig.waitUntil(() -> hall.gameView != null && hall.gameView.getParent() != null, "table");
		GameState desk = hall.gameView.renderer.table;
		// Waits for the fourth seat and the ready buttons, the point where keys can begin the
		// round.
		HallRig.waitUntil(() -> desk.players[3].visible && desk.isButtonsReady, "seats shown");
		return desk;
	}

	@Test
	public void theTableAsksItsHuangGangRuleThenLaZhuangFocusedForOk() throws Exception {
		PhoneMajiongActivity hall = rig.loggedInHall();
		GameState desk = atTheFirstTianjinTable(hall);
		seatedTable(rig).random = new java.util.Random(11); // the banker is the next seat
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_RIGHT);
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_CENTER);

		// The first round opens with the table's 黄杠 rule: 黄杠 has the focus, OK answers 27 (no pass).
		HallRig.waitUntil(() -> desk.huanggangButton.visible, "黄杠 focused");
		tablePicture(hall.gameView, "table_huanggang.png");
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_CENTER);
		rig.waitReceived("27 0 1");
		HallRig.waitUntil(() -> "本桌黄庄黄杠".equals(desk.tipText), "the rule shown");

		// Then 拉庄, focused too: OK pulls, the table tells every seat (26 valueA 0) and deals.
		HallRig.waitUntil(() -> desk.laizhuangButton.visible, "拉庄 focused");
		tablePicture(hall.gameView, "table_lazhuang.png");
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_CENTER);
		rig.waitReceived("26 2 1");
		HallRig.waitUntil(() -> desk.players[0].laZhuangCount == 1 && desk.players[0].tileCount >= 13, "pulled, dealt");
		// The "7 " prefix counts cmd 7 frames, which GameViewTest's OK on a tile sends first; none
		// may go out while answering the two prompts.
		assertEquals(0, rig.countReceived("7 "));
	}

	@Test
	public void aClassicRoundFromTheHallToTheResultsAndBack() throws Exception {
		PhoneMajiongActivity hall = rig.loggedInHall();
		GameState desk = atTheFirstTianjinTable(hall);
		GameView view = hall.gameView;
		// The same 52000 loggedInHall waits for in the hall's money text.
		assertEquals("the user's own coins", 52000, desk.players[0].coin);
		seatedTable(rig).random = new java.util.Random(11);

		// The render thread never runs here (no surface): frames are drawn meanwhile, so the deal plays out.
		final boolean[] drawing = { true };
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		Thread painter = new Thread(() -> {
			while (drawing[0]) {
				view.drawFrame(canvas);
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		painter.start();
		int discards = 0;
		try {
			HallRig.press(hall, KeyEvent.KEYCODE_DPAD_RIGHT);
			HallRig.press(hall, KeyEvent.KEYCODE_DPAD_CENTER);
			// Keys only: hu when offered, else pass (the last choice of a 黄杠 / 拉庄 prompt); on the own turn OK throws the lifted tile.
			long end = System.currentTimeMillis() + 60000;
			// Ends only when the results are shown and the round is over; every pass asserts the
			// 60 s limit, idles the looper and sleeps 30 ms.
			while (!(desk.isContinueShown && !desk.inGame)) {
				assertTrue("round over in time", System.currentTimeMillis() < end);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(30);
				if (desk.isChiPending) {
					HallRig.press(hall, KeyEvent.KEYCODE_DPAD_UP);
					// Hu is picked only when flagged and its index is not 2; otherwise pass. RIGHT
					// steps up to 8 times until that button shows as focused.
					app.render.RenderItem want = desk.huButton.isFlagged() && desk.huButton.getIndex() != 2 ? desk.huButton : desk.passButton;
					for (int i = 0; i < 8 && !want.visible; i++) {
						HallRig.press(hall, KeyEvent.KEYCODE_DPAD_RIGHT);
					}
					HallRig.press(hall, KeyEvent.KEYCODE_DPAD_CENTER);
				} else if (desk.isDrawing && desk.players[0].tileCount % 3 == 2) {
					if (desk.players[0].tiles.stream().noneMatch(t -> t.focused)) {
						HallRig.press(hall, KeyEvent.KEYCODE_DPAD_RIGHT);
					}
					HallRig.press(hall, KeyEvent.KEYCODE_DPAD_CENTER);
					if (++discards == 3) {
						tablePicture(view, "round_table.png");
					}
				}
			}
			// The results screen shows 2 s after the last record.
			HallRig.waitUntil(() -> System.currentTimeMillis() - desk.lastClickTime > 2200, "results shown");
			tablePicture(view, "round_results.png");
		} finally {
			// Stops the painter even when an assertion fails, waiting at most 1 s for it to
			// finish.
			drawing[0] = false;
			painter.join(1000);
		}
		assertTrue("the player threw by keys", discards >= 3);
		assertTrue("the round paid out", desk.players[0].coin != 52000);
		assertEquals(desk.players[0].coin, hall.player.coin);
		assertEquals(Long.toString(desk.players[0].coin), hall.moneyText.getText().toString());
		// The round's result must agree in four places: desk, hall.player, the money text and the
		// server's record for the user.
		assertEquals("the user's record got the round's amount", desk.players[0].coin, rig.server.coinsOf("tester"));

		// RIGHT to the results' exit, OK: back in the hall, which asks for the room list again.
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_RIGHT);
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_CENTER);
		HallRig.waitUntil(() -> hall.gameView == null && hall.hallLayout.getParent() != null, "hall again");
		HallRig.waitUntil(() -> rig.countReceived("856 7 ") == 2, "room list asked again");
		HallRig.waitUntil(() -> hall.childGrid.getVisibility() == View.VISIBLE || hall.parentGrid.getVisibility() == View.VISIBLE, "grid");
	}

	@Test
	public void trialPlayerFromLoginSitsAtTheFirstTianjinTable() {
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		HallRig.select(login, login.findViewById(R.id.login_trial));
		android.content.Intent next = shadowOf(login).getNextStartedActivity();
		PhoneMajiongActivity hall = rig.startHall(next);
		// The trial path joins straight away, without the room grid, and exactly once, as the
		// count below checks.
		rig.waitReceived("857 1 7");
		HallRig.waitUntil(() -> hall.gameView != null && hall.gameView.getParent() != null, "table");
		assertEquals(1, rig.countReceived("857 "));
	}

	@Test
	public void aRememberedPasswordFillsTheLoginFormNextTime() {
		android.content.Intent intent = HallRig.loginIntent("tester", "secret");
		// rember set true; the fresh LoginActivity below must then read the saved user and
		// password.
		intent.putExtra("rember", true);
		rig.startHall(intent);
		HallRig.waitUntil(() -> rig.hall.moneyText != null && rig.hall.moneyText.getText().length() > 0, "hall");
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("tester", ((android.widget.EditText) login.findViewById(R.id.login_user)).getText().toString());
		assertEquals("secret", ((android.widget.EditText) login.findViewById(R.id.login_pwd)).getText().toString());
		assertTrue(((android.widget.CheckBox) login.findViewById(R.id.login_remember)).isChecked());
	}

	@Test
	public void shopAndBagAreClosedAndExchangeOpensTheShop() {
		PhoneMajiongActivity hall = rig.loggedInHall();
		HallRig.select(hall, hall.shopButton);
		assertTrue(ShadowToast.showedToast("功能暂未开放"));
		ShadowToast.reset();
		HallRig.select(hall, hall.fudaiButton);
		assertTrue(ShadowToast.showedToast("功能暂未开放"));
		HallRig.select(hall, hall.exchangeButton);
		android.content.Intent shop = shadowOf(hall).getNextStartedActivity();
		assertEquals(com.solsalio.ExchangeActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("tester", shop.getStringExtra("uname"));
	}

	@Test
	public void aRoomAboveThePlayersCoinsIsRefused() {
		rig.startHall(HallRig.loginIntent("poor", "secret"));
		PhoneMajiongActivity hall = rig.hall;
		// This user starts with 300 coins, too few for room 1.
		HallRig.waitUntil(() -> hall.moneyText != null && "300".contentEquals(hall.moneyText.getText()), "hall");
		HallRig.selectItem(hall, hall.parentGrid, 0);
		HallRig.waitUntil(() -> hall.childGrid.getVisibility() == View.VISIBLE, "room grid");
		HallRig.selectItem(hall, hall.childGrid, 1);
		toastSaying("您的金币不够房间下限");
		// Refused: clientState stays 50, the hall state.
		assertEquals(50, hall.clientState);
	}

	@Test
	public void quickStartJoinsTheFirstTianjinRoomOnce() {
		PhoneMajiongActivity hall = rig.loggedInHall();
		HallRig.select(hall, hall.quickBeginButton);
		rig.waitReceived("857 " + 1 + " 7");
		HallRig.waitUntil(() -> hall.gameView != null, "table");

		// Back in the hall, a Tianjin list shows the rooms again instead of joining.
		hall.onGameExit();
		hall.showHallAfterDelay();
		HallRig.waitUntil(() -> hall.hallLayout.getParent() != null, "hall again");
		HallRig.selectItem(hall, hall.parentGrid, 0);
		HallRig.waitUntil(() -> hall.childGrid.getVisibility() == View.VISIBLE, "room grid");
		// Still one join: choosing Tianjin now only shows the rooms.
		assertEquals(1, rig.countReceived("857 "));
	}

	@Test
	public void musicButtonAndMenuSettingsSwitchTheSound() {
		PhoneMajiongActivity hall = rig.loggedInHall();
		boolean music = com.game.GlobalFlags.musicOn;
		HallRig.select(hall, hall.musicButton);
		assertEquals(!music, com.game.GlobalFlags.musicOn);
		assertEquals(!music, hall.soundManager.isMusicEnabled());

		HallRig.press(hall, KeyEvent.KEYCODE_MENU);
		assertTrue(hall.settingPopup.isShowing());
		hall.bgMusicCheckbox.performClick();
		// The button and the checkbox each flip musicOn, so two flips restore the starting value.
		assertEquals(music, com.game.GlobalFlags.musicOn);
		boolean effects = com.game.GlobalFlags.effectsOn;
		hall.bgEffectCheckbox.performClick();
		assertEquals(!effects, com.game.GlobalFlags.effectsOn);
		hall.settingPopup.dismiss();
		assertFalse(hall.settingPopup.isShowing());
	}

	@Test
	public void rulesImageAndPromotionPopup() {
		PhoneMajiongActivity hall = rig.loggedInHall();
		HallRig.select(hall, hall.ruleButton);
		assertEquals(View.VISIBLE, hall.ruleBg.getVisibility());
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_DOWN);
		// Any DOWN here hides the rule image again.
		assertEquals(View.INVISIBLE, hall.ruleBg.getVisibility());

		// RIGHT from the promotion button lands on the shop, LEFT goes back.
		hall.extendButton.requestFocusFromTouch();
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(hall.shopButton.hasFocus());
		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(hall.extendButton.hasFocus());

		HallRig.press(hall, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(hall.extendPopup.isShowing());
		hall.extendPopup.getContentView().findViewById(R.id.tuiguang_close).performClick();
		assertFalse(hall.extendPopup.isShowing());
	}

	@Test
	public void switchAccountTellsTheServerAndLeaves() {
		PhoneMajiongActivity hall = rig.loggedInHall();
		int uid = hall.player.uid;
		HallRig.select(hall, hall.switchAccountButton);
		rig.waitReceived("834 " + uid + " ");
		assertTrue(hall.isFinishing());
	}

	@Test
	public void backInTheHallAsksBeforeQuitting() {
		PhoneMajiongActivity hall = rig.loggedInHall();
		HallRig.back(hall);
		AlertDialog d = dialogSaying("确认退出游戏？");
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(hall.isFinishing());

		// 确认 quits: the server hears 834 and the process would exit (stopped here).
		int uid = hall.player.uid;
		SecurityManager before = System.getSecurityManager();
		try {
			// checkPermission allows everything else, so only System.exit turns into a
			// SecurityException; the old manager comes back in finally.
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(java.security.Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
		} catch (UnsupportedOperationException e) {
			// Java 18+ refuses a SecurityManager: the exit could not be stopped, so it is not run.
			return;
		}
		try {
			HallRig.back(hall);
			dialogSaying("确认退出游戏？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			rig.waitReceived("834 " + uid + " ");
		} finally {
			System.setSecurityManager(before);
		}
		assertFalse(hall.running);
	}

	@Test
	public void serverNoticesCoinsHeartbeatAndReconnect() {
		PhoneMajiongActivity hall = rig.loggedInHall();
		// Waits for the first 839 frame, so the hall's link is up before the server pushes
		// notices.
		rig.waitReceived("839 ");

		rig.server.notice("今晚十点停服维护");
		toastSaying("今晚十点停服维护");

		rig.server.grantCoins("tester", 1000, 1);
		dialogSaying("领取低保成功!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 52000 + 1000 = 53000, and the next grant of 500 gives 53500.
		HallRig.waitUntil(() -> "53000".contentEquals(hall.moneyText.getText()), "coins");
		rig.server.grantCoins("tester", 500, 2);
		dialogSaying("领取金币成功!");
		HallRig.waitUntil(() -> "53500".contentEquals(hall.moneyText.getText()), "coins");

		// Silence on the line: the watchdog reconnects and the server takes the old token.
		StartupThread.silenceMillis = 300;
		try {
			rig.server.dropConnections();
			toastSaying("重连成功!");
			// The reconnect must send 864 with the same uid to the server.
			assertTrue(rig.countReceived("864 " + hall.player.uid + " ") > 0);
		} finally {
			StartupThread.silenceMillis = 30000;
		}
	}
}
