package standin;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import com.game.Packet;

/**
 * Stand-in for the game server's classic table (not the real server): one player at a table with
 * three stand-in seats. It keeps the wall (136 tiles, shuffled), the four hands, melds and coins
 * (the player's from its user record, which gets each round's amount), asks the table's 黄杠 rule
 * (27) of the player at the first round and 拉庄 / 坐庄 (26) of each seat before the deal, deals,
 * draws in turn, plays the three other seats (their own 拉庄 / 坐庄 choice; draw, win if the hand
 * is complete, else discard the least connected tile), prompts the player (cmd 6) with what the
 * player's hand allows, carries out what the player sends (pass, discard, peng, gang, hu) when its
 * copy of the hand allows it, and ends the round with the hands (15), amounts (9), results (17) and
 * the continue prompt (16). Frames follow the classic protocol (272-byte com.game.Packet; server
 * seats are the bits 1, 2, 4, 8; the next seat in turn is the next bit down). It never plays for
 * the player.
 */
public final class ClassicTable {
	static final int BASE = 10;
	static final int PASS = 1, PENG = 8, MING_GANG = 16, AN_GANG = 32, KAI_GANG = 64, HU = 128;

	public Random random = new Random();

	private final Consumer<Packet> out;
	private final int mode;
	private final int own = 0; // the player's seat index; seat bit 1 << index
	private final String[] names = { "player", "standin-a", "standin-b", "standin-c" };
	private final long[] coins = { 10000, 10000, 10000, 10000 };
	/** where the player's amount of each round goes (its user record) */
	private LongConsumer paid;
	private final List<List<Short>> hands = new ArrayList<List<Short>>();
	private final List<List<Short>> pengs = new ArrayList<List<Short>>();
	private final int[] melds = new int[4];
	private final List<Short> wall = new ArrayList<Short>();
	private int banker = -1;
	/** the table's 黄杠 rule (27): 0 not asked yet, 1 黄杠, 2 不黄杠 */
	private int huangGang;
	/** each seat's 拉庄 (1, 2) or 3 after its 坐庄, counted as the client counts them (26) */
	private final int[] laZhuang = new int[4];
	/** how many seats were asked 拉庄 / 坐庄 this round (the banker last) */
	private int asked;
	/** the prompt (26, 27) the player owes an answer to, 0 none */
	private int asking;
	/** the dice's count from the back of the wall to the tile shown for the laizi */
	private int back;
	private int turn;
	/** the laizi (混) and the tile shown for it: both stand for any tile */
	private short laizi;
	private short pi;
	private boolean playing;
	/** what the player was last prompted with (cmd 6 bits), 0 none */
	private int prompt;
	/** the tile the player may claim (a discard), 0 none */
	private short claimable;
	private int claimFrom = -1;
	private byte token = 1;

	/** gameId: the room's game (7 Tianjin, 12 Tanggu, 44 Tianjin classic) or the mode 0-2 itself. */
	public ClassicTable(Consumer<Packet> out, int gameId) {
		this.out = out;
		this.mode = gameId == 12 || gameId == 1 ? 1 : gameId == 44 || gameId == 2 ? 2 : 0;
		for (int i = 0; i < 4; i++) {
			hands.add(new ArrayList<Short>());
			pengs.add(new ArrayList<Short>());
		}
	}

	static int bit(int seat) {
		return 1 << seat;
	}

	static int next(int seat) {
		return (seat + 3) % 4;
	}

	static int enc(short tile) {
		return (tile & 0xFFF) | 0x2000;
	}

	private Packet frame(int cmd, int seat, int valueA, int valueB) {
		Packet p = new Packet();
		p.cmd = (short) cmd;
		p.seat = (byte) seat;
		p.valueA = valueA;
		p.valueB = valueB;
		p.index = 1;
		return p;
	}

	private void send(Packet p) {
		out.accept(p);
	}

	private static void text(byte[] data, int off, String s) {
		byte[] b = s.getBytes(Charset.forName("GBK"));
		System.arraycopy(b, 0, data, off, Math.min(b.length, 31));
	}

	private static void putLong(byte[] data, int off, long v) {
		for (int i = 0; i < 8; i++) {
			data[off + i] = (byte) (v >> (8 * i));
		}
	}

	private static void putInt(byte[] data, int off, int v) {
		for (int i = 0; i < 4; i++) {
			data[off + i] = (byte) (v >> (8 * i));
		}
	}

