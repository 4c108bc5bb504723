package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.config.GameConfig;
import app.game.view.GameMessenger;
import app.game.view.MahjongDesk;
import app.model.sprite.FlaggedSprite;
import app.model.table.TableState;

/**
 * The match table as GameSurfaceView joins it: frames go in through MahjongDesk.dealMessage, a
 * render thread calls MahjongDesk.draw, keys go in through MahjongDesk.onKey, and what the desk
 * sends comes out through GameMessenger.sendMessage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class MatchTableTest {
	/** The own 13 tiles dealt: two 0x21 (for a peng), the rest mixed; 0x11 is drawn later. */
	static final short[] HAND = {0x21, 0x21, 0x23, 0x25, 0x27, 0x41, 0x43, 0x45, 0x47, 0x81, 0x83, 0x85, 0x12};

	/** Records what the desk sends and the sounds it asks for. */
	static final class Net implements GameMessenger {
		final List<byte[]> sent = new ArrayList<byte[]>();
		final List<Short> sounds = new ArrayList<Short>();

		@Override public synchronized void sendMessage(byte[] data) { sent.add(data); }
		@Override public synchronized void playSound(short id) { sounds.add(id); }
		@Override public void showNotification(String message) { }
		@Override public void notifyReady() { }

		synchronized List<byte[]> take() {
			List<byte[]> out = new ArrayList<byte[]>(sent);
			sent.clear();
			return out;
		}
	}

	Context context;
	MahjongDesk desk;
	Net net;
	Bitmap frame;
	volatile boolean drawing;
	volatile int frames;
	Thread renderThread;

	@Before
	public void setUp() {
		// The hall sets the one screen scale in onCreate; the 960x540 screen is half the design.
		GameConfig.offsetX = 0.5f;
		GameConfig.offsetY = 0.5f;
		context = RuntimeEnvironment.getApplication();
		net = new Net();
		desk = new MahjongDesk(context);
		desk.setup(0, true);
		desk.setMessenger(net);
		frame = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
		drawing = true;
		// Like GameSurfaceView's RenderThread: one desk.draw per frame on its own thread.
		renderThread = new Thread(new Runnable() {
			@Override public void run() {
				Canvas canvas = new Canvas(frame);
				while (drawing) {
					synchronized (frame) {
						desk.draw(canvas);
					}
					frames++;
					try { Thread.sleep(5); } catch (InterruptedException e) { return; }
				}
			}
		});
		renderThread.start();
	}

	@After
	public void tearDown() throws Exception {
		drawing = false;
		renderThread.join(2000);
		desk.release();
	}

	static byte[] body(int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) b[i] = (byte) bytes[i];
		return b;
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	void frame(int main, int sub, byte[] body) {
		desk.dealMessage((short) main, (short) sub, body);
	}

	void key(int code) {
		desk.onKey(code);
	}

	int faceId(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	TableState seat(int i) {
		return desk.state.handRenderer.players[i];
	}

	/** 8-2 dice (dealer 0, own wind 0) and 8-1 deal of HAND, then waits until the deal is laid out. */
	void deal() throws InterruptedException {
		deal(HAND);
	}

	void deal(short[] hand) throws InterruptedException {
		frame(8, 2, body(3, 4, 2, 5, 0, 0));
		byte[] deal = new byte[2 + hand.length * 2];
		deal[0] = 1;
		deal[1] = (byte) hand.length;
		for (int i = 0; i < hand.length; i++) deal[2 + 2 * i] = (byte) hand[i];
		// Blocks like the network thread does until the wall and dice animations are done.
		frame(8, 1, deal);
		waitFor("the deal", () -> !desk.state.cursorBusy && seat(0).hand.get(12).selected);
	}

	void save(String name) throws Exception {
		int seen = frames;
		waitFor("two frames", () -> frames > seen + 1);
		File dir = new File("target/screens");
		dir.mkdirs();
		synchronized (frame) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	static int main(byte[] f) { return (f[6] & 0xff) | (f[7] & 0xff) << 8; }
	static int sub(byte[] f) { return f[11] & 0xff; }
	static int shortAt(byte[] f, int i) { return (f[i] & 0xff) | (f[i + 1] & 0xff) << 8; }

	@Test
	public void diceAndDealLayOutTheWallAndTheOwnHand() throws Exception {
		deal();
		int onWall = 0;
		for (int i = 0; i < 136; i++) if (desk.state.tileWall.tiles[i].visible) onWall++;
		assertEquals("52 of 136 wall tiles are dealt", 84, onWall);
		for (int s = 0; s < 4; s++) assertEquals(13, seat(s).handCount);
		for (int i = 0; i < 13; i++) {
			FlaggedSprite tile = seat(0).hand.get(i);
			assertTrue(tile.visible);
			assertEquals("own face o{v+100}", faceId("o" + (HAND[i] + 100)), tile.resId);
		}
		// the first key focus sits on slot 12, lifted by GameConfig.speed
		assertEquals(desk.state.cutLine - GameConfig.speed, seat(0).hand.get(12).y);
		assertTrue("shuffle and dice sounds", net.sounds.contains((short) 289) && net.sounds.contains((short) 288));
		save("matchtable_deal.png");
	}

	@Test
	public void drawOfferAndKeysDiscardTheFocusedTile() throws Exception {
		deal();
		frame(8, 3, body(0, 0, 0x11, 0));
		assertEquals(14, seat(0).handCount);
		net.take();
		// no discard before the server's offer allows it
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(net.take().isEmpty());
		frame(8, 4, body(0, 1, 0, 7, 15));
		assertTrue("a 14-tile hand owes a discard", desk.state.canOutMj);
		net.take();
		// the focus sits on tile 0: LEFT wraps it to the drawn tile, OK discards it
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(13, desk.state.lastDiscard);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		List<byte[]> sent = net.take();
		assertEquals(2, sent.size());
		assertEquals(8, main(sent.get(0)));
		assertEquals("pass first", 5, sub(sent.get(0)));
		assertEquals(1, shortAt(sent.get(0), 12));
		assertEquals(7, sent.get(0)[14]);
		assertEquals(7, sub(sent.get(1)));
		assertEquals(0x11, shortAt(sent.get(1), 12));
		assertEquals("the offer's index is echoed", 7, sent.get(1)[14]);
		assertFalse(desk.state.canOutMj);
		// the tile leaves the hand when the server echoes the discard
		frame(8, 7, body(0, 0x11, 0));
		assertEquals(13, seat(0).handCount);
		assertEquals(0x11, desk.state.infoRenderer.cardImage.getFlags());
		save("matchtable_discard.png");
	}

	@Test
	public void pengOfferedClaimedAndApplied() throws Exception {
		deal();
		// the right-hand player (server seat 1) draws and discards 0x21
		frame(8, 3, body(1, 0, 0, 0));
		frame(8, 7, body(1, 0x21, 0));
		frame(8, 4, body(0, 9, 0, 8, 15));
		assertTrue("peng offered: the buttons show", desk.state.animationRenderer.visible);
		net.take();
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		List<byte[]> sent = net.take();
		assertEquals(1, sent.size());
		assertEquals(5, sub(sent.get(0)));
		assertEquals("peng", 8, shortAt(sent.get(0), 12));
		assertEquals(8, sent.get(0)[14]);
		assertEquals(0x21, shortAt(sent.get(0), 16));
		// the server applies it
		frame(8, 5, body(0, 0, 8, 0, 3, 0x21, 0, 0x21, 0, 0x21, 0));
		assertEquals(1, seat(0).meldCount);
		assertTrue(seat(0).melds.get(0).active);
		assertEquals(faceId("o" + (0x21 + 900)), seat(0).melds.get(0).first.resId);
		assertEquals(11, seat(0).handCount);
		for (int i = 0; i < 11; i++) assertTrue(seat(0).hand.get(i).getUnsignedFlags() != 0x21);
		// and lets the claimer discard
		frame(8, 4, body(0, 1, 0, 9, 15));
		assertTrue(desk.state.canOutMj);
		save("matchtable_peng.png");
	}

	/** 1-12: userId, server seat, name, 4 unread bytes, coin with sign, sex, rank. */
	void playerInfo(int serverSeat, String name, int coin) throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		b.write(new byte[] {(byte) (100 + serverSeat), 0, 0, 0, (byte) serverSeat});
		b.write(name.getBytes(Charset.forName("GBK")));
		b.write(new byte[] {0, 0, 0, 0, 0, (byte) coin, 0, 0, 0, 0, 1, 3, 0, 0, 0});
		frame(1, 12, b.toByteArray());
	}

	@Test
	public void exposedKongClaimedByKeysAndApplied() throws Exception {
		deal();
		// the player draws a third 0x21 and lets the wind 0x12 go
		frame(8, 3, body(0, 0, 0x21, 0));
		frame(8, 4, body(0, 1, 0, 3, 15));
		for (int i = 0; i < 16 && seat(0).hand.get(desk.state.lastDiscard < 0 ? 0 : desk.state.lastDiscard).getUnsignedFlags() != 0x12; i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		frame(8, 7, body(0, 0x12, 0));
		// the opposite player discards 0x21: kong offered, UP focuses the gang button, OK takes it
		frame(8, 3, body(2, 0, 0, 0));
		frame(8, 7, body(2, 0x21, 0));
		frame(8, 4, body(0, 17, 0, 4, 15));
		net.take();
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		List<byte[]> sent = net.take();
		assertEquals(1, sent.size());
		assertEquals(16, shortAt(sent.get(0), 12));
		assertEquals(4, sent.get(0)[14]);
		assertEquals(0x21, shortAt(sent.get(0), 16));
		frame(8, 5, body(0, 0, 16, 0, 3, 0x21, 0, 0x21, 0, 0x21, 0));
		assertEquals(1, seat(0).meldCount);
		assertEquals("the fourth tile stands on the meld", faceId("o" + (0x21 + 900)), seat(0).melds.get(0).fourth.resId);
		assertEquals(10, seat(0).handCount);
		// the replacement comes from the back of the wall, then the player owes a discard
		frame(8, 3, body(0, 1, 0x45, 0));
		frame(8, 4, body(0, 1, 0, 5, 15));
		assertEquals(11, seat(0).handCount);
		assertTrue(desk.state.canOutMj);
	}

	@Test
	public void concealedKongPickedInTheGangSelector() throws Exception {
		deal(new short[] {0x21, 0x21, 0x21, 0x21, 0x41, 0x41, 0x41, 0x23, 0x25, 0x27, 0x43, 0x81, 0x83});
		frame(8, 3, body(0, 0, 0x41, 0));
		frame(8, 4, body(0, 33, 0, 6, 15));
		net.take();
		// two kongs: OK on the gang button opens the selector on the first, RIGHT moves to the second
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue("the gang selector shows", desk.state.playerRenderer.visible);
		assertTrue(net.take().isEmpty());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		List<byte[]> sent = net.take();
		assertEquals(1, sent.size());
		assertEquals("concealed kong", 32, shortAt(sent.get(0), 12));
		assertEquals(6, sent.get(0)[14]);
		assertEquals(0x41, shortAt(sent.get(0), 16));
		assertFalse(desk.state.playerRenderer.visible);
		frame(8, 5, body(0, 0, 32, 0, 3, 0x41, 0, 0x41, 0, 0x41, 0));
		assertEquals(1, seat(0).meldCount);
		assertEquals(10, seat(0).handCount);
	}

	@Test
	public void matchInfoTextShowsBetweenRounds() throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		b.write(new byte[] {1, 3, 1});
		b.write("预赛".getBytes(Charset.forName("GBK")));
		b.write(0);
		frame(1, 4, b.toByteArray());
		b.reset();
		b.write(new byte[] {40, 0, 0, 0, 16, 0, 0, 0, 5, 0});
		b.write("请等待其他桌结束".getBytes(Charset.forName("GBK")));
		b.write(0);
		frame(1, 7, b.toByteArray());
		assertTrue("1-7 shows its text", desk.state.matchOverlay.showText);
		assertTrue(desk.state.matchOverlay.infoText.startsWith("预赛|"));
		assertTrue(desk.state.matchOverlay.infoText.contains("晋级人数:16|截止人数:40|"));
		assertEquals(5, desk.state.matchOverlay.remainTables);
		save("matchtable_info.png");
	}

	@Test
	public void aRevivingRefreshWithoutAPromptShowsTheRevivingPanel() {
		frame(1, 33, new byte[0]);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof app.game.overlay.ReviveDialog && dialog.isShowing());
		assertEquals(android.view.View.GONE, dialog.findViewById(com.ixdato.mahjong.R.id.realive).getVisibility());
		assertEquals(android.view.View.VISIBLE, dialog.findViewById(com.ixdato.mahjong.R.id.realiving).getVisibility());
		dialog.dismiss();
	}

	@Test
	public void resultsFillAndCloseByKey() throws Exception {
		String[] names = {"我", "Right", "Across", "Left"};
		for (int s = 0; s < 4; s++) playerInfo(s, names[s], 50);
		assertEquals("server seat 1 sits on the right (local 3)", "Right", seat(3).name);
		deal();
		// reveal the three other hands, then the results: seat 0 won 8 points
		for (int s = 1; s <= 3; s++) {
			byte[] reveal = new byte[2 + 26];
			reveal[0] = (byte) s;
			reveal[1] = 13;
			for (int i = 0; i < 13; i++) reveal[2 + 2 * i] = (byte) (0x41 + (i % 9));
			frame(8, 8, reveal);
		}
		byte[] name = "平胡".getBytes(Charset.forName("GBK"));
		java.io.ByteArrayOutputStream r = new java.io.ByteArrayOutputStream();
		r.write(0);
		r.write(4);
		int[] points = {8, -3, -2, -3};
		for (int p = 0; p < 4; p++) {
			r.write(0);
			r.write(new byte[] {1, 0, 0, 0, 0});
			r.write(new byte[] {(byte) Math.abs(points[p]), 0, 0, 0, (byte) (points[p] < 0 ? 1 : 0)});
			r.write(0);
		}
		r.write(new byte[] {2, 0, 0, 0});
		r.write(name);
		r.write(0);
		r.write(new byte[] {0, 0, 0, 0});
		frame(8, 18, r.toByteArray());
		assertEquals("the round score adds to the coins of 1-12", 58, seat(0).points);
		assertEquals(47, seat(3).points);
		Thread.sleep(100);
		save("matchtable_results.png");
		assertFalse(desk.state.matchRuleButton.ruleButton.visible);
		// OK on the begin button (type 32) closes the board and the keys leave the game
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue("back in the no-game key state", desk.state.matchRuleButton.ruleButton.visible);
	}
}
