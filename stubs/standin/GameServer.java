package standin;

import com.game.Packet;
import com.util.ResourceLookup;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the game server (not part of the app): a plain TCP server on 127.0.0.1 speaking the
 * hall's 272-byte little-endian frames. It keeps its own users (name, password, coins) and rooms and
 * answers what the client sends: login 832 -> 833, room list 856 -> 836 (8 rooms a frame, the last
 * frame num 0), sit-down 857 -> 838, heartbeat 839 echoed, reconnect 864 -> 837, exit 834, and the
 * day-match config 869 (the URL of standin.ConfigHttpServer, or "keep your copy" when the client's
 * MD5 matches) once setMatchConfig() names it. notice() pushes 840, grantCoins() 849. The frames of
 * a table go to standin.ClassicTable.
 * Run alone: java standin.GameServer [port]
 */
public final class GameServer {
	/** One account the server knows. */
	static final class User {
		final String name;
		final String password;
		String nickName;
		long coin;
		int uid;
		int token;
		short lastIndex;

		User(String name, String password, String nickName, long coin) {
			this.name = name;
			this.password = password;
			this.nickName = nickName;
			this.coin = coin;
		}
	}

	/** One room of a game: name, id, players, minimum coins. */
	static final class Room {
		final String name;
		final int roomId;
		final int players;
		final int minCoin;

		Room(String name, int roomId, int players, int minCoin) {
			this.name = name;
			this.roomId = roomId;
			this.players = players;
			this.minCoin = minCoin;
		}
	}

	private final ServerSocket server;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<Integer, List<Room>> rooms = new LinkedHashMap<Integer, List<Room>>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	/** Every frame received, as "cmd valueA valueB" (tests read what the client sent). */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	private int nextUid = 1000;
	private int nextToken = 0x5150;
	private volatile boolean running = true;
	private volatile String configUrl;
	private volatile String configMd5;

	/** Binds 127.0.0.1:port (0 = any free port) with the default users and rooms. */
	public GameServer(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		addUser("tester", "secret", "测试玩家", 52000);
		addUser("poor", "secret", "穷玩家", 300);
		String[] levels = { "新手场", "初级场", "中级场", "高级场", "大师场" };
		int[] minCoins = { 0, 1000, 5000, 20000, 100000 };
		int id = 1;
		for (int game : new int[] { 7, 12, 44 }) {
			List<Room> list = new ArrayList<Room>();
			// Tianjin has 10 rooms: the list needs two frames.
			int n = game == 7 ? 10 : 5;
			for (int i = 0; i < n; i++) {
				list.add(new Room(levels[i % 5] + (i / 5 + 1), id++, 10 + i * 3, minCoins[i % 5]));
			}
			rooms.put(game, list);
		}
	}

	public synchronized void addUser(String name, String password, String nickName, long coin) {
		users.put(name, new User(name, password, nickName, coin));
	}