	/**
	 * Seats the player (with the coins of its user record; each round's amount goes to paid) and the
	 * three stand-ins: who (20) and where (3), own seat first, then the others in turn.
	 */
	public synchronized void seat(long coin, LongConsumer paid) {
		coins[own] = coin;
		this.paid = paid;
		for (int k = 0; k < 4; k++) {
			int s = (own + 4 - k) % 4;
			Packet who = frame(20, k == 0 ? 0xF : 0, 0, 0);
			text(who.data, 0, names[s]);
			putLong(who.data, 80, coins[s]);
			text(who.data, 152, names[s]);
			who.data[192] = (byte) (s == own ? 0 : 1);
			putInt(who.data, 218, 1);
			send(who);
			Packet where = frame(3, bit(s), 0, 0);
			text(where.data, 0, names[s]);
			send(where);
		}
	}

	/** A frame from the player that the lobby part does not handle. */
	public synchronized void onFrame(Packet p) {
		int type = p.valueA >> 16 & 0xFF;
		switch (p.cmd) {
		case 16:
			if ((byte) p.valueB == 1 && !playing) {
				startRound();
			}
			break;
		case 7:
			if (playing) {
				onAction(type, (short) (p.valueA & 0xFFF));
			}
			break;
		case 2:
			if (playing) {
				onDiscard((short) (p.valueB & 0xFFF));
			}
			break;
		case 27:
			if (asking == 27) {
				asking = 0;
				huangGang = p.valueB == 1 ? 1 : 2;
				send(frame(27, bit(own), 0, huangGang));
				ask();
			}
			break;
		case 26:
			if (asking == 26) {
				asking = 0;
				chose(own, p.valueB == 1 && p.valueA == (own == banker ? 6 : 2));
				ask();
			}
			break;
		case 19:
			Packet chat = frame(19, bit(own), p.valueA, p.valueB);
			chat.data = p.data.clone();
			send(chat);
			break;
		default:
			break;
		}
	}

	private void startRound() {
		playing = true;
		wall.clear();
		for (int kind = 0; kind < 34; kind++) {
			for (int c = 0; c < 4; c++) {
				wall.add(tileOf(kind));
			}
		}
		Collections.shuffle(wall, random);
		for (int s = 0; s < 4; s++) {
			hands.get(s).clear();
			pengs.get(s).clear();
			melds[s] = 0;
		}
		send(frame(13, bit(own), 2 << 16, 0));
		send(frame(16, 15, 0, 2));
		if (banker < 0) {
			banker = random.nextInt(4);
		}
		int d1 = 1 + random.nextInt(6), d2 = 1 + random.nextInt(6), d3 = 1 + random.nextInt(6), d4 = 1 + random.nextInt(6);
		send(frame(4, bit(banker), d1 | d2 << 16, d3 | d4 << 16));
		back = d3 + d4;
		asked = 0;
		ask();
	}

	/**
	 * Before the deal: the table's 黄杠 rule (27) once, asked of the player; then 拉庄 (26 valueA 1)
	 * to the seats after the banker while they have pulled less than twice, and 坐庄 (valueA 5) to
	 * the banker while it has neither pulled nor sat. A stand-in seat chooses at once; the player's
	 * prompt waits for its answer (onFrame 27 / 26). Each choice goes out to all (26 valueA 0 / 7).
	 */
	private void ask() {
		if (huangGang == 0) {
			asking = 27;
			send(frame(27, bit(own), 0, 0));
			return;
		}
		for (; asked < 4; asked++) {
			int s = (banker + 3 * (asked + 1)) % 4;
			if (s == banker ? laZhuang[s] != 0 : laZhuang[s] >= 2) {
				continue;
			}
			if (s == own) {
				asking = 26;
				asked++;
				send(frame(26, bit(own), s == banker ? 5 : 1, 0));
				return;
			}
			chose(s, random.nextInt(2) == 1);
		}
		deal();
	}

	private void chose(int seat, boolean yes) {
		if (yes) {
			laZhuang[seat] = seat == banker ? 3 : laZhuang[seat] + 1;
		}
		send(frame(26, bit(seat), seat == banker ? 7 : 0, yes ? 1 : 0));
	}

