package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.net.Packet;

/**
 * STAND-IN, not part of the app: the match table of the stand-in match server, one table of four
 * for one client. The client sits at seat 0; seats 1-3 (1 = next in turn) are played here. It keeps
 * the real state: a shuffled wall, every hand, the melds and discards, the laizi, the scores. On
 * start() it sends the player info 1-12, phase 1-4, base 1-6, prize rows 1-19, time left 1-22,
 * score/rank 1-13/1-15, dice 8-2, deal 8-1 and laizi 8-9, the laizhuang prompt 8-12 (reply 8-13),
 * then draws 8-3: after every own draw an offer 8-4 (pass, and hu/kong when the hand holds them),
 * the others' discards 8-7 and claims 8-5, a claim offer 8-4 when a discard lets the client peng,
 * kong or hu. It checks the client's 8-5/8-7 against the hand it dealt and answers only legal
 * ones. A win sends 8-5 (128), the reveal 8-8, results 8-18, scores 1-13/1-14/1-15 and the round
 * end 1-10; an empty wall sends 8-11 and 1-10. Then a score below the minimum offers the revive
 * 1-31 (reply 1-32; 1-33 and 1-32 back), otherwise the match ends with 1-5. An own turn left
 * unanswered turns trusteeship on (1-16) and plays for the client until it cancels (1-16).
 * Chat 1-250 is echoed as the client's line. Frames out: Packet.mainCmd = main, subCmd = sub,
 * size = 12 + payload length, buffer = payload (all little-endian, strings GBK).
 */
public final class MatchTable {
	static final Charset GBK = Charset.forName("GBK");
	static final String[] NAMES = {"玩家", "下家", "对家", "上家"};

	/** Pause before each move of seats 1-3, in ms. */
	public volatile long botDelayMs = 400;
	/** An own turn or claim offer left unanswered this long turns trusteeship on, in ms. */
	public volatile long trusteeshipMs = 30000;
	/** A total below this after the round offers the revive. */
	public volatile int minScore = 97;
	public volatile Random random = new Random();
	/** The match end 1-5 follows the round end after this pause, once the results have closed (ms). */
	public volatile long roundGapMs = 6000;

