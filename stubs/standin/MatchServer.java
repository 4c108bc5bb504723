package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN, not part of the app: the day-match server, on 127.0.0.1, speaking the app.net frames
 * (little-endian: [0-1] -1, [2-3] total length, [4-5] player id, [6-7] main command, [11] sub
 * command, payload from 12). It keeps its own state: users (id, token, a stock of props and coins),
 * matches of game 1043 (start time = match index in Beijing-local epoch seconds, applicants and
 * the fee each paid, prize rows). It answers hall login 10-1 (then the list 10-3), prize rows 10-13,
 * apply 10-4 (the chosen fee row checked against the user's stock and deducted), withdraw 10-5
 * (refund), props 3-1, hall logout 10-9, reconnect 10-29 and the heartbeat 18-30 (with 10-18);
 * applicant counts go to every session as 10-8. A clock thread sends the reminder 10-6 a minute
 * before a start, then the start (10-7, or 10-11 to those who had no reminder) or, below a
 * match's minimum, the cancel 10-10 with a refund, and schedules the next instance. The game
 * login 1-1 of a started match is accepted and the table handed to a standin.MatchTable (the
 * match-table stand-in, one per client): it gets the client's table frames (main 8, and main 1
 * other than 1-1) and its frames go to that client.
 */
public final class MatchServer {
	public static final int GAME_ID = 1043;
	static final Charset GBK = Charset.forName("GBK");
	/** Prop ids the client names: 1 翡翠 ... 4 参赛证 ... 7 日赛门票 8 嘉宾证; 0 stands for coins here. */
	static final int COINS = 0;

	static final class Fee {
		final int propId, amount;
		Fee(int propId, int amount) { this.propId = propId; this.amount = amount; }
	}

	static final class Prize {
		final short level, from, to;
		final String text;
		Prize(int level, int from, int to, String text) { this.level = (short) level; this.from = (short) from; this.to = (short) to; this.text = text; }
	}

	static final class Match {
		final int matchId, period, minPlayers;
		final byte type = 1;
		final List<Fee> fees = new ArrayList<>();
		final List<Prize> prizes = new ArrayList<>();
		int matchIndex;
		boolean reminded;
		/** applicant user id -> fee row paid (1-based). */
		final Map<Integer, Integer> applicants = new LinkedHashMap<>();
		final List<Integer> reminderSent = new ArrayList<>();
		Match(int matchId, int period, int minPlayers) { this.matchId = matchId; this.period = period; this.minPlayers = minPlayers; }
	}

	static final class User {
		final int userId, token;
		final String uid;
		final Map<Integer, Integer> stock = new HashMap<>();
		/** the match this user was let into by a 10-7/10-11, if any. */
		Match playing;
		int playingIndex;
		boolean seated;
		User(String uid, int userId, int token) { this.uid = uid; this.userId = userId; this.token = token; }
	}

	final class Session {
		final Socket socket;
		final OutputStream out;
		volatile User user;
		MatchTable table;
		Session(Socket socket) throws IOException { this.socket = socket; this.out = socket.getOutputStream(); }

		synchronized void send(int main, int sub, byte[] payload, int length) {
			byte[] f = new byte[12 + length];
			ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
			b.putShort(0, (short) -1).putShort(2, (short) f.length).putShort(4, (short) (user == null ? 0 : user.userId))
					.putShort(6, (short) main);
			f[11] = (byte) sub;
			System.arraycopy(payload, 0, f, 12, length);
			try {
				out.write(f);
				out.flush();
			} catch (IOException e) {
				close(this);
			}
		}
	}