	/** Deals 13 tiles to each seat, shows the laizi (14) and lets the banker draw. */
	private void deal() {
		for (int s = 0; s < 4; s++) {
			for (int i = 0; i < 13; i++) {
				hands.get(s).add(wall.remove(0));
			}
		}
		Packet cards = frame(1, bit(own), 13, 0);
		List<Short> mine = hands.get(own);
		for (int i = 0; i < 13; i++) {
			short t = mine.get(i);
			if (mode == 1) {
				cards.data[i * 2] = (byte) (t >> 8);
				cards.data[i * 2 + 1] = (byte) t;
			} else {
				cards.data[i * 2] = (byte) t;
				cards.data[i * 2 + 1] = (byte) (t >> 8);
			}
		}
		send(cards);
		// the tile shown from the back of the wall; the next tile of its kind is the laizi (混)
		short shown = wall.get(wall.size() - 2 * back);
		laizi = nextOf(shown);
		pi = shown;
		if (mode == 2) {
			send(frame(14, bit(own), (shown & 0xFF) | back << 16, laizi | shown << 16));
		} else {
			send(frame(14, bit(own), back << 16, laizi | shown << 16));
		}
		turn = banker;
		draw(false);
	}

	/** The seat in turn draws (from the back after a gang) and plays or is prompted. */
	private void draw(boolean fromBack) {
		while (playing) {
			if (wall.size() <= 14) {
				endRound(-1, -1);
				return;
			}
			short t = fromBack ? wall.remove(wall.size() - 1) : wall.remove(0);
			fromBack = false;
			hands.get(turn).add(t);
			send(frame(5, bit(turn), 0, turn == own ? t : 0));
			if (turn == own) {
				promptOwnTurn();
				return;
			}
			if (isWin(hands.get(turn))) {
				send(frame(7, bit(turn), HU << 16 | enc(t), 0));
				endRound(turn, turn);
				return;
			}
			short out = pickDiscard(hands.get(turn));
			hands.get(turn).remove((Short) out);
			if (discarded(turn, out)) {
				return;
			}
			turn = next(turn);
		}
	}

	private void promptOwnTurn() {
		claimable = 0;
		Packet six = frame(6, bit(own), 0, 0);
		if (mode == 1) {
			int bits = PASS;
			if (isWin(hands.get(own))) {
				bits |= HU;
			}
			if (quadOf(hands.get(own)) != 0) {
				bits |= AN_GANG;
			}
			six.valueA = bits << 16;
			prompt = bits;
		} else {
			six.valueA = 0x40000; // the client works out its own options
			prompt = PASS | AN_GANG | KAI_GANG | HU;
		}
		six.sourceSeat = ++token;
		send(six);
	}

	/** A discard goes out to everybody; returns true when the player is prompted to claim it. */
	private boolean discarded(int seat, short tile) {
		send(frame(2, bit(seat), 0, tile));
		if (seat == own) {
			return false;
		}
		List<Short> mine = hands.get(own);
		int same = count(mine, tile);
		int bits = 0;
		if (same >= 2) {
			bits |= PENG;
		}
		if (same >= 3) {
			bits |= MING_GANG;
		}
		List<Short> with = new ArrayList<Short>(mine);
		with.add(tile);
		if (isWin(with)) {
			bits |= HU;
		}
		if (bits == 0) {
			return false;
		}
		bits |= PASS;
		prompt = bits;
		claimable = tile;
		claimFrom = seat;
		Packet six = frame(6, bit(own), bits << 16, 0);
		six.sourceSeat = ++token;
		send(six);
		return true;
	}