	private final Consumer<Packet> out;
	private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "match-table");
		t.setDaemon(true);
		return t;
	});

	private static final int NONE = 0, OWN_TURN = 1, CLAIM = 2, LAIZHUANG = 3, REVIVE = 4;
	private final List<Integer> wall = new ArrayList<>();
	@SuppressWarnings("unchecked")
	private final List<Integer>[] hands = new List[4];
	/** per seat: {kind (8 peng, 16/32/64 kong), tile} */
	@SuppressWarnings("unchecked")
	private final List<int[]>[] melds = new List[4];
	private final int[] scores = {100, 100, 100, 100};
	private final int base = 1;
	private int dealer, laizi, laiziPi, pull;
	private int wait = NONE;
	private byte opIndex;
	private int lastTile, lastDiscarder, drawn;
	private boolean trustee, over;
	private ScheduledFuture<?> timer;

	public MatchTable(Consumer<Packet> out) {
		this.out = out;
		for (int s = 0; s < 4; s++) {
			hands[s] = new ArrayList<>();
			melds[s] = new ArrayList<>();
		}
	}

	/** Starts a round: called at the match start, after the client's game login 1-1. */
	public void start() {
		exec.execute(this::begin);
	}

	/** A table frame from the client (main 1 or 8). */
	public void onFrame(Packet p) {
		byte[] b = p.buffer.clone();
		int main = p.mainCmd, sub = p.subCmd & 0xff;
		exec.execute(() -> handle(main, sub, ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)));
	}

	/** The tiles the table holds for a seat (seat 0 = the client). */
	public List<Integer> hand(int seat) {
		try {
			return exec.submit(() -> new ArrayList<>(hands[seat])).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void close() {
		exec.shutdownNow();
	}

	// ---- frames out

	private void send(int main, int sub, ByteBuffer body) {
		Packet p = new Packet();
		p.cmd = -1;
		p.mainCmd = (short) main;
		p.subCmd = (short) sub;
		p.size = (short) (12 + body.position());
		System.arraycopy(body.array(), 0, p.buffer, 0, body.position());
		out.accept(p);
	}

	private static ByteBuffer body() {
		return ByteBuffer.allocate(248).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static ByteBuffer text(ByteBuffer b, String s) {
		return b.put(s.getBytes(GBK)).put((byte) 0);
	}

	// ---- the round

	private void begin() {
		over = false;
		pull = 0;
		for (int s = 0; s < 4; s++) {
			hands[s].clear();
			melds[s].clear();
			ByteBuffer b = body().putInt(1000 + s).put((byte) s);
			text(b, NAMES[s]).putInt(0).putInt(Math.abs(scores[s])).put((byte) (scores[s] < 0 ? 1 : 0)).put((byte) (s % 2)).putInt(s + 1);
			send(1, 12, b);
		}
		send(1, 4, text(body().put((byte) 1).put((byte) 1).put((byte) 1), "预赛"));
		send(1, 6, body().putInt(base).putInt(minScore));
		send(1, 19, text(body().putShort((short) 1).putShort((short) 1).putShort((short) 1), "冠军奖励"));
		send(1, 22, body().putInt(1800));
		sendScores();
		wall.clear();
		for (int k : kinds()) for (int i = 0; i < 4; i++) wall.add(k);
		Collections.shuffle(wall, random);
		ByteBuffer dice = body();
		for (int i = 0; i < 4; i++) dice.put((byte) (1 + random.nextInt(6)));
		send(8, 2, dice.put((byte) dealer).put((byte) ((4 - dealer) % 4)));
		for (int i = 0; i < 13; i++) for (int s = 0; s < 4; s++) hands[s].add(wall.remove(0));
		ByteBuffer deal = body().put((byte) 1).put((byte) 13);
		for (int t : hands[0]) deal.putShort((short) t);
		send(8, 1, deal);
		laiziPi = wall.get(wall.size() - 1);
		laizi = next(laiziPi);
		send(8, 9, body().putShort((short) laizi).putShort((short) laiziPi));
		// the laizhuang prompt: the dealer may sit as dealer (1), the others may pull (2)
		wait = LAIZHUANG;
		send(8, 12, body().put((byte) 0).put(++opIndex).put((byte) (dealer == 0 ? 1 : 2)).put((byte) 10));
		arm(12000);
	}

	private void afterLaizhuang(int choice) {
		wait = NONE;
		if (choice != 0) {
			pull = choice;
			send(8, 13, body().put((byte) 0).put((byte) choice));
		}
		draw(dealer, false);
	}

	private void draw(int s, boolean back) {
		if (wall.isEmpty()) {
			drawGame();
			return;
		}
		int t = back ? wall.remove(wall.size() - 1) : wall.remove(0);
		hands[s].add(t);
		send(8, 3, body().put((byte) s).put((byte) (back ? 1 : 0)).putShort((short) (s == 0 ? t : 0)));
		if (s != 0) {
			later(() -> botTurn(s));
			return;
		}
		drawn = t;
		if (trustee) {
			later(() -> discard(0, drawn));
			return;
		}
		int ops = 1 | (isWin(hands[0]) ? 128 : 0);
		for (int k : hands[0]) {
			if (count(hands[0], k) == 4 && !wall.isEmpty()) ops |= 32;
			if (meld(0, 8, k) != null && !wall.isEmpty()) ops |= 64;
		}
		offer(OWN_TURN, ops, 15);
	}

	private void offer(int what, int ops, int seconds) {
		wait = what;
		send(8, 4, body().put((byte) 0).putShort((short) ops).put(++opIndex).put((byte) seconds));
		arm(trusteeshipMs);
	}

	private void botTurn(int s) {
		if (over) return;
		if (isWin(hands[s])) {
			hu(s, true, drawn(s));
		} else {
			discard(s, choose(s));
		}
	}

	private int drawn(int s) {
		return hands[s].get(hands[s].size() - 1);
	}

	private void discard(int s, int t) {
		wait = NONE;
		hands[s].remove(Integer.valueOf(t));
		lastTile = t;
		lastDiscarder = s;
		send(8, 7, body().put((byte) s).putShort((short) t));
		int ops = 0;
		if (s != 0 && !trustee) {
			int n = count(hands[0], t);
			if (t != laizi && n >= 2) ops |= 8;
			if (t != laizi && n == 3 && !wall.isEmpty()) ops |= 16;
			if (winsWith(0, t)) ops |= 128;
		}
		if (ops != 0) {
			offer(CLAIM, ops | 1, 10);
		} else {
			later(() -> botClaims(s, t));
		}
	}

	/** After the client passed or had nothing: a seat that can win takes the tile, else one that can peng. */
	private void botClaims(int from, int t) {
		if (over) return;
		for (int i = 1; i < 4; i++) {
			int b = (from + i) % 4;
			if (b != 0 && winsWith(b, t)) {
				hu(b, false, t);
				return;
			}
		}
		for (int i = 1; i < 4; i++) {
			int b = (from + i) % 4;
			if (b != 0 && t != laizi && count(hands[b], t) >= 2) {
				claim(b, 8, t);
				later(() -> discard(b, choose(b)));
				return;
			}
		}
		draw((from + 1) % 4, false);
	}

	/** Takes the last discard into a peng (8) or an exposed kong (16) and tells the table. */
	private void claim(int s, int kind, int t) {
		for (int i = 0; i < (kind == 8 ? 2 : 3); i++) hands[s].remove(Integer.valueOf(t));
		melds[s].add(new int[] {kind, t});
		sendMeld(s, kind, t);
	}

	private void sendMeld(int s, int kind, int t) {
		send(8, 5, body().put((byte) s).put((byte) 0).putShort((short) kind).put((byte) 3).putShort((short) t).putShort((short) t).putShort((short) t));
	}

	private void hu(int w, boolean selfDrawn, int t) {
		over = true;
		wait = NONE;
		cancelTimer();
		if (!selfDrawn) hands[w].add(t);
		send(8, 5, body().put((byte) w).put((byte) 0).putShort((short) 128).put((byte) 1).putShort((short) t));
		for (int s = 1; s < 4; s++) {
			List<Integer> h = new ArrayList<>(hands[s]);
			Collections.sort(h);
			ByteBuffer b = body().put((byte) s).put((byte) h.size());
			for (int x : h) b.putShort((short) x);
			send(8, 8, b);
		}
		int[] points = new int[4];
		for (int s = 0; s < 4; s++) {
			if (s == w) points[s] = 3;
			else if (selfDrawn) points[s] = -1;
			else if (s == lastDiscarder) points[s] = -3;
		}
		ByteBuffer r = body().put((byte) 0).put((byte) 4);
		for (int s = 0; s < 4; s++) {
			r.put((byte) (s == 0 ? pull : 0)).putInt(s == w ? 1 : 0).put((byte) 0);
			r.putInt(Math.abs(points[s])).put((byte) (points[s] < 0 ? 1 : 0)).put((byte) 0);
			scores[s] += points[s] * base;
		}
		r.putInt(base);
		text(r, selfDrawn ? "自摸" : "平胡").put((byte) 0).put((byte) 0).put((byte) w).put((byte) dealer);
		send(8, 18, r);
		endRound();
	}

	private void drawGame() {
		over = true;
		wait = NONE;
		cancelTimer();
		send(8, 11, body());
		endRound();
	}

	private void endRound() {
		sendScores();
		send(1, 10, body());
		dealer = (dealer + 1) % 4;
		if (scores[0] < minScore) {
			wait = REVIVE;
			ByteBuffer b = body().put(new byte[10]).put((byte) 15);
			send(1, 31, text(b, "很遗憾您被淘汰了,是否复活?"));
		} else {
			exec.schedule(this::matchEnd, roundGapMs, TimeUnit.MILLISECONDS);
		}
	}

	private void matchEnd() {
		wait = NONE;
		send(1, 5, text(body().put((byte) 0).putInt(rank(0)).putInt(4), "比赛结束"));
	}

	private void sendScores() {
		for (int s = 0; s < 4; s++) {
			send(1, 13, body().put((byte) s).putInt(Math.abs(scores[s])).put((byte) (scores[s] < 0 ? 1 : 0)).putInt(rank(s)));
		}
		ByteBuffer b = body().putShort((short) 4).putShort((short) 1).put((byte) 4);
		for (int place = 1; place <= 4; place++) {
			for (int s = 0; s < 4; s++) {
				if (rank(s) == place) text(b, NAMES[s]).putInt(Math.abs(scores[s])).put((byte) (scores[s] < 0 ? 1 : 0));
			}
		}
		send(1, 14, b);
		send(1, 15, body().putInt(Math.abs(scores[0])).put((byte) (scores[0] < 0 ? 1 : 0)).putInt(rank(0)).putInt(4));
	}

	/** 1 = best; ties go to the lower seat. */
	private int rank(int s) {
		int r = 1;
		for (int o = 0; o < 4; o++) {
			if (scores[o] > scores[s] || (scores[o] == scores[s] && o < s)) r++;
		}
		return r;
	}

	// ---- the client's frames

	private void handle(int main, int sub, ByteBuffer p) {
		if (main == 8 && sub == 5) {
			onOption(p.getShort(0), p.get(2), p.getShort(4) & 0xff);
		} else if (main == 8 && sub == 7) {
			int t = p.getShort(0) & 0xff;
			if (wait == OWN_TURN && p.get(2) == opIndex && hands[0].contains(t)) {
				cancelTimer();
				discard(0, t);
			}
		} else if (main == 8 && sub == 13) {
			if (wait == LAIZHUANG && p.get(0) == opIndex) {
				cancelTimer();
				afterLaizhuang(p.get(1));
			}
		} else if (main == 1 && sub == 16) {
			if (trustee) {
				trustee = false;
				send(1, 16, body().put((byte) 0).put((byte) 0));
			}
		} else if (main == 1 && sub == 32) {
			if (wait == REVIVE) {
				wait = NONE;
				if (p.get(4) == 1) {
					scores[0] = minScore;
					send(1, 33, body());
					send(1, 32, text(body().put((byte) 0), "复活成功"));
					sendScores();
				} else {
					send(1, 32, text(body().put((byte) 0), "您已放弃复活"));
				}
				exec.schedule(this::matchEnd, roundGapMs, TimeUnit.MILLISECONDS);
			}
		} else if (main == 1 && sub == 250) {
			send(1, 250, body().put((byte) 0).put(p.get(4)));
		}
	}

	private void onOption(int opt, byte index, int t) {
		if (index != opIndex || (wait != OWN_TURN && wait != CLAIM)) return;
		boolean claim = wait == CLAIM;
		if (opt == 1) {
			if (claim) {
				cancelTimer();
				wait = NONE;
				botClaims(lastDiscarder, lastTile);
			}
			return;
		}
		if (opt == 128) {
			if (claim ? winsWith(0, lastTile) : isWin(hands[0])) hu(0, !claim, claim ? lastTile : drawn);
			return;
		}
		if (claim && t == lastTile && (opt == 8 && count(hands[0], t) >= 2 || opt == 16 && count(hands[0], t) == 3)) {
			cancelTimer();
			claim(0, opt, t);
			if (opt == 8) offer(OWN_TURN, 1, 15);
			else draw(0, true);
		} else if (!claim && opt == 32 && count(hands[0], t) == 4) {
			cancelTimer();
			for (int i = 0; i < 4; i++) hands[0].remove(Integer.valueOf(t));
			melds[0].add(new int[] {32, t});
			sendMeld(0, 32, t);
			draw(0, true);
		} else if (!claim && opt == 64 && hands[0].contains(t) && meld(0, 8, t) != null) {
			cancelTimer();
			hands[0].remove(Integer.valueOf(t));
			meld(0, 8, t)[0] = 64;
			sendMeld(0, 64, t);
			draw(0, true);
		}
	}

	// ---- timers

	private void later(Runnable r) {
		exec.schedule(r, botDelayMs, TimeUnit.MILLISECONDS);
	}

	private void arm(long ms) {
		cancelTimer();
		byte index = opIndex;
		int what = wait;
		timer = exec.schedule(() -> expire(what, index), ms, TimeUnit.MILLISECONDS);
	}

	private void cancelTimer() {
		if (timer != null) timer.cancel(false);
		timer = null;
	}

	private void expire(int what, byte index) {
		if (wait != what || index != opIndex || over) return;
		if (what == LAIZHUANG) {
			afterLaizhuang(0);
			return;
		}
		trustee = true;
		send(1, 16, body().put((byte) 0).put((byte) 1));
		if (what == OWN_TURN) {
			discard(0, hands[0].contains(drawn) ? drawn : drawn(0));
		} else {
			wait = NONE;
			botClaims(lastDiscarder, lastTile);
		}
	}

	// ---- tiles

	/** The 34 tile codes: honours 0x11-0x17, then 0x21-0x29, 0x41-0x49, 0x81-0x89. */
	static int[] kinds() {
		int[] k = new int[34];
		int n = 0;
		for (int r = 1; r <= 7; r++) k[n++] = 0x10 + r;
		for (int suit : new int[] {0x20, 0x40, 0x80}) for (int r = 1; r <= 9; r++) k[n++] = suit + r;
		return k;
	}

	/** The laizi is the tile after the indicator, wrapping within its suit (honours 1-7). */
	static int next(int t) {
		int suit = t & 0xf0, r = t & 0x0f, top = suit == 0x10 ? 7 : 9;
		return suit + (r % top) + 1;
	}

	private static int count(List<Integer> h, int t) {
		int n = 0;
		for (int x : h) if (x == t) n++;
		return n;
	}

	private int[] meld(int s, int kind, int t) {
		for (int[] m : melds[s]) if (m[0] == kind && m[1] == t) return m;
		return null;
	}

	private boolean winsWith(int s, int t) {
		List<Integer> h = new ArrayList<>(hands[s]);
		h.add(t);
		return isWin(h);
	}

	/** A hand of 3n+2 tiles that makes n sets and a pair, each laizi standing for any tile. */
	boolean isWin(List<Integer> h) {
		if (h.size() % 3 != 2) return false;
		int[] c = new int[34];
		int wild = 0;
		int[] k = kinds();
		for (int t : h) {
			if (t == laizi) {
				wild++;
				continue;
			}
			for (int i = 0; i < 34; i++) if (k[i] == t) c[i]++;
		}
		return solve(c, wild, true);
	}

	private static boolean solve(int[] c, int wild, boolean pair) {
		int i = 0;
		while (i < 34 && c[i] == 0) i++;
		if (i == 34) return pair ? wild >= 2 && (wild - 2) % 3 == 0 : wild % 3 == 0;
		// a triplet, real tiles first
		int use = Math.min(c[i], 3);
		if (wild >= 3 - use) {
			c[i] -= use;
			boolean ok = solve(c, wild - (3 - use), pair);
			c[i] += use;
			if (ok) return true;
		}
		if (pair) {
			int u = Math.min(c[i], 2);
			if (wild >= 2 - u) {
				c[i] -= u;
				boolean ok = solve(c, wild - (2 - u), false);
				c[i] += u;
				if (ok) return true;
			}
		}
		// a run through tile i (suits only), missing tiles from the laizi
		if (i >= 7) {
			int rank = (i - 7) % 9;
			for (int start = Math.max(0, rank - 2); start <= Math.min(rank, 6); start++) {
				int first = i - rank + start, need = 0;
				for (int j = first; j < first + 3; j++) if (j != i && c[j] == 0) need++;
				if (need > wild) continue;
				boolean[] took = new boolean[3];
				for (int j = 0; j < 3; j++) if (c[first + j] > 0) { c[first + j]--; took[j] = true; }
				boolean ok = solve(c, wild - need, pair);
				for (int j = 0; j < 3; j++) if (took[j]) c[first + j]++;
				if (ok) return true;
			}
		}
		return false;
	}

	/** Seats 1-3 let go of the tile that helps their hand least, never the laizi. */
	private int choose(int s) {
		int best = Integer.MAX_VALUE, worst = Integer.MAX_VALUE;
		for (int t : hands[s]) {
			if (t == laizi) continue;
			int v = 3 * (count(hands[s], t) - 1);
			if ((t & 0xf0) != 0x10) {
				if (hands[s].contains(t - 1) || hands[s].contains(t + 1)) v += 2;
				if (hands[s].contains(t - 2) || hands[s].contains(t + 2)) v += 1;
			}
			if (v < worst || v == worst && t < best) {
				worst = v;
				best = t;
			}
		}
		return best != Integer.MAX_VALUE ? best : drawn(s);
	}
}
