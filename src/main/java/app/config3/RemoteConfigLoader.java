/*
 * Background thread that fetches match config XML from a URL, retrying on failure, and parses it
 * into a new GameConfig.matchList with MatchListHandler. If every attempt fails, it falls back to
 * the bundled resource through ConfigUtils.loadMatchesFromRaw, which is why the context is kept.
 * After a successful parse it strips [n] markers and asks the hall view to refresh.
 */
package app.config3;

import android.content.Context;

import app.config.GameConfig;
import com.util.Logger;
import app.daymatch.hall.HallView;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Load Remote Match Config
 */
final class RemoteConfigLoader extends Thread {
	private final String url;
	private final Context context;

	RemoteConfigLoader(String url, Context context) {
		super();
		this.url = url;
		this.context = context;
	}

	@Override
	public void run() {

		Logger.log("读取网络配置文件！！xmlUrl=" + url);

		byte count = 0;
		String result = ConfigUtils.fetchUrl(url);

		// count++ > 15 is false for counts 0 to 15, so up to 16 retries follow the first fetch, 17
		// attempts in all. Each attempt can wait up to the 10-second connection and read limits.
		while (null == result) {
			Logger.log("读取网络配置文件   count=" + count);
			if (count++ > 15) {
				break;
			}
			result = ConfigUtils.fetchUrl(url);
		}

		if (null == result) {

			Logger.log("获取日赛信息失败，请重试！");

			// The fallback runs on this thread, so the raw resource is also parsed off the
			// caller's thread.
			ConfigUtils.loadMatchesFromRaw(context);

		} else {
			Logger.log("matchListInit result = " + result);
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);

				SAXParser sp = spf.newSAXParser();

				XMLReader reader = sp.getXMLReader(); // read the xml file

				// 不解析外部实体
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						// Returning an empty source resolves every external entity to nothing, so
						// none is fetched.
						return new InputSource(new StringReader(""));
					}
				});

				// Replaced before parsing. If parsing throws, the list stays partly filled and the
				// hall view is not refreshed.
				GameConfig.matchList = new ArrayList();

				MatchListHandler xmlParser;

				xmlParser = new MatchListHandler(GameConfig.matchList);

				reader.setContentHandler(xmlParser);

				// deal with the input xml string
				InputSource is = new InputSource(new StringReader(result));
				reader.parse(is);

				ConfigUtils.stripPlaceholders();
				for (int i = 0; i < GameConfig.matchList.size(); i++) {
					Logger.log("matchListInit matchLists[" + i
							+ "].mainTitle = "
							+ ((MatchInfo) GameConfig.matchList.get(i)).mainTitle);
					Logger.log("matchListInit matchLists[" + i + "].title = "
							+ ((MatchInfo) GameConfig.matchList.get(i)).title);
					Logger.log("matchListInit matchLists[" + i + "].gameid = "
							+ ((MatchInfo) GameConfig.matchList.get(i)).gameId);
					Logger.log("matchListInit matchLists[" + i
							+ "].matchid = "
							+ ((MatchInfo) GameConfig.matchList.get(i)).matchId);
				}
				// The hall grid lists only matches with a config entry: show them now.
				HallView.getInstance().requestRefresh();

			} catch (Exception ex) {
				Logger.log("Exception in show matchLists err:" + ex.toString());

			}

		}

	}
}
