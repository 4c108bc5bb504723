/*
 * Background thread that reads a match config XML file from a path as GB2312 and parses it with
 * MatchListHandler into a new GameConfig.matchList. It then strips [n] markers and asks the hall
 * view to refresh. A missing file throws when opened, before the shared list is touched, and is
 * only logged. A parse failure happens after the list has been replaced, so the list stays partly
 * filled and the hall view is not refreshed.
 */
package app.config3;

import app.config.GameConfig;
import com.util.Logger;
import app.daymatch.hall.HallView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Load Local Match Config
 */
final class LocalConfigLoader extends Thread{

	private final String path;

	LocalConfigLoader(String xmlPath) {
		super();
		this.path = xmlPath;
	}

	@Override
	public void run() {
		try {

			Logger.log("读取本地配置文件！！");

			File xmlFile = new File(path);

			// Existence is only logged here; a missing file still fails at the FileInputStream
			// below.
			if (xmlFile.exists()) {
				Logger.log("File exists");
			} else {
				Logger.log("File not exists");
			}

			Logger.log("path = " + path);

			FileInputStream is2 = new FileInputStream(path);
			StringBuffer sb = new StringBuffer();
			BufferedReader breader = new BufferedReader(new InputStreamReader(
					is2
					, "gb2312"));
			{
				String mString = new String();
				try {
					// Lines are joined with no separator, so line breaks are dropped before
					// parsing.
					while ((mString = breader.readLine()) != null) {
						sb.append(mString);
					}
				} finally {
					breader.close();
				}
			}
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader(); // read the xml file

			// 不解析外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Returning an empty source resolves every external entity to nothing, so none
					// is read from disk or network.
					return new InputSource(new StringReader(""));
				}
			});

			// Replaced before parsing; the handler appends each match to this list as its bz
			// element closes.
			GameConfig.matchList = new ArrayList();

			MatchListHandler xmlParser;

			xmlParser = new MatchListHandler(GameConfig.matchList);

			reader.setContentHandler(xmlParser);

			// deal with the input xml string
			InputSource is3 = new InputSource(new StringReader(sb.toString()));
			reader.parse(is3);

			ConfigUtils.stripPlaceholders();
			for (int i = 0; i < GameConfig.matchList.size(); i++) {
				Logger.log("matchListInit matchLists[" + i + "].mainTitle = "
						+ ((MatchInfo) GameConfig.matchList.get(i)).mainTitle);
				Logger.log("matchListInit matchLists[" + i + "].title = "
						+ ((MatchInfo) GameConfig.matchList.get(i)).title);
				Logger.log("matchListInit matchLists[" + i + "].gameid = "
						+ ((MatchInfo) GameConfig.matchList.get(i)).gameId);
				Logger.log("matchListInit matchLists[" + i + "].matchid = "
						+ ((MatchInfo) GameConfig.matchList.get(i)).matchId);
			}
			// The hall grid lists only matches with a config entry: show them now.
			HallView.getInstance().requestRefresh();

		} catch (Exception ex) {
			Logger.log("Exception in show readSdCardFile err: "
					+ ex.toString());
		}

	}



}
