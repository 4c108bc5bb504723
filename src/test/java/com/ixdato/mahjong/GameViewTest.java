/*
 * Drives GameView with no server behind it. The tests build Packets by hand and feed them to
 * onMessage to seat four players and deal the own hand. They press keys through onKeyDown and then
 * check two things: the desk's GameState, and the frames the view hands back to the Hall callback,
 * which decodes each one into sent. Each test seats first and then deals, so players and the hand
 * exist before any key or discard is tried; tearDown releases the view after every test.
 */
package com.ixdato.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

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
import com.game.Tile;
import com.util.ResourceLookup;

/**
 * The classic table as the hall joins it: frames go in through GameView.onMessage, keys through
 * GameView.onKeyDown, and what the desk sends comes out through the hall's GameListener.onFrame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class GameViewTest {
	/**
	 * Each seat is one bit: seat() gives the others 1, 8 and 4, and the tests read these values
	 * back as players[i].serverSeat.
	 */
	static final byte OWN = 2; // server seat bit of the player
	/**
	 * The 13 tiles cmd 1 deals, one byte per two data bytes; framesSeatAndDealTheTable checks that
	 * each value ends up in the player's hand.
	 */
	static final short[] HAND = { 0x11, 0x11, 0x12, 0x21, 0x22, 0x23, 0x24, 0x41, 0x42, 0x43, 0x81, 0x82, 0x83 };

	GameView view;
	/**
	 * Every frame the view sent, in order; tests clear it just before the step whose frames they
	 * count.
	 */
	final List<Packet> sent = new ArrayList<Packet>();

	@Before
	public void setUp() {
		// These GameConfig fields are static and other tests change them (ClassicRoundTest's ready
		// sets mode), so each setUp resets them before a new GameView is built.
		GameConfig.offsetX = 0.5f;
		GameConfig.offsetY = 0.5f;
		GameConfig.mode = 0;
		// The Activity only gives GameView a Context; nothing else in these tests uses it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new GameView(activity);
		view.setCallback(new Hall() {
			@Override
			public void onFrame(byte[] data) {
				sent.add(ResourceLookup.decode(data));
			}
		});
	}

	@After
	public void tearDown() {
		view.release();
	}

	/**
	 * Builds an incoming frame with index 1; the index ordering checked later is on the view's own
	 * outgoing frames.
	 */
	static Packet frame(int cmd, int seat, int valueA, int valueB) {
		Packet p = new Packet();
		p.cmd = (short) cmd;
		p.seat = (byte) seat;
		p.valueA = valueA;
		p.valueB = valueB;
		p.index = 1;
		return p;
	}

	static void text(Packet p, int off, String s) {
		// Only the encoded bytes are copied, with no terminator; a string longer than the room
		// left in data makes arraycopy throw IndexOutOfBoundsException.
		byte[] b = s.getBytes(Charset.forName("GBK"));
		System.arraycopy(b, 0, p.data, off, b.length);
	}

	/** cmd 20 (who sits) and cmd 3 (where), the own seat first, then the others in table order. */
	void seat() {
		String[] names = { "me", "left", "across", "right" };
		int[] bits = { OWN, 1, 8, 4 }; // the seats as they sit seen from OWN: self, left, opposite, right
		for (int i = 0; i < 4; i++) {
			// The own entry carries seat 0xF and the others 0; offset 80 holds the coin, so
			// players[0].coin becomes 5000 and players[1] 5001.
			Packet info = frame(20, i == 0 ? 0xF : 0, 0, 0);
			text(info, 0, names[i] + "-nick");
			ResourceLookup.writeInt(info.data, 80, 5000 + i);
			text(info, 152, names[i]);
			info.data[218] = 1;
			view.onMessage(info);
			// This frame's seat bit is what ends up as the seat's serverSeat, e.g. 8 for "across"
			// at players[2].
			Packet where = frame(3, bits[i], 0, 0);
			text(where, 0, names[i]);
			view.onMessage(where);
		}
	}

	void deal() {
		deal(0x15);
	}

	/** banker and dice (4), the deal (1), the laizi (14), the banker's 14th tile (5) and the prompt (6). */
	void deal(int laizi) {
		// Several fields pack two 16-bit halves as low | high << 16: 3 | 4 << 16 is 0x00040003,
		// and deal(0x11) sends cmd 14 valueB 0x11 | 0x12 << 16.
		view.onMessage(frame(13, OWN, 2 << 16, 0));
		view.onMessage(frame(16, OWN, 0, 2));
		view.onMessage(frame(4, OWN, 3 | 4 << 16, 2 | 5 << 16));
		Packet cards = frame(1, OWN, HAND.length, 0);
		for (int i = 0; i < HAND.length; i++) {
			// Only the low byte of each tile value is written, at even offsets 0, 2, ... 24.
			cards.data[i * 2] = (byte) HAND[i];
		}
		view.onMessage(cards);
		view.onMessage(frame(14, OWN, 3 << 16 | 2, laizi | (laizi + 1) << 16));
		// The 14th tile, 0x29: after removing the 13 HAND values from the 14 held, it is the only
		// one left.
		view.onMessage(frame(5, OWN, 0, 0x29));
		view.onMessage(frame(6, OWN, 0x40000, 0));
	}

	@Test
	public void framesSeatAndDealTheTable() throws Exception {
		seat();
		GameState table = view.renderer.table;
		assertEquals(OWN, table.players[0].serverSeat);
		assertEquals("left-nick", table.players[1].nickname);
		assertEquals(1, table.players[1].serverSeat);
		assertEquals(8, table.players[2].serverSeat);
		assertEquals(5000L, table.players[0].coin);

		deal();
		assertTrue("in game after the dice", table.inGame);
		assertEquals(14, table.players[0].tileCount);
		List<Short> held = new ArrayList<Short>();
		for (int i = 0; i < 14; i++) {
			Tile t = table.players[0].tiles.get(i);
			assertTrue(t.visible);
			held.add(t.getValue());
		}
		for (short v : HAND) {
			assertTrue("dealt tile " + v + " held", held.remove((Short) v));
		}
		assertEquals("the drawn tile", Short.valueOf((short) 0x29), held.get(0));
		assertEquals(0x15, table.laiziAnchor.getValue());
		assertTrue(table.laiziBox.visible);
		assertTrue("own turn: a discard is due", table.isDrawing);

		Bitmap shot = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
		view.drawFrame(new Canvas(shot));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "classic-table-dealt.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int background = shot.getPixel(5, 200);
		Tile first = table.players[0].tiles.get(0);
		// The tile's x, y plus (30, 45) are halved before sampling the 960 x 540 bitmap, and that
		// pixel must differ from the background sampled at (5, 200).
		assertNotEquals("a hand tile is drawn", background, shot.getPixel((first.x + 30) / 2, (first.y + 45) / 2));
	}

	@Test
	public void keysMoveTheFocusAndOkDiscardsTheLiftedTile() {
		seat();
		deal();
		GameState table = view.renderer.table;
		// An unlifted hand tile rests at handBaseY + 6; the focused one sits
		// GameConfig.bottomMargin higher, i.e. at a smaller y.
		short rest = (short) (new com.game.RuleSet(view.getContext()).handBaseY + 6);
		sent.clear();

		view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN); // from the option buttons back to the hand
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		int index = table.touchIndex;
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
		// With 14 tiles, LEFT steps back with wraparound: from index 0 it lands on 13.
		assertEquals((index + 13) % 14, table.touchIndex);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(index, table.touchIndex);
		Tile lifted = table.players[0].tiles.get(index);
		assertEquals(rest - GameConfig.bottomMargin, lifted.y);
		assertTrue(lifted.focused);
		for (int i = 0; i < 14; i++) {
			if (i != index) {
				assertEquals(rest, table.players[0].tiles.get(i).y);
			}
		}
		assertTrue("no frame sent by moving", sent.isEmpty());

		short value = lifted.getValue();
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER);
		// One OK sends two frames, cmd 7 with 0x10000 and then cmd 2 with the tile; a tile 0x29
		// goes out as valueB 0x4029.
		assertEquals(2, sent.size());
		Packet pass = sent.get(0);
		assertEquals(7, pass.cmd);
		assertEquals(0x10000, pass.valueA);
		assertEquals(OWN, pass.seat);
		Packet discard = sent.get(1);
		assertEquals(2, discard.cmd);
		assertEquals(OWN, discard.seat);
		assertEquals((value & 0xFFF) | 0x4000, discard.valueB);
		assertTrue(discard.index > pass.index);

		// the discard is due once: a second OK sends nothing
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2, sent.size());
	}

	@Test
	public void aDiscardedLaiziIsNotOfferedForPeng() {
		seat();
		// With laizi 0x11, HAND's pair of 0x11 matches a thrown 0x11, which is the case this test
		// checks.
		deal(0x11); // the hand holds two 0x11
		GameState table = view.renderer.table;
		sent.clear();
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER);
		// the own discard, as the server echoes it
		view.onMessage(frame(2, OWN, 0, sent.get(1).valueB & 0xFFF));
		assertEquals(13, table.players[0].tileCount);
		// the left seat throws the laizi; the client works out its own options
		view.onMessage(frame(2, 1, 0, 0x11));
		view.onMessage(frame(6, OWN, 0x40000, 0));
		assertEquals(2, table.pengButton.getState());
	}

	@Test
	public void anyKeyFirstEndsTrusteeship() {
		seat();
		deal();
		GameState table = view.renderer.table;
		table.dealerSeat = 2; // two timeouts in a row: 托管
		int focus = table.touchIndex;
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, table.dealerSeat);
		assertEquals("the key only ended trusteeship", focus, table.touchIndex);
	}

	/** The hall's side of GameListener; the tests record what they look at. */
	static class Hall implements GameListener {
		/**
		 * Every GameListener method is empty, so a test overrides only the callbacks it records;
		 * ClassicRoundTest's subclass overrides onFrame and onTick.
		 */
		public void onFrame(byte[] data) {
		}

		public void onTick(long coin) {
		}

		public void onNotice(String text) {
		}

		public void onCommand(short soundId) {
		}

		public void onPausedChanged(boolean paused) {
		}

		public void onRoundEnd() {
		}

		public void onStateChange() {
		}

		public void onFinish() {
		}

		public void onReset() {
		}

		public void sendChat() {
		}

		public void openChat() {
		}

		public void finishAll() {
		}

		public void onGameExit() {
		}

		public void playGameMusic() {
		}

		public void showHallAfterDelay() {
		}

		public void onShowAd1() {
		}

		public void onShowAd2() {
		}

		public void onShowAd3() {
		}
	}
}