	private void onAction(int type, short tile) {
		List<Short> mine = hands.get(own);
		if (type == PASS) {
			if (claimable != 0) {
				// the player let the discard go: play on from the next seat
				claimable = 0;
				prompt = 0;
				turn = next(claimFrom);
				draw(false);
			}
			return;
		}
		if ((prompt & type) == 0) {
			return;
		}
		prompt = 0;
		if (type == HU) {
			List<Short> with = new ArrayList<Short>(mine);
			if (claimable != 0) {
				with.add(claimable);
			}
			if (isWin(with)) {
				if (claimable != 0) {
					mine.add(claimable);
				}
				short won = claimable != 0 ? claimable : mine.get(mine.size() - 1);
				send(frame(7, bit(own), HU << 16 | enc(won), 0));
				endRound(own, claimable != 0 ? claimFrom : own);
			} else if (claimable != 0) {
				onAction(PASS, (short) 0);
			} else {
				promptOwnTurn();
			}
			return;
		}
		if (type == PENG && claimable != 0 && count(mine, claimable) >= 2) {
			short t = claimable;
			remove(mine, t, 2);
			pengs.get(own).add(t);
			melds[own]++;
			claimable = 0;
			send(frame(7, bit(own), PENG << 16 | enc(t), enc(t) << 16 | enc(t)));
			turn = own;
			promptOwnTurn();
		} else if (type == MING_GANG && claimable != 0 && count(mine, claimable) >= 3) {
			short t = claimable;
			remove(mine, t, 3);
			melds[own]++;
			claimable = 0;
			send(frame(7, bit(own), MING_GANG << 16 | enc(t), enc(t) << 16 | enc(t)));
			turn = own;
			draw(true);
		} else if (type == AN_GANG && claimable == 0 && count(mine, tile) >= 4) {
			remove(mine, tile, 4);
			melds[own]++;
			send(frame(7, bit(own), AN_GANG << 16 | enc(tile), enc(tile) << 16 | enc(tile)));
			draw(true);
		} else if (type == KAI_GANG && claimable == 0 && pengs.get(own).contains(tile) && mine.contains(tile)) {
			mine.remove((Short) tile);
			pengs.get(own).remove((Short) tile);
			send(frame(7, bit(own), KAI_GANG << 16 | enc(tile), enc(tile) << 16 | enc(tile)));
			draw(true);
		} else if (claimable != 0) {
			onAction(PASS, (short) 0);
		} else {
			promptOwnTurn();
		}
	}

	private void onDiscard(short tile) {
		List<Short> mine = hands.get(own);
		if (turn != own || claimable != 0 || (mine.size() + 3 * melds[own]) % 3 != 2 || !mine.remove((Short) tile)) {
			return;
		}
		prompt = 0;
		discarded(own, tile);
		turn = next(own);
		draw(false);
	}

	/** The hands shown (15), the amounts (9), the results (17, after a win) and the continue prompt (16). */
	private void endRound(int winner, int payer) {
		playing = false;
		claimable = 0;
		for (int s = 0; s < 4; s++) {
			List<Short> h = hands.get(s);
			for (int i = 0; i < h.size(); i += 4) {
				short[] t = new short[4];
				for (int k = 0; k < 4 && i + k < h.size(); k++) {
					t[k] = h.get(i + k);
				}
				send(frame(15, bit(s), t[2] | t[3] << 16, t[0] | t[1] << 16));
			}
		}
		long[] amount = new long[4];
		int fan = 0;
		boolean plain = false;
		if (winner >= 0) {
			plain = !hands.get(winner).contains(laizi) && !hands.get(winner).contains(pi);
			fan = (plain ? 2 : 1) * (payer == winner ? 2 : 1);
			for (int s = 0; s < 4; s++) {
				if (s != winner && (payer == winner || s == payer)) {
					long pay = (long) BASE * fan * (payer == winner ? 1 : 3);
					amount[s] -= pay;
					amount[winner] += pay;
				}
			}
		}
		paid.accept(amount[own]);
		for (int s = 0; s < 4; s++) {
			coins[s] += amount[s];
			Packet nine = frame(9, bit(s), amount[s] >= 0 ? 1 : 0, BASE);
			putLong(nine.data, 0, Math.abs(amount[s]));
			send(nine);
		}
		if (winner >= 0) {
			for (int s = 0; s < 4; s++) {
				Packet r = frame(17, bit(s), BASE, 0);
				putLong(r.data, 0, Math.abs(amount[s]));
				r.data[70] = (byte) (s == winner ? fan : 0);
				putInt(r.data, 74, BASE);
				putInt(r.data, 78, s == winner ? (plain ? 0x100001 : 1) : 0);
				putLong(r.data, 20, Math.abs(amount[s])); // Tanggu's layout: the amount at 20, its sign at 28
				r.data[28] = (byte) (amount[s] < 0 ? 2 : 1);
				send(r);
			}
		}
		if (winner != banker) {
			banker = next(banker);
		}
		Packet again = frame(16, 15, 0, 0);
		putInt(again.data, 0, 1);
		send(again);
	}

	// --- tiles: codes 0x11-0x17 honours, 0x21-0x29, 0x41-0x49, 0x81-0x89 the three suits

