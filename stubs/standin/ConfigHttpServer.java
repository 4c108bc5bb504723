package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * STAND-IN, not part of the app: the HTTP server of the day-match config XML (GB2312), on
 * 127.0.0.1. Its url() is what the game server's reply to packet 869 carries; md5() is what that
 * reply compares the client's cached-file MD5 with. The default file lists the matches the
 * MatchServer stand-in runs (game 1043, matches 1 and 2, with the same fee rows).
 */
public final class ConfigHttpServer {
	public static final String PATH = "/datax_tjmj.xml";

	public static final String DEFAULT_XML = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<ml>\n"
			+ " <g k=\"1043\" na=\"天津麻将\" ge=\"1\">\n"
			+ "  <s k=\"1\" na=\"每日话费赛\" note=\"每天20:00\">\n"
			+ "   <bz>\n"
			+ "    <sn>001</sn><tm>每天20:00</tm><nl>10000</nl>\n"
			+ "    <tc na=\"无限制\"/>\n"
			+ "    <fy na=\"报名费\"/>\n"
			+ "    <fc na=\"参赛证x1\"/><fc na=\"1000金币\"/>\n"
			+ "    <sm na=\"比赛说明\">[n]满1人开赛，四人一桌，机器人补位。[n]按积分排名。</sm>\n"
			+ "    <lc na=\"比赛流程\">[n]一副牌定名次。</lc>\n"
			+ "   </bz>\n"
			+ "  </s>\n"
			+ "  <s k=\"2\" na=\"日赛门票赛\" note=\"每小时一场\">\n"
			+ "   <bz>\n"
			+ "    <sn>002</sn><tm>每小时整点</tm><nl>2000</nl>\n"
			+ "    <tc na=\"等级不限\"/><tc na=\"满2人开赛\"/>\n"
			+ "    <fy na=\"报名费\"/>\n"
			+ "    <fc na=\"日赛门票x1\"/>\n"
			+ "    <sm na=\"比赛说明\">满2人开赛，人数不足取消并退还门票。</sm>\n"
			+ "    <lc na=\"比赛流程\">一副牌定名次。</lc>\n"
			+ "   </bz>\n"
			+ "  </s>\n"
			+ " </g>\n</ml>\n";

	private final HttpServer http;
	private volatile byte[] body;
	private volatile int requests;

	/** Binds 127.0.0.1:port (0 = a free port) and starts serving DEFAULT_XML. */
	public ConfigHttpServer(int port) throws IOException {
		setXml(DEFAULT_XML);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(PATH, ex -> {
			requests++;
			byte[] b = body;
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=GB2312");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	/** Replaces the served file (a new version: its MD5 changes). */
	public void setXml(String xml) {
		body = xml.getBytes(Charset.forName("GB2312"));
	}

	/** MD5 of the served bytes, lower-case hex, as the client's Codec.fileMd5 gives it. */
	public String md5() {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int requests() {
		return requests;
	}

	public void close() {
		http.stop(0);
	}

	/** java -cp target/classes standin.ConfigHttpServer [port] */
	public static void main(String[] args) throws Exception {
		ConfigHttpServer s = new ConfigHttpServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("config xml at " + s.url() + " md5 " + s.md5());
	}
}
