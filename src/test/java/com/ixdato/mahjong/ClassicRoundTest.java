package com.ixdato.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.config.GameConfig;
import com.game.Packet;
import com.rendalix.ZhanJiView;
import com.util.ResourceLookup;

import standin.ClassicTable;

/**
 * A classic round of the desk (through GameView, keys only) against the stand-in game server's
 * table: its frames go to GameView.onMessage, what the desk sends goes back to the table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class ClassicRoundTest {
	/** the player's 13 tiles, then its first draw completes the hand (two runs, a run, a triplet, a pair) */
	static final short[] OWN = { 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x41, 0x42, 0x43, 0x81, 0x81, 0x81, 0x11 };
	static final short FIRST_DRAW = 0x11;
	/** kept at the far end of the wall so that no stand-in seat throws what the player waits for */
	static final short[] TAIL = { 0x17, 0x11, 0x11, 0x81 };

	GameView view;
	ClassicTable table;
	final ArrayDeque<Packet> toClient = new ArrayDeque<Packet>();
	final List<Packet> fromClient = new ArrayList<Packet>();
	long lastCoin = -1;
	GameViewTest.Hall hall;

	@Before
	public void setUp() {
		GameConfig.offsetX = 0.5f;
		GameConfig.offsetY = 0.5f;
		GameConfig.mode = 0;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new GameView(activity);
		table = new ClassicTable(toClient::add, 7);
		table.random = rigged(wall(), 1, 1, 1, 1);
		view.setCallback(hall = new GameViewTest.Hall() {
			@Override
			public void onFrame(byte[] data) {
				Packet p = ResourceLookup.decode(data);
				fromClient.add(p);
				table.onFrame(p);
			}

			@Override
			public void onTick(long coin) {
				lastCoin = coin;
			}
		});
	}

	@After
	public void tearDown() throws InterruptedException {
		drawing = false;
		if (renderer != null) {
			renderer.join(1000);
		}
		view.release();
	}

	volatile boolean drawing;
	Thread renderer;

	/** What GameView's render thread does once the table is on screen: a frame every few ms. */
	void showTable() {
		drawing = true;
		final android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(960, 540, android.graphics.Bitmap.Config.ARGB_8888));
		renderer = new Thread() {
			@Override
			public void run() {
				while (drawing) {
					view.drawFrame(canvas);
					try {
						sleep(5);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		renderer.start();
	}

	void pump() {
		Packet p;
		while ((p = toClient.poll()) != null) {
			view.onMessage(p);
		}
	}

	void key(int code) {
		view.onKeyDown(code);
		pump();
	}

	@Test
	public void theBankerDrawsAWinAndTheRoundEndsWithResults() throws Exception {
		table.seat(10000, amount -> { });
		pump();
		GameState desk = view.renderer.table;
		for (int i = 0; i < 4; i++) {
			assertTrue("seat " + i + " shown", desk.players[i].visible);
		}
		assertTrue("begin and back wait for the player", desk.isButtonsReady);

		key(KeyEvent.KEYCODE_DPAD_RIGHT); // focus on begin
		key(KeyEvent.KEYCODE_DPAD_CENTER); // ready: the table asks its 黄杠 rule, then 坐庄 of the banker
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 黄杠
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 坐庄: the table deals at once
		assertEquals(16, fromClient.get(0).cmd);
		assertEquals(14, desk.players[0].tileCount);
		assertEquals(13, desk.players[1].tileCount);
		assertTrue("the player is the banker", desk.players[0].isBanker);

		key(KeyEvent.KEYCODE_DPAD_UP); // to the offered option: hu
		screen("classic-options.png");
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		Packet hu = fromClient.get(fromClient.size() - 1);
		assertEquals(7, hu.cmd);
		assertEquals(0x800000, hu.valueA);

		assertTrue("results shown", desk.isContinueShown);
		assertTrue("the self-drawn win is paid by the three others", lastCoin > 10000);
		assertEquals(lastCoin, desk.players[0].coin);
		assertTrue(desk.players[1].coin < 10000);
		assertFalse("round over", desk.inGame);
		desk.lastClickTime = 0; // the results show 2 s after they arrive
		screen("classic-results.png");

		fromClient.clear();
		showTable(); // the next round's shuffle, dice and deal play out frame by frame
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 继续 on the results: ready again, the next round is dealt
		assertEquals(16, fromClient.get(0).cmd);
		assertEquals(1, fromClient.get(0).valueB);
		assertTrue(desk.inGame);
		assertEquals(14, desk.players[0].tileCount);
	}

	@Test
	public void theOtherSeatsPlayAfterTheDiscardAndThePlayerDrawsAgain() {
		GameState desk = ready(7, wall());

		// leave the win, throw the lone east: pick it with the keys (the hand is sorted by the desk)
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		int east = -1;
		for (int i = 0; i < 14 && east == -1; i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
			if (desk.players[0].tiles.get(desk.touchIndex).getValue() == 0x11) {
				east = desk.touchIndex;
			}
		}
		assertTrue(east >= 0);
		fromClient.clear();
		key(KeyEvent.KEYCODE_DPAD_CENTER);

		assertEquals(2, fromClient.get(1).cmd);
		assertEquals(0x11 | 0x4000, fromClient.get(1).valueB);
		// the three stand-in seats drew and threw, the player drew its next tile
		assertEquals(14, desk.players[0].tileCount);
		assertEquals(1, desk.players[0].discardCount);
		for (int s = 1; s < 4; s++) {
			assertEquals("seat " + s + " threw one", 1, desk.players[s].discardCount);
			assertEquals(13, desk.players[s].tileCount);
		}
		assertTrue("the player's turn again", desk.isDrawing);
	}

	/** Readies the player (the banker) at a fresh table of the given game and answers its 黄杠 and 坐庄 prompts by OK. */
	GameState ready(int gameId, List<Short> wall) {
		GameConfig.mode = (byte) (gameId == 12 ? 1 : gameId == 44 ? 2 : 0);
		table = new ClassicTable(toClient::add, gameId);
		table.random = rigged(wall, 1, 1, 1, 1);
		table.seat(10000, amount -> { });
		pump();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 黄杠
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 坐庄: the table deals
		return view.renderer.table;
	}

	@Test
	public void tangguAndGuadafengDealTheOwnHandFaceUp() throws Exception {
		for (int gameId : new int[] { 12, 44 }) {
			view.release();
			view = new GameView(view.getContext());
			view.setCallback(hall);
			GameState desk = ready(gameId, wall());
			assertEquals(14, desk.players[0].tileCount);
			for (int i = 0; i < 14; i++) {
				assertTrue(gameId + ": tile " + i + " face up", desk.players[0].tiles.get(i).resId != desk.handinRes[0]);
			}
			screen("deal-" + gameId + ".png");
		}
	}

	@Test
	public void anotherSeatsWinIsTheOneTheResultsName() throws Exception {
		// seat 3 (next after the banker) waits on 0x49 and draws it
		short[] own = { 0x21, 0x24, 0x27, 0x41, 0x44, 0x47, 0x81, 0x84, 0x87, 0x11, 0x12, 0x13, 0x14, 0x16 };
		short[] last = { 0x25, 0x26, 0x27, 0x45, 0x46, 0x47, 0x85, 0x86, 0x87, 0x29, 0x29, 0x29, 0x49, 0x49 };
		GameState desk = ready(7, wall(own, last));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // the player throws; seat 3 draws its win
		assertFalse("round over", desk.inGame);
		java.lang.reflect.Field f = MahjongDesk.class.getDeclaredField("zhanJiView");
		f.setAccessible(true);
		ZhanJiView results = (ZhanJiView) f.get(view.renderer);
		int winners = 0;
		for (int i = 0; i < 4; i++) {
			assertEquals("seat " + i, results.seats[i].roundScore > 0, results.seats[i].started);
			winners += results.seats[i].started ? 1 : 0;
		}
		assertEquals(1, winners);
		assertFalse(results.seats[0].started);
		desk.lastClickTime = 0;
		screen("classic-other-seat-won.png");
	}

	@Test
	public void afterAKongOkThrowsTheFocusedTile() {
		short[] own = { 0x29, 0x29, 0x29, 0x29, 0x21, 0x24, 0x41, 0x44, 0x47, 0x81, 0x84, 0x87, 0x12, 0x16 };
		short[] last = { 0x25, 0x26, 0x27, 0x45, 0x46, 0x48, 0x85, 0x86, 0x88, 0x13, 0x13, 0x15, 0x49, 0x14 };
		GameState desk = ready(7, wall(own, last));
		key(KeyEvent.KEYCODE_DPAD_DOWN); // from the offered options to the hand's last tile, the drawn one
		key(KeyEvent.KEYCODE_DPAD_UP); // to the offered gang
		for (int i = 0; i < 8 && !desk.gangButton.visible; i++) {
			key(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		fromClient.clear();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(7, fromClient.get(0).cmd);
		assertEquals(11, desk.players[0].tileCount);
		fromClient.clear();
		key(KeyEvent.KEYCODE_DPAD_CENTER); // no LEFT or RIGHT first
		assertTrue("OK threw a tile", fromClient.stream().anyMatch(p -> p.cmd == 2));
		assertEquals(10, desk.players[0].tileCount);
	}

	void screen(String name) throws java.io.IOException {
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(960, 540, android.graphics.Bitmap.Config.ARGB_8888);
		view.drawFrame(new android.graphics.Canvas(shot));
		new java.io.File("target/screens").mkdirs();
		try (java.io.FileOutputStream png = new java.io.FileOutputStream("target/screens/" + name)) {
			shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	/** The 136 tiles kind by kind, four of each: the order the table builds its wall in before the shuffle. */
	static List<Short> tiles() {
		List<Short> all = new ArrayList<Short>();
		for (int kind = 0; kind < 34; kind++) {
			short t = kind < 7 ? (short) (0x11 + kind) : (short) ((0x20 << ((kind - 7) / 9)) | ((kind - 7) % 9 + 1));
			for (int c = 0; c < 4; c++) {
				all.add(t);
			}
		}
		return all;
	}

	/** The wall, front first: the deal, the first draws, the far end. */
	static List<Short> wall() {
		List<Short> rest = tiles();
		List<Short> order = new ArrayList<Short>();
		for (short t : OWN) {
			order.add(t);
			rest.remove((Short) t);
		}
		rest.remove((Short) FIRST_DRAW);
		for (short t : TAIL) {
			rest.remove((Short) t);
		}
		// the three other hands and their draws: tiles spread over kinds, none the player can use
		for (int i = 0; order.size() < 52; i += 3) {
			order.add(rest.remove(i % rest.size()));
		}
		order.add(FIRST_DRAW);
		order.addAll(rest);
		order.addAll(Arrays.asList(TAIL[0], TAIL[1], TAIL[2], TAIL[3]));
		// the shown tile (0x17) sits 2 * (1 + 1) from the end: the laizi is 0x15
		return order;
	}

	/** The wall that deals the player's and seat 3's 13 tiles and gives each its first draw (the 14th). */
	static List<Short> wall(short[] own, short[] last) {
		List<Short> rest = tiles();
		for (short[] hand : new short[][] { own, last, TAIL }) {
			for (short t : hand) {
				rest.remove((Short) t);
			}
		}
		List<Short> order = new ArrayList<Short>();
		for (int i = 0; i < 13; i++) {
			order.add(own[i]);
		}
		for (int i = 0; i < 26; i++) {
			order.add(rest.remove(0));
		}
		for (int i = 0; i < 13; i++) {
			order.add(last[i]);
		}
		order.add(own[13]);
		order.add(last[13]);
		order.addAll(rest);
		order.addAll(Arrays.asList(TAIL[0], TAIL[1], TAIL[2], TAIL[3]));
		return order;
	}

	/**
	 * A Random that makes Collections.shuffle put the table's wall (built kind by kind) into the
	 * given order, then rolls the given dice.
	 */
	static Random rigged(List<Short> order, int... dice) {
		final List<Short> current = tiles();
		return new Random() {
			int calls;
			int die;

			@Override
			public int nextInt(int bound) {
				if (calls < 135) { // Collections.shuffle: nextInt(136) .. nextInt(2), then swap(bound - 1, j)
					calls++;
					int j = current.subList(0, bound).lastIndexOf(order.get(bound - 1));
					java.util.Collections.swap(current, bound - 1, j);
					return j;
				}
				return dice[die++ % dice.length] - 1;
			}
		};
	}
}
