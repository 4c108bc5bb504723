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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.ixdato.mahjong.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import app.config.GameConfig;
import app.game.overlay.ReviveDialog;
import app.game.overlay.ActionButtons;
import app.game.view.GameMessenger;
import app.game.view.MahjongDesk;
import app.model.table.TableState;
import app.net.Packet;
import standin.MatchTable;

/**
 * A round at the stand-in match table: MatchTable's frames go to MahjongDesk.dealMessage on a
 * network thread, what the desk sends goes back to MatchTable.onFrame, and the player answers
 * every prompt with keys: no laizhuang, pass on claims, hu when offered, else discard the drawn
 * tile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class MatchTableRoundTest {
	Context context;
	MahjongDesk desk;
	MatchTable table;
	Bitmap frame;
	volatile boolean running = true;
	volatile int frames;
	volatile boolean roundEnded;
	final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	final BlockingQueue<Packet> toClient = new LinkedBlockingQueue<Packet>();
	final List<Thread> threads = new ArrayList<Thread>();

	@Before
	public void setUp() {
		GameConfig.offsetX = 0.5f;
		GameConfig.offsetY = 0.5f;
		context = RuntimeEnvironment.getApplication();
		desk = new MahjongDesk(context);
		desk.setup(0, true);
		table = new MatchTable(toClient::add);
		table.random = new Random(89);
		table.botDelayMs = 50;
		table.trusteeshipMs = 60000;
		desk.setMessenger(new GameMessenger() {
			@Override public void sendMessage(byte[] f) {
				Packet p = new Packet();
				p.cmd = -1;
				p.size = (short) ((f[2] & 0xff) | (f[3] & 0xff) << 8);
				p.mainCmd = (short) ((f[6] & 0xff) | (f[7] & 0xff) << 8);
				p.subCmd = (short) (f[11] & 0xff);
				System.arraycopy(f, 12, p.buffer, 0, p.size - 12);
				table.onFrame(p);
			}
			@Override public void playSound(short id) { }
			@Override public void showNotification(String message) { }
			@Override public void notifyReady() {
				// GameSurfaceView -> DayMatchMain.onReady sends 1-16 {token}: cancel the trusteeship
				table.onFrame(clientFrame(1, 16, new byte[] {7, 0, 0, 0}));
			}
		});
		frame = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
		start(() -> {
			Canvas canvas = new Canvas(frame);
			while (running) {
				synchronized (frame) {
					desk.draw(canvas);
				}
				frames++;
				pause(5);
			}
		});
		// the network thread: frames reach the desk in order, as DayMatchMain hands them over
		start(() -> {
			while (running) {
				Packet p;
				try {
					p = toClient.poll(50, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					return;
				}
				if (p == null) continue;
				desk.dealMessage(p.mainCmd, p.subCmd, Arrays.copyOf(p.buffer, p.size - 12));
				seen.add(p.mainCmd + "-" + (p.subCmd & 0xff));
				if (p.mainCmd == 1 && p.subCmd == 10) roundEnded = true;
			}
		});
	}

	void start(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		threads.add(t);
		t.start();
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@After
	public void tearDown() throws Exception {
		running = false;
		for (Thread t : threads) t.join(2000);
		table.close();
		desk.release();
	}

	static void waitFor(String what, long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			pause(10);
		}
	}

	void key(int code) {
		desk.onKey(code);
	}

	TableState seat(int i) {
		return desk.state.handRenderer.players[i];
	}

	List<Integer> ownHand() {
		List<Integer> h = new ArrayList<Integer>();
		for (int i = 0; i < seat(0).handCount; i++) h.add((int) seat(0).hand.get(i).getUnsignedFlags());
		Collections.sort(h);
		return h;
	}

	void save(Dialog d, String name) throws Exception {
		View v = d.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File("target/screens", name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	void save(String name) throws Exception {
		int seen = frames;
		waitFor("two frames", 5000, () -> frames > seen + 1);
		new File("target/screens").mkdirs();
		synchronized (frame) {
			try (FileOutputStream out = new FileOutputStream(new File("target/screens", name))) {
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void aRoundAgainstTheStandInTable() throws Exception {
		// the player ends on 100: below this minimum the table offers the revive
		table.minScore = 101;
		table.start();
		int discards = 0, passes = 0;
		long end = System.currentTimeMillis() + 60000;
		while (!roundEnded) {
			assertTrue("the round ends", System.currentTimeMillis() < end);
			ActionButtons buttons = desk.state.animationRenderer;
			// a prompt is complete once its countdown shows (the last thing 8-4/8-12 set)
			if (!desk.state.tableRenderer.visible) {
				pause(10);
				continue;
			}
			if (desk.state.effectRenderer.enabled) {
				// the laizhuang prompt: focus the pass button and take it
				key(KeyEvent.KEYCODE_DPAD_RIGHT);
				key(KeyEvent.KEYCODE_DPAD_CENTER);
			} else if (buttons.visible) {
				key(KeyEvent.KEYCODE_DPAD_UP);
				boolean hu = buttons.huButton.getIndex() == 0;
				for (int i = 0; i < 3 && !(hu ? buttons.huButton : buttons.guoButton).visible; i++) {
					key(KeyEvent.KEYCODE_DPAD_RIGHT);
				}
				key(KeyEvent.KEYCODE_DPAD_CENTER);
				passes++;
			} else if (desk.state.canOutMj && (seat(0).handCount - 2) % 3 == 0 && !desk.state.cursorBusy) {
				// own turn: RIGHT until the focus sits on the drawn (last) tile, OK discards it (after
				// two frames, so the first focus the deal sets in drawing is in place)
				int seenFrames = frames;
				waitFor("two frames", 5000, () -> frames > seenFrames + 1);
				for (int i = 0; i < 16 && desk.state.lastDiscard != seat(0).handCount - 1; i++) {
					key(KeyEvent.KEYCODE_DPAD_RIGHT);
				}
				key(KeyEvent.KEYCODE_DPAD_CENTER);
				if (!desk.state.canOutMj) {
					discards++;
					if (discards == 2) {
						waitFor("the echo", 5000, () -> seat(0).handCount % 3 == 1 && desk.state.infoRenderer.hasPending);
						save("matchtable_round.png");
					}
				}
			}
			pause(20);
		}
		assertTrue("the player discarded by keys", discards >= 3);
		assertTrue("and passed a claim", passes >= 1);
		assertTrue(seen.containsAll(Arrays.asList("1-12", "1-4", "8-2", "8-1", "8-9", "8-12", "8-3", "8-4", "8-7", "8-5", "8-8", "8-18")));
		// the table and the client agree on the hand it dealt and every tile since
		assertEquals(sortedOf(table.hand(0)), ownHand());
		// results: the scores stay zero-sum around the 100 each seat starts with
		long sum = 0;
		for (int s = 0; s < 4; s++) sum += seat(s).points;
		assertEquals(400, sum);
		save("matchtable_round_results.png");
		assertFalse("results up, keys out of the game", desk.state.matchRuleButton.ruleButton.visible);
		// the revive offer 1-31: the dialog asks twice, OK both times sends 1-32 {userId, 1}
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		waitFor("the revive dialog", 5000, () -> {
			main.idle();
			return ShadowDialog.getLatestDialog() instanceof ReviveDialog && ShadowDialog.getLatestDialog().isShowing();
		});
		Dialog revive = ShadowDialog.getLatestDialog();
		waitFor("the countdown from 1-31", 3000, () -> {
			main.idle();
			return ((android.widget.TextView) revive.findViewById(R.id.textTime)).getText().length() > 0;
		});
		save(revive, "matchtable_revive.png");
		revive.findViewById(R.id.imgOk).performClick();
		revive.findViewById(R.id.imgOk).performClick();
		waitFor("the table's answer", 5000, () -> {
			main.idle();
			return seen.contains("1-33") && seen.contains("1-32") && !revive.isShowing();
		});
		assertEquals("revived at the minimum", 101, seat(0).points);
		// 1-10's five-second countdown closes the board by itself
		waitFor("the board to close", 8000, () -> desk.state.matchRuleButton.ruleButton.visible);
	}

	@Test
	public void trusteeshipTakesAnUnansweredTurnAndAKeyCancelsIt() throws Exception {
		table.trusteeshipMs = 300;
		table.start();
		waitFor("the laizhuang prompt", 10000, () -> desk.state.effectRenderer.enabled && desk.state.tableRenderer.visible);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// the own turn is left alone: the table turns trusteeship on and discards for the player
		waitFor("trusteeship", 10000, () -> desk.state.panelRenderer.enabled);
		table.trusteeshipMs = 60000;
		waitFor("the discard made for the player", 10000, () -> seat(0).handCount == 13 && desk.state.lastWin != 0);
		save("matchtable_trusteeship.png");
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		waitFor("trusteeship off", 5000, () -> !desk.state.panelRenderer.enabled);
		// chat: DayMatchMain (which made the chat view) sends 1-250 {token, phrase}; the table
		// shows it as the player's line
		app.chat.ChatView.create(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), position -> { });
		table.onFrame(clientFrame(1, 250, new byte[] {7, 0, 0, 0, 2, 0, 0, 0}));
		waitFor("the chat bubble", 5000, () -> desk.state.backgroundRenderer.visible);
		assertEquals(GameConfig.chatPhrases[1], desk.state.backgroundRenderer.text);
		assertTrue(desk.state.backgroundRenderer.lastText.contains("您说:" + GameConfig.chatPhrases[1]));
	}

	static Packet clientFrame(int main, int sub, byte[] body) {
		Packet p = new Packet();
		p.cmd = -1;
		p.mainCmd = (short) main;
		p.subCmd = (short) sub;
		p.size = (short) (12 + body.length);
		System.arraycopy(body, 0, p.buffer, 0, body.length);
		return p;
	}

	static List<Integer> sortedOf(List<Integer> l) {
		List<Integer> c = new ArrayList<Integer>(l);
		Collections.sort(c);
		return c;
	}
}
