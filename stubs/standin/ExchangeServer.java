package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the exchange service that the shop (com.solsalio.ExchangeActivity) dials at
 * com.base.AppConfig.exchangeUrl. A plain HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 at a
 * free port. It keeps each user's stock (jade and prize counts) and its own price list per product id,
 * and answers from them: action=query gives the counts; action=exchange takes the cost from the stock
 * (refusing when the stock is short or a delivery field is missing), adds what a product puts in the
 * pack, records the order and gives the new counts. Answers are "key=value" lines in UTF-8.
 * Run alone: java standin.ExchangeServer [user jade card jd laptop giftbox giftpack]
 */
public final class ExchangeServer {
	static final String[] KEYS = {"feicui", "card", "jd", "laptop", "giftbox", "giftpack"};
	/** Per product id: the cost in each stock key. */
	static final int[][] COST = {null,
			{0, 1, 0, 0, 0, 0}, {500, 4, 0, 0, 0, 0}, {1000, 0, 0, 0, 0, 0}, {8800, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 1}, {0, 0, 0, 0, 1, 0}, {0, 0, 0, 1, 0, 0}, {0, 0, 1, 0, 0, 0}};
	/** Per product id: what it puts in the user's pack (product 3 is a phone card). */
	static final int[][] GAIN = {null,
			{0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 1, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}};
	/** Per product id: the delivery fields it needs. */
	static final String[][] NEEDS = {null, {"tel"}, {"tel"}, {}, {"tel", "address", "idcard", "name"},
			{"tel", "address", "idcard", "name"}, {"tel", "address", "idcard", "name"},
			{"tel", "address", "idcard", "name"}, {"tel", "address", "idcard", "name"}};

	/** The delivery fields a form may send, in the order an order records them. */
	static final String[] FIELDS = {"tel", "tel2", "address", "idcard", "name"};

	private final Map<String, int[]> stock = new HashMap<String, int[]>();
	private final List<String> orders = new ArrayList<String>();
	private final HttpServer server;

	public ExchangeServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/exchange", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The address to put in AppConfig.exchangeUrl. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/exchange";
	}

	/** Sets a user's stock: jade, phone cards, JD cards, tablets, gift boxes, gift packs. */
	public synchronized void setStock(String user, int... counts) {
		stock.put(user, counts.clone());
	}

	public synchronized int[] getStock(String user) {
		return stockOf(user).clone();
	}

	/** The orders taken so far, one line each: "user pid" and the fields the form sent, in FIELDS order. */
	public synchronized List<String> getOrders() {
		return new ArrayList<String>(orders);
	}

	public void stop() {
		server.stop(0);
	}

	private int[] stockOf(String user) {
		int[] s = stock.get(user);
		if (s == null) {
			s = new int[KEYS.length];
			stock.put(user, s);
		}
		return s;
	}

	private void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		for (int n = in.read(b); n > 0; n = in.read(b)) {
			buf.write(b, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] out = answer(form).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	synchronized String answer(Map<String, String> form) {
		String user = form.get("uname");
		if (user == null || user.isEmpty()) {
			return "result=1\nmsg=用户名为空\n";
		}
		int[] s = stockOf(user);
		String extra = "";
		if ("exchange".equals(form.get("action"))) {
			int pid;
			try {
				pid = Integer.parseInt(form.get("pid"));
			} catch (NumberFormatException e) {
				pid = -1;
			}
			if (pid < 1 || pid >= COST.length) {
				return "result=1\nmsg=没有这个商品\n";
			}
			for (String need : NEEDS[pid]) {
				String v = form.get(need);
				if (v == null || v.isEmpty()) {
					return "result=1\nmsg=兑换信息不完整\n";
				}
			}
			for (int i = 0; i < KEYS.length; i++) {
				if (s[i] < COST[pid][i]) {
					return "result=1\nmsg=您的翡翠或道具不够,兑换失败\n";
				}
			}
			for (int i = 0; i < KEYS.length; i++) {
				s[i] += GAIN[pid][i] - COST[pid][i];
			}
			StringBuilder order = new StringBuilder(user + " " + pid);
			for (String field : FIELDS) {
				if (form.containsKey(field)) {
					order.append(' ').append(form.get(field));
				}
			}
			orders.add(order.toString());
			extra = "订单号:" + orders.size();
		} else if (!"query".equals(form.get("action"))) {
			return "result=1\nmsg=未知请求\n";
		}
		StringBuilder sb = new StringBuilder("result=0\nmsg=" + (extra.isEmpty() ? "ok" : "兑换成功!") + "\nextra=" + extra + "\n");
		for (int i = 0; i < KEYS.length; i++) {
			sb.append(KEYS[i]).append('=').append(s[i]).append('\n');
		}
		return sb.toString();
	}

	public static void main(String[] args) throws IOException {
		ExchangeServer server = new ExchangeServer();
		if (args.length == 7) {
			int[] counts = new int[6];
			for (int i = 0; i < 6; i++) {
				counts[i] = Integer.parseInt(args[i + 1]);
			}
			server.setStock(args[0], counts);
		}
		System.out.println(server.url());
	}
}
