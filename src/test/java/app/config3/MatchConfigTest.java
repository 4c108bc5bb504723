/*
 * Robolectric tests of loading the day-match XML into the shared GameConfig.matchList and of the
 * config request packet. Each loader's run() is called directly on the test thread, so the list is
 * complete when the assertions start. The config comes from GB2312 temp files or from a local
 * HttpServer. Because the list is static and replaced on each successful load, each test checks
 * only what its own latest run left.
 */
package app.config3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.config.GameConfig;
import app.match.GameConstants;

import com.game.Packet;
import com.sun.net.httpserver.HttpServer;
import com.util.ResourceLookup;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The day-match config XML read into MatchInfo entries: local file, HTTP, raw fallback, 869 request. */
@RunWith(RobolectricTestRunner.class)
public class MatchConfigTest {

	/**
	 * One group g (k 1043 becomes gameId) with two stages s, each holding one bz; a stage's k
	 * becomes matchId. The second stage has two tc entries and one fc, the first has one tc and
	 * two fc.
	 */
	static final String GOOD = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<ml>\n"
			+ " <g k=\"1043\" na=\"天津麻将\" ge=\"1\">\n"
			+ "  <s k=\"1\" na=\"每日话费赛\" note=\"每天20:00\">\n"
			+ "   <bz><sn>001</sn><tm>每天20:00</tm><nl>10000</nl>\n"
			+ "    <tc na=\"无限制\"/><fy na=\"报名费\"/><fc na=\"参赛证x1\"/><fc na=\"1000金币\"/>\n"
			+ "    <sm na=\"比赛说明\">[n]满16人开赛。</sm><lc na=\"比赛流程\">[n]预赛[n]决赛</lc></bz>\n"
			+ "  </s>\n"
			+ "  <s k=\"2\" na=\"日赛门票赛\" note=\"整点\">\n"
			+ "   <bz><sn>002</sn><tm>整点</tm><nl>2000</nl><tc na=\"等级不限\"/><tc na=\"每天限3次\"/>\n"
			+ "    <fy na=\"报名费\"/><fc na=\"日赛门票x1\"/><sm na=\"比赛说明\">说明</sm><lc na=\"比赛流程\">流程</lc></bz>\n"
			+ "  </s>\n </g>\n</ml>\n";

	private static File write(String text) throws Exception {
		File f = File.createTempFile("datax", ".xml");
		f.deleteOnExit();
		// Bytes match the encoding the XML header declares.
		Files.write(f.toPath(), text.getBytes("GB2312"));
		return f;
	}

	/**
	 * matchList is untyped, hence the cast.
	 */
	private static MatchInfo entry(int i) {
		return (MatchInfo) GameConfig.matchList.get(i);
	}

	@Test
	public void localFileGivesOneEntryPerBzWithGroupAndStageNames() throws Exception {
		new LocalConfigLoader(write(GOOD).getPath()).run();

		assertEquals(2, GameConfig.matchList.size());
		MatchInfo a = entry(0);
		assertEquals(1043, a.gameId);
		assertEquals(1, a.matchId);
		assertEquals("天津麻将", a.mainTitle);
		assertEquals("1", a.groupType);
		assertEquals("每日话费赛", a.title);
		assertEquals("每天20:00", a.stageNote);
		assertEquals("001", a.serialNo);
		assertEquals("10000", a.numberLine);
		assertEquals("报名费", a.fyName);
		assertEquals(List.of("无限制"), a.tcNames);
		assertEquals(2, a.fees.size());
		assertEquals("参赛证x1", a.fees.get(0).name);
		assertEquals("1000金币", a.fees.get(1).name);
		// [n] marks are stripped from the explanation and the flow.
		assertEquals("满16人开赛。", a.smText);
		assertEquals("预赛决赛", a.lcText);
		MatchInfo b = entry(1);
		assertEquals(2, b.matchId);
		assertEquals(1043, b.gameId);
		assertEquals(List.of("等级不限", "每天限3次"), b.tcNames);
		assertEquals(1, b.fees.size());
	}

	@Test
	public void brokenOrMissingFileKeepsWhatWasReadAndThrowsNothing() throws Exception {
		// Cut inside the second match: the parser stops there, the first match is kept.
		String broken = GOOD.substring(0, GOOD.indexOf("<fc na=\"日赛门票x1\""));
		// The cut comes after the first stage closes, so exactly one entry is expected.
		new LocalConfigLoader(write(broken).getPath()).run();
		assertEquals(1, GameConfig.matchList.size());
		assertEquals("每日话费赛", entry(0).title);

		// A missing file is logged; the list read before stays.
		List before = GameConfig.matchList;
		// The directory does not exist, so opening fails; assertSame checks the list object was
		// not replaced.
		new LocalConfigLoader(new File(write(GOOD).getParent(), "no-such-dir/none.xml").getPath()).run();
		assertSame(before, GameConfig.matchList);
	}

	@Test
	public void remoteConfigIsReadOverHttpAndFallsBackToTheRawFileWhenUnreachable() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// A different title tells the HTTP copy apart from the bundled raw copy used in the
		// fallback case.
		byte[] body = GOOD.replace("每日话费赛", "网络赛").getBytes("GB2312");
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/datax_tjmj.xml", ex -> {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		http.start();
		try {
			new RemoteConfigLoader("http://127.0.0.1:" + http.getAddress().getPort() + "/datax_tjmj.xml", ctx).run();
		} finally {
			http.stop(0);
		}
		assertEquals(2, GameConfig.matchList.size());
		assertEquals("网络赛", entry(0).title);

		int closed;
		// The port is bound and then closed, leaving nothing listening, so the connection is
		// refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// After the failure the loader reads the bundled copy, whose first title differs from the
		// HTTP one checked above.
		new RemoteConfigLoader("http://127.0.0.1:" + closed + "/datax_tjmj.xml", ctx).run();
		// res/raw/datax_tjmj: the sample shipped with the app.
		assertEquals(2, GameConfig.matchList.size());
		assertEquals("每日话费赛", entry(0).title);
		assertEquals(1043, entry(0).gameId);
		assertFalse(entry(0).smText.contains("[n]"));
	}

	@Test
	public void configRequestCarriesTheCachedFileMd5OrAskForTheFile() throws Exception {
		// checkFile sets filePath for the data file; the deletion gives the no-cache case.
		ConfigDownloader.checkFile(GameConstants.dataFile);
		File cached = new File(ConfigDownloader.filePath);
		cached.delete();

		// Without a cached file, 77 travels in valueA, valueB is 1 and the data starts with "000".
		Packet p = ResourceLookup.decode(ConfigUtils.buildConfigRequest(true, 77));
		assertEquals(869, p.cmd);
		assertEquals(77, p.valueA);
		assertEquals(1, p.valueB);
		assertEquals("000", ResourceLookup.readString(p.data, 0, 3));

		cached.getParentFile().mkdirs();
		// With the file present, valueB is 2 and the data carries the file's 32-hex MD5, the
		// standard digest of "abc".
		Files.write(cached.toPath(), "abc".getBytes("US-ASCII"));
		try {
			p = ResourceLookup.decode(ConfigUtils.buildConfigRequest(true, 77));
			assertEquals(2, p.valueB);
			assertEquals("900150983cd24fb0d6963f7d28e17f72", ResourceLookup.readString(p.data, 0, 32));
		} finally {
			// Deleted in finally so a later run starts again without a cache.
			cached.delete();
		}
		assertTrue(ConfigDownloader.filePath.endsWith(File.separator + "datax_tjmj.xml"));
	}
}