	/** The day-match config file the 869 reply points at (standin.ConfigHttpServer url and md5). */
	public void setMatchConfig(String url, String md5) {
		configUrl = url;
		configMd5 = md5;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized long coinsOf(String name) {
		return users.get(name).coin;
	}

	public GameServer start() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						Session s = new Session(server.accept());
						sessions.add(s);
						s.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "standin-game-accept");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void close() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
			// ignore
		}
		dropConnections();
	}

	/** Cuts every connection; the users stay logged in with their tokens (for reconnect). */
	public void dropConnections() {
		for (Session s : sessions) {
			s.closeSocket();
		}
	}

	/** A system notice (840) to every logged-in player. */
	public void notice(String text) {
		for (Session s : sessions) {
			if (s.user != null) {
				Packet p = frame(840);
				putString(p.data, 0, text, 100);
				s.send(p);
			}
		}
	}

	/**
	 * Gives coins to a logged-in player and tells him (849, valueA 1 with the balance; valueB 1 for a
	 * subsidy, 2 for coins collected).
	 */
	public void grantCoins(String name, long amount, int kind) {
		for (Session s : sessions) {
			if (s.user != null && s.user.name.equals(name)) {
				long coin;
				synchronized (this) {
					s.user.coin += amount;
					coin = s.user.coin;
				}
				Packet p = frame(849);
				p.valueA = 1;
				p.valueB = kind;
				writeLong(p.data, 0, coin);
				s.send(p);
			}
		}
	}

	static Packet frame(int cmd) {
		Packet p = new Packet();
		p.cmd = (short) cmd;
		return p;
	}

	static void putString(byte[] dst, int off, String text, int max) {
		try {
			byte[] b = text.getBytes("GBK");
			System.arraycopy(b, 0, dst, off, Math.min(b.length, max - 1));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void writeLong(byte[] dst, int off, long v) {
		for (int i = 0; i < 8; i++) {
			dst[off + i] = (byte) (v >> (8 * i));
		}
	}

	/** One client connection. */
	final class Session extends Thread {
		final Socket socket;
		OutputStream out;
		User user;
		int gameId;
		short sendIndex = 1;
		/** The frames of the table this player sits at (ClassicTable.onFrame), or null. */
		java.util.function.Consumer<Packet> table;

		Session(Socket socket) {
			super("standin-game-session");
			setDaemon(true);
			this.socket = socket;
		}

		synchronized void send(Packet p) {
			p.target = -1;
			p.index = sendIndex++;
			if (sendIndex <= 0) {
				sendIndex = 1;
			}
			try {
				out.write(ResourceLookup.encode(p));
				out.flush();
			} catch (IOException e) {
				closeSocket();
			}
		}

		void closeSocket() {
			try {
				socket.close();
			} catch (IOException e) {
				// ignore
			}
		}

		@Override
		public void run() {
			try {
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] buf = new byte[Packet.SIZE];
				while (running) {
					in.readFully(buf);
					Packet p = ResourceLookup.decode(buf);
					received.add(p.cmd + " " + p.valueA + " " + p.valueB);
					if (user != null) {
						user.lastIndex = p.index;
					}
					onFrame(p);
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				sessions.remove(this);
				closeSocket();
			}
		}

		void onFrame(Packet p) throws IOException {
			switch (p.cmd) {
				case 832:
					login(p);
					break;
				case 856:
					table = null;
					listRooms(p.valueA);
					break;
				case 857:
					sitDown(p.valueA, p.valueB);
					break;
				case 839: {
					send(frame(839));
					break;
				}
				case 864:
					reconnect(p);
					break;
				case 834:
					user = null;
					closeSocket();
					break;
				case 869:
					matchConfig(p);
					break;
				case 868:
					break;
				default:
					if (table != null) {
						table.accept(p);
					}
					break;
			}
		}

		void login(Packet p) {
			String name = ResourceLookup.readString(p.data, 0, ResourceLookup.stringLength(p.data, 0, 32));
			String pwd = ResourceLookup.readString(p.data, 32, ResourceLookup.stringLength(p.data, 32, 32));
			Packet r = frame(833);
			User u;
			synchronized (GameServer.this) {
				u = users.get(name);
				// A trial player (valueA 1) plays on a guest account the server opens for him.
				if (u == null && p.valueA == 1) {
					u = new User(name, pwd, "游客" + (nextUid + 1), 10000);
					users.put(name, u);
				}
				if (u == null) {
					r.valueA = 2;
					putString(r.data, 0, "用户不存在", 64);
				} else if (p.valueA != 1 && (pwd.length() < 1 || !u.password.equals(pwd.substring(1)))) {
					// The password comes after one account-kind character.
					r.valueA = 2;
					putString(r.data, 0, "密码错误", 64);
					u = null;
				} else {
					if (u.uid == 0) {
						u.uid = nextUid++;
					}
					u.token = nextToken++;
					r.valueA = 1;
					r.valueB = u.uid;
					ResourceLookup.writeInt(r.data, 0, u.token);
					putString(r.data, 32, u.nickName, 32);
					writeLong(r.data, 64, u.coin);
				}
			}
			user = u;
			send(r);
		}

		void listRooms(int game) {
			List<Room> list = rooms.get(game);
			if (list == null) {
				list = new ArrayList<Room>();
			}
			int pages = Math.max(1, (list.size() + 7) / 8);
			for (int page = 0; page < pages; page++) {
				Packet r = frame(836);
				r.valueB = game;
				// The client refreshes its grid on num 0: the last frame.
				r.num = pages - 1 - page;
				int n = 0;
				for (int i = page * 8; i < list.size() && n < 8; i++, n++) {
					Room room = list.get(i);
					int off = n * 28;
					putString(r.data, off, room.name, 16);
					ResourceLookup.writeInt(r.data, off + 16, room.roomId);
					ResourceLookup.writeInt(r.data, off + 20, room.players);
					ResourceLookup.writeInt(r.data, off + 24, room.minCoin);
				}
				r.valueA = n;
				send(r);
			}
		}

		void sitDown(int roomId, int game) {
			Room room = null;
			List<Room> list = rooms.get(game);
			if (list != null) {
				for (Room r : list) {
					if (r.roomId == roomId) {
						room = r;
					}
				}
			}
			Packet r = frame(838);
			if (user == null) {
				r.valueA = 2;
				putString(r.data, 0, "请先登录", 64);
			} else if (room == null) {
				r.valueA = 2;
				putString(r.data, 0, "房间不存在", 64);
			} else if (user.coin < room.minCoin) {
				r.valueA = 2;
				putString(r.data, 0, "您的金币不够房间下限", 64);
			} else {
				r.valueA = 1;
				r.valueB = game;
				gameId = game;
			}
			send(r);
			if (r.valueA == 1) {
				seat(game);
			}
		}

		/** Hands the table's frames to the classic table (standin.ClassicTable plays the round). */
		void seat(int game) {
			ClassicTable t = new ClassicTable(this::send, game);
			User u = user;
			t.seat(u.coin, amount -> {
				synchronized (GameServer.this) {
					u.coin += amount;
				}
			});
			table = t::onFrame;
		}

		/**
		 * valueB 1: the client has no config file -> valueB 1 with the URL. valueB 2: data holds the
		 * MD5 of its copy -> valueB 2, valueA 1 to keep it, or valueA 0 with the URL of a new one.
		 */
		void matchConfig(Packet p) {
			String url = configUrl;
			if (url == null) {
				return;
			}
			Packet r = frame(869);
			r.valueB = p.valueB == 2 ? 2 : 1;
			String md5 = ResourceLookup.readString(p.data, 0, ResourceLookup.stringLength(p.data, 0, 32));
			if (p.valueB == 2 && md5.equalsIgnoreCase(configMd5)) {
				r.valueA = 1;
			} else {
				putString(r.data, 0, url, 240);
			}
			send(r);
		}

		void reconnect(Packet p) {
			int token = ResourceLookup.readInt(p.data, 0);
			User u = null;
			synchronized (GameServer.this) {
				for (User each : users.values()) {
					if (each.uid == p.valueA && each.uid != 0 && each.token == token) {
						u = each;
					}
				}
			}
			Packet r = frame(837);
			if (u == null) {
				r.valueA = 2;
				putString(r.data, 0, "登录已失效", 64);
			} else {
				user = u;
				r.valueA = 1;
				r.valueB = u.uid;
				ResourceLookup.writeInt(r.data, 0, u.token);
				r.data[4] = (byte) u.lastIndex;
				r.data[5] = (byte) (u.lastIndex >> 8);
			}
			send(r);
		}
	}

	public static void main(String[] args) throws Exception {
		GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 9107).start();
		System.out.println("stand-in game server on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}
}