	private final ServerSocket server;
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	private final Map<String, User> usersByUid = new HashMap<>();
	private final Map<Integer, User> usersByToken = new HashMap<>();
	private final List<Match> matches = new ArrayList<>();
	private final Random random = new Random();
	private volatile boolean running = true;
	/** Seconds before a start at which the reminder 10-6 goes out. */
	public volatile int reminderLead = 60;
	/** false: a game login is answered but no table is started (a test of the hall side only). */
	public volatile boolean tables = true;
	/** Every frame received, as "main-sub" (tests look for heartbeats, reconnects, logins). */
	public final List<String> received = new CopyOnWriteArrayList<>();
	/** Set before a table starts (tests seed it or make the other seats quick). */
	public volatile java.util.function.Consumer<MatchTable> tableSetup = t -> { };
	private int nextUserId = 10001;

	/**
	 * Binds 127.0.0.1:port; 0 = a free port below 32768 (the client keeps the port in a short).
	 * Match 1 starts in 90 s, match 2 at the next full hour.
	 */
	public MatchServer(int port) throws IOException {
		server = port != 0 ? new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")) : freeLowPort();
		Match daily = new Match(1, 24 * 3600, 1);
		daily.fees.add(new Fee(4, 1));
		daily.fees.add(new Fee(COINS, 1000));
		daily.prizes.add(new Prize(1, 1, 1, "50元充值卡"));
		daily.prizes.add(new Prize(2, 2, 3, "10元充值卡"));
		daily.prizes.add(new Prize(3, 4, 10, "参赛证x1"));
		daily.matchIndex = beijingNow() + 90;
		Match hourly = new Match(2, 3600, 2);
		hourly.fees.add(new Fee(7, 1));
		hourly.prizes.add(new Prize(1, 1, 1, "日赛门票x3"));
		hourly.prizes.add(new Prize(2, 2, 5, "日赛门票x1"));
		hourly.matchIndex = (beijingNow() / 3600 + 1) * 3600;
		matches.add(daily);
		matches.add(hourly);
		thread("match-accept", this::acceptLoop);
		thread("match-clock", this::clockLoop);
	}