	static short tileOf(int kind) {
		if (kind < 7) {
			return (short) (0x11 + kind);
		}
		int suit = (kind - 7) / 9, rank = (kind - 7) % 9 + 1;
		return (short) ((0x20 << suit) | rank);
	}

	static int kindOf(short tile) {
		int group = tile >> 4 & 0xF, rank = tile & 0xF;
		return group == 1 ? rank - 1 : 7 + (group == 2 ? 0 : group == 4 ? 9 : 18) + rank - 1;
	}

	static short nextOf(short tile) {
		int group = tile >> 4 & 0xF, rank = tile & 0xF;
		if (group == 1) {
			return (short) (0x10 | (rank <= 4 ? rank % 4 + 1 : (rank - 4) % 3 + 5));
		}
		return (short) (group << 4 | rank % 9 + 1);
	}

	static int count(List<Short> hand, short tile) {
		int n = 0;
		for (short t : hand) {
			if (t == tile) {
				n++;
			}
		}
		return n;
	}

	static void remove(List<Short> hand, short tile, int n) {
		for (int i = 0; i < n; i++) {
			hand.remove((Short) tile);
		}
	}

	static short quadOf(List<Short> hand) {
		for (short t : hand) {
			if (count(hand, t) == 4) {
				return t;
			}
		}
		return 0;
	}

	/** A complete hand: melds (runs in a suit, triples) and one pair; the laizi and the shown tile stand for any tile. */
	boolean isWin(List<Short> hand) {
		if (hand.size() % 3 != 2) {
			return false;
		}
		int[] c = new int[34];
		int wild = 0;
		for (short t : hand) {
			if (t == laizi || t == pi) {
				wild++;
			} else {
				c[kindOf(t)]++;
			}
		}
		for (int k = 0; k < 34; k++) {
			int need = c[k] >= 2 ? 0 : 2 - c[k];
			if (c[k] > 0 && need <= wild) {
				c[k] -= 2 - need;
				if (melds(c, wild - need)) {
					return true;
				}
				c[k] += 2 - need;
			}
		}
		return wild >= 2 && melds(c, wild - 2);
	}

	private static boolean melds(int[] c, int wild) {
		int k = 0;
		while (k < 34 && c[k] == 0) {
			k++;
		}
		if (k == 34) {
			return wild % 3 == 0;
		}
		if (c[k] >= 3) {
			c[k] -= 3;
			boolean ok = melds(c, wild);
			c[k] += 3;
			if (ok) {
				return true;
			}
		}
		int need = 3 - c[k];
		if (c[k] < 3 && need <= wild) {
			int had = c[k];
			c[k] = 0;
			boolean ok = melds(c, wild - need);
			c[k] = had;
			if (ok) {
				return true;
			}
		}
		if (k >= 7) {
			int rank = (k - 7) % 9;
			// runs k.., k-1.., k-2.. in the suit; places below k are laizi (nothing real is left there)
			for (int start = k; start >= k - 2 && start - 7 >= (k - 7) - rank; start--) {
				if ((start - 7) % 9 > 6) {
					continue;
				}
				int missing = 0;
				boolean[] take = new boolean[3];
				for (int i = 0; i < 3; i++) {
					int p = start + i;
					take[i] = p >= k && c[p] > 0;
					if (!take[i]) {
						missing++;
					}
				}
				if (!take[k - start] || missing > wild) {
					continue;
				}
				for (int i = 0; i < 3; i++) {
					if (take[i]) {
						c[start + i]--;
					}
				}
				boolean ok = melds(c, wild - missing);
				for (int i = 0; i < 3; i++) {
					if (take[i]) {
						c[start + i]++;
					}
				}
				if (ok) {
					return true;
				}
			}
		}
		return false;
	}

	/** The stand-in seats throw the tile with the fewest neighbours (never a wild). */
	short pickDiscard(List<Short> hand) {
		short best = hand.get(hand.size() - 1);
		int bestScore = Integer.MAX_VALUE;
		for (short t : hand) {
			if (t == laizi || t == pi) {
				continue;
			}
			int score = 3 * (count(hand, t) - 1);
			if ((t >> 4) != 1) {
				for (short u : hand) {
					if ((u >> 4) == (t >> 4) && u != t && Math.abs((u & 0xF) - (t & 0xF)) <= 2) {
						score++;
					}
				}
			}
			if (score < bestScore) {
				bestScore = score;
				best = t;
			}
		}
		return best;
	}
}