	private ServerSocket freeLowPort() throws IOException {
		for (int i = 0; ; i++) {
			try {
				return new ServerSocket(20000 + random.nextInt(12768), 50, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
				if (i > 200) throw e;
			}
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** A new instance of the match starting in the given seconds (applicants cleared, list re-sent). */
	public synchronized void startIn(int matchId, int seconds) {
		Match m = match(matchId);
		refundAll(m);
		m.matchIndex = beijingNow() + seconds;
		m.reminded = false;
		for (Session s : sessions) {
			if (s.user != null) sendList(s);
		}
	}

	/** Sets how many of a prop (0 = coins) the user with this lobby name holds. */
	public synchronized void setStock(String uid, int propId, int count) {
		user(uid).stock.put(propId, count);
	}

	public synchronized int stock(String uid, int propId) {
		return user(uid).stock.getOrDefault(propId, 0);
	}

	/** Whether the user's game login 1-1 to a started match was accepted. */
	public synchronized boolean seated(String uid) {
		return user(uid).seated;
	}

	public synchronized int applicants(int matchId) {
		return match(matchId).applicants.size();
	}

	public void close() {
		running = false;
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Session s : sessions) close(s);
	}

	// ---- connections

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Session s = new Session(server.accept());
				sessions.add(s);
				thread("match-session", () -> readLoop(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readLoop(Session s) {
		try {
			DataInputStream in = new DataInputStream(s.socket.getInputStream());
			byte[] head = new byte[12];
			while (running) {
				in.readFully(head);
				ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
				int total = h.getShort(2) & 0xffff;
				if (h.getShort(0) != -1 || total < 12) throw new IOException("bad frame");
				byte[] payload = new byte[total - 12];
				in.readFully(payload);
				int main = h.getShort(6), sub = head[11] & 0xff;
				if (main == 10 && sub == 29) {
					// The reconnect frame is written from a 272-byte buffer: skip the rest.
					in.readFully(new byte[272 - total]);
				}
				onFrame(s, main, sub, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN), payload);
			}
		} catch (IOException e) {
			close(s);
		}
	}

	private void close(Session s) {
		sessions.remove(s);
		if (s.table != null) s.table.close();
		try {
			s.socket.close();
		} catch (IOException ignored) {
		}
	}

	// ---- requests

	private synchronized void onFrame(Session s, int main, int sub, ByteBuffer p, byte[] raw) {
		received.add(main + "-" + sub);
		if (main == 10 && sub == 1) {
			login(s, cString(raw, 0, 16));
			return;
		}
		if (main == 10 && sub == 29) {
			User u = usersByToken.get(p.getInt(4));
			boolean ok = u != null && u.userId == p.getInt(0);
			if (ok) s.user = u;
			s.send(10, 29, new byte[] { (byte) (ok ? 1 : 0) }, 1);
			return;
		}
		if (main == 8 || (main == 1 && sub != 1)) {
			if (s.table != null) {
				app.net.Packet f = new app.net.Packet();
				f.cmd = -1;
				f.size = (short) (12 + raw.length);
				f.mainCmd = (short) main;
				f.subCmd = (short) sub;
				f.buffer = raw;
				s.table.onFrame(f);
			}
			return;
		}
		// Every frame carries the token from 10-1: at [0], or at [4] after the user id in 1-1.
		User u = usersByToken.get(p.getInt(main == 1 && sub == 1 ? 4 : 0));
		if (u == null || s.user != u) return; // not logged in with this token
		if (main == 18 && sub == 30) {
			s.send(10, 18, new byte[4], 4);
		} else if (main == 10 && sub == 9) {
			s.user = null;
		} else if (main == 10 && sub == 13) {
			Match m = find(p.getInt(4), p.getInt(8), p.getInt(12));
			if (m != null) {
				for (Prize r : m.prizes) {
					ByteBuffer b = ids(m, 18 + gbkLength(r.text));
					b.putShort(12, r.level).putShort(14, r.from).putShort(16, r.to);
					b.position(18);
					b.put(r.text.getBytes(GBK));
					s.send(10, 13, b.array(), b.capacity());
				}
			}
		} else if (main == 10 && sub == 4) {
			apply(s, u, p.getInt(4), p.getInt(8), p.getInt(12), raw[16]);
		} else if (main == 10 && sub == 5) {
			withdraw(s, u, p.getInt(4), p.getInt(8), p.getInt(12));
		} else if (main == 3 && sub == 1) {
			sendProps(s, u);
		} else if (main == 1 && sub == 1) {
			Match m = u.playing;
			boolean ok = m != null && m.matchId == p.getInt(40) && u.playingIndex == p.getInt(44);
			if (ok) {
				s.send(1, 1, new byte[] { 1 }, 1);
				u.seated = true;
				if (s.table != null) s.table.close();
				if (tables) {
					s.table = new MatchTable(f -> s.send(f.mainCmd, f.subCmd, f.buffer, f.size - 12));
					tableSetup.accept(s.table);
					s.table.start();
				}
			} else {
				byte[] why = "您没有参加这场比赛".getBytes(GBK);
				byte[] b = new byte[1 + why.length];
				System.arraycopy(why, 0, b, 1, why.length);
				s.send(1, 1, b, b.length);
			}
		}
	}

	private void login(Session s, String uid) {
		if (uid.isEmpty()) {
			byte[] why = "用户名为空".getBytes(GBK);
			byte[] b = new byte[9 + why.length];
			System.arraycopy(why, 0, b, 9, why.length);
			s.send(10, 1, b, b.length);
			return;
		}
		User u = user(uid);
		s.user = u;
		ByteBuffer b = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
		b.put(0, (byte) 1).putInt(1, u.userId).putInt(5, u.token);
		s.send(10, 1, b.array(), 9);
		sendList(s);
	}

	private void apply(Session s, User u, int gameId, int matchId, int matchIndex, int row) {
		Match m = find(gameId, matchId, matchIndex);
		String text;
		boolean ok = false;
		if (m == null) {
			text = "比赛不存在或已开始";
		} else if (m.applicants.containsKey(u.userId)) {
			text = "您已报名该比赛";
		} else if (row < 1 || row > m.fees.size()) {
			text = "报名费用选择有误";
		} else {
			Fee fee = m.fees.get(row - 1);
			int have = u.stock.getOrDefault(fee.propId, 0);
			if (have < fee.amount) {
				text = "门票不足";
			} else {
				u.stock.put(fee.propId, have - fee.amount);
				m.applicants.put(u.userId, row);
				ok = true;
				text = "报名成功";
			}
		}
		s.send(10, 4, result(m, gameId, matchId, matchIndex, ok ? 0 : 1, text), 17 + gbkLength(text));
		if (ok) broadcastCounts();
	}

	private void withdraw(Session s, User u, int gameId, int matchId, int matchIndex) {
		Match m = find(gameId, matchId, matchIndex);
		Integer row = m == null ? null : m.applicants.remove(u.userId);
		String text = row == null ? "您没有报名该比赛" : "退赛成功，报名费已退还";
		if (row != null) refund(u, m.fees.get(row - 1));
		s.send(10, 5, result(m, gameId, matchId, matchIndex, row == null ? 0 : 1, text), 17 + gbkLength(text));
		if (row != null) broadcastCounts();
	}

	private byte[] result(Match m, int gameId, int matchId, int matchIndex, int flag, String text) {
		ByteBuffer b = ByteBuffer.allocate(17 + gbkLength(text)).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0, gameId).putInt(4, matchId).putInt(8, matchIndex).putInt(12, m == null ? 0 : m.applicants.size());
		b.put(16, (byte) flag);
		b.position(17);
		b.put(text.getBytes(GBK));
		return b.array();
	}

	private void sendProps(Session s, User u) {
		List<Integer> ids = new ArrayList<>();
		for (int id = 1; id <= 8; id++) {
			if (u.stock.getOrDefault(id, 0) > 0) ids.add(id);
		}
		ByteBuffer b = ByteBuffer.allocate(5 + 6 * ids.size()).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) ids.size()).putShort((short) 1).put((byte) ids.size());
		for (int id : ids) b.putShort((short) id).putInt(u.stock.get(id));
		s.send(3, 1, b.array(), b.capacity());
	}

	// ---- the clock: reminder, start, cancel

	private void clockLoop() {
		while (running) {
			tick();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private synchronized void tick() {
		int now = beijingNow();
		for (Match m : matches) {
			int left = m.matchIndex - now;
			if (left <= reminderLead && left > 0 && !m.reminded) {
				m.reminded = true;
				for (int userId : m.applicants.keySet()) {
					Session s = sessionOf(userId);
					if (s == null) continue;
					m.reminderSent.add(userId);
					ByteBuffer b = ids(m, 20);
					b.putInt(12, m.applicants.size()).putInt(16, left);
					s.send(10, 6, b.array(), 20);
				}
			}
			if (left <= 0) {
				if (m.applicants.size() < m.minPlayers) {
					cancel(m, "报名人数不足" + m.minPlayers + "人，比赛取消，报名费已退还");
				} else {
					begin(m);
				}
				m.matchIndex += m.period;
				m.reminded = false;
				m.reminderSent.clear();
				for (Session s : sessions) {
					if (s.user != null) sendList(s);
				}
			}
		}
	}

	private void begin(Match m) {
		for (int userId : m.applicants.keySet()) {
			Session s = sessionOf(userId);
			if (s == null) continue;
			s.user.playing = m;
			s.user.playingIndex = m.matchIndex;
			if (m.reminderSent.contains(userId)) {
				byte[] text = "比赛开始".getBytes(GBK);
				ByteBuffer b = ids(m, 14 + text.length);
				b.putShort(12, (short) getPort());
				b.position(14);
				b.put(text);
				s.send(10, 7, b.array(), b.capacity());
			} else {
				s.send(10, 11, ids(m, 12).array(), 12);
			}
		}
		m.applicants.clear();
	}

	private void cancel(Match m, String reason) {
		byte[] text = reason.getBytes(GBK);
		ByteBuffer b = ids(m, 12 + text.length);
		b.position(12);
		b.put(text);
		for (int userId : m.applicants.keySet()) {
			Session s = sessionOf(userId);
			if (s != null) s.send(10, 10, b.array(), b.capacity());
		}
		refundAll(m);
	}

	private void refundAll(Match m) {
		for (Map.Entry<Integer, Integer> a : m.applicants.entrySet()) {
			for (User u : usersByUid.values()) {
				if (u.userId == a.getKey()) refund(u, m.fees.get(a.getValue() - 1));
			}
		}
		m.applicants.clear();
	}

	private static void refund(User u, Fee fee) {
		u.stock.merge(fee.propId, fee.amount, Integer::sum);
	}

	// ---- lists

	private void sendList(Session s) {
		ByteBuffer b = ByteBuffer.allocate(5 + matches.size() * 14).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(GAME_ID).put((byte) matches.size());
		for (Match m : matches) {
			b.putInt(m.matchId).put(m.type).put((byte) 1).putInt(m.matchIndex).putInt(m.applicants.size());
		}
		s.send(10, 3, b.array(), b.capacity());
	}

	private void broadcastCounts() {
		ByteBuffer b = ByteBuffer.allocate(5 + matches.size() * 12).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(GAME_ID).put((byte) matches.size());
		for (Match m : matches) b.putInt(m.matchId).putInt(m.matchIndex).putInt(m.applicants.size());
		for (Session s : sessions) {
			if (s.user != null) s.send(10, 8, b.array(), b.capacity());
		}
	}

	// ---- helpers

	private User user(String uid) {
		User u = usersByUid.get(uid);
		if (u == null) {
			int token;
			do {
				token = random.nextInt(Integer.MAX_VALUE - 1) + 1;
			} while (usersByToken.containsKey(token));
			u = new User(uid, nextUserId++, token);
			u.stock.put(COINS, 5000);
			u.stock.put(4, 1);
			u.stock.put(7, 1);
			usersByUid.put(uid, u);
			usersByToken.put(token, u);
		}
		return u;
	}

	private Match match(int matchId) {
		for (Match m : matches) {
			if (m.matchId == matchId) return m;
		}
		throw new IllegalArgumentException("no match " + matchId);
	}

	private Match find(int gameId, int matchId, int matchIndex) {
		for (Match m : matches) {
			if (gameId == GAME_ID && m.matchId == matchId && m.matchIndex == matchIndex) return m;
		}
		return null;
	}

	private Session sessionOf(int userId) {
		for (Session s : sessions) {
			if (s.user != null && s.user.userId == userId) return s;
		}
		return null;
	}

	private static ByteBuffer ids(Match m, int size) {
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0, GAME_ID).putInt(4, m.matchId).putInt(8, m.matchIndex);
		return b;
	}

	private static int gbkLength(String s) {
		return s.getBytes(GBK).length;
	}

	private static String cString(byte[] b, int off, int max) {
		int n = 0;
		while (n < max && b[off + n] != 0) n++;
		return new String(b, off, n, GBK);
	}

	/** Seconds since the epoch on Beijing clocks (UTC+8), the unit of a match index. */
	static int beijingNow() {
		return (int) (System.currentTimeMillis() / 1000) + 28800;
	}

	/** java -cp target/classes standin.MatchServer [port] */
	public static void main(String[] args) throws Exception {
		MatchServer s = new MatchServer(args.length > 0 ? Integer.parseInt(args[0]) : 9696);
		System.out.println("match server on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}
}
