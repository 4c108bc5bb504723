/*
 * Helpers for the match config: fetching a URL over HTTP, decoding zero-terminated GBK bytes, and
 * loading match XML into GameConfig.matchList through MatchListHandler. Config can be loaded from
 * a bundled raw resource on the caller's thread, or from a remote or local source on loader
 * threads. Each load parses the XML, strips [n] markers and asks the hall view to refresh.
 * buildConfigRequest either encodes a command-869 packet that tells the server whether a cached
 * config file exists, with its MD5, or starts loading that cached file locally.
 */
package app.config3;

import android.content.Context;

import app.config.GameConfig;
import com.util.Logger;
import app.daymatch.hall.HallView;
import app.match.GameConstants;

import com.game.Packet;
import com.ixdato.mahjong.R;
import com.util.Codec;
import com.util.ResourceLookup;
import app.config.GameConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 配置数据工具类
 */
public final class ConfigUtils {

	/**
	 * 以HTTP GET方式获取URL的内容（GB2312编码）
	 * 
	 * @return 获取的内容，失败时返回null
	 */
	public static String fetchUrl(String url) {
		String result = null;
		try { 
			BasicHttpParams localBasicHttpParams = new BasicHttpParams();

			// 请求连接超时
			HttpConnectionParams
					.setConnectionTimeout(localBasicHttpParams, 10000);
			// 数据接收超时
			HttpConnectionParams.setSoTimeout(localBasicHttpParams, 10000);

			HttpGet localHttpGet = new HttpGet(url);

			HttpClient localHttpClient = new DefaultHttpClient(
					localBasicHttpParams);

			HttpResponse localHttpResponse = localHttpClient
					.execute(localHttpGet);
			if (HttpStatus.SC_OK != localHttpResponse.getStatusLine()
					.getStatusCode()) {
				localHttpGet.abort();
			}
			HttpEntity localHttpEntity = localHttpResponse.getEntity();
			// The body is decoded as GB2312. Any exception, including a timeout from the 10-second
			// limits above, gives null, which RemoteConfigLoader treats as a reason to retry.
			result = EntityUtils.toString(localHttpEntity, "GB2312");
		} catch (Exception e) {
			Logger.log("err in getInfo :" + e.toString());
			result = null;
		}
		return result;
	}
	
	/**
	 * 将byte值先转为gbk的字符串
	 * 
	 * @param str
	 *            byte数组
	 * @param length
	 *            字符串所占的最大长度
	 * @return 转换后的字符串，失败时返回null
	 */
	public static String decodeGbkString(byte[] str, int length) {

		String result = null;
		int dataLength = 0;

		// Counts bytes up to the first zero or up to length, whichever comes first. For example,
		// {0x41, 0x42, 0, ...} with length 8 gives dataLength 2. If no zero comes earlier, str
		// must hold at least length bytes.
		for (int i = 0; i < length && str[0 + i] != 0; i++)
			dataLength++;
		byte[] dataStr = copyBytes(str, new byte[dataLength], dataLength);
		try {
			// Null is returned only if the GBK charset is unavailable.
			result = new String(dataStr, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;

	}
	
	/**
	 * 获得字符串的C语言长度（含结尾的0）
	 * 
	 * @param str
	 * @return 长度
	 */
	public static short cStringLength(byte[] str) {
		// Counts up to and including the first zero, so {'a','b',0,'c'} gives 3. An array with no
		// zero gives its full length.
		short length = 0;
		for (byte element : str) {
			length++;
			if (element == 0) {
				break;
			}
		}
		return length;
	}
	
	
	/**
	 * 去掉sm和lc文本中的[n]标记
	 */
	public static void stripPlaceholders() {

		try {
			// Each MatchInfo's sm and lc text is rewritten in place. An exception on any entry,
			// such as a null text, ends the loop, and later entries keep their markers.
			int length = GameConfig.matchList.size();

			for (int i = 0; i < length; i++) {

				String smOld = ((MatchInfo) GameConfig.matchList.get(i)).smText;
				((MatchInfo) GameConfig.matchList.get(i)).smText = smOld.toString()
						.replace("[n]", "");
				String lcOld = ((MatchInfo) GameConfig.matchList.get(i)).lcText;
				((MatchInfo) GameConfig.matchList.get(i)).lcText = lcOld.toString()
						.replace("[n]", "");

		}
		} catch (Exception ex) {
			Logger.log("Exception err int fixText " + ex.toString());

		}

	}
	
	
	/**
	 * load the data in resources
	 * 
	 * @param ctx
	 */
	protected static void loadMatchesFromRaw(Context ctx) {
		try {
			// Reads the bundled resource as GB2312. Lines are joined with no separator, so line
			// breaks inside text content are dropped.
			InputStream is = ctx.getResources().openRawResource(R.raw.datax_tjmj);
			StringBuffer sb = new StringBuffer();
			try {
				BufferedReader breader = new BufferedReader(new InputStreamReader(
						is
						, "gb2312"));
				{
					String mString = new String();
					while ((mString = breader.readLine()) != null) {
						sb.append(mString);
					}
				}
			} finally {
				// Closed in finally so the resource stream is released even when reading fails.
				is.close();
			}
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			final SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader(); // read the xml file

			// The shared list is replaced with a new one that the handler fills during the parse
			// below.
			if (GameConfig.matchList != null) {
				GameConfig.matchList.clear();
				GameConfig.matchList = null;
			}
			GameConfig.matchList = new ArrayList();

			MatchListHandler xmlParser ;

			xmlParser = new MatchListHandler(GameConfig.matchList);

			reader.setContentHandler(xmlParser);

			// deal with the input xml string
			InputSource is2 = new InputSource(new StringReader(sb.toString()));
			reader.parse(is2);

			// Runs after the parse because it walks the list that the parse filled.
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
			// 读取失败时记录日志
			Logger.log("err in loadMatchesFromRaw " + ex.toString());
		}

	}
	
    /**
     * Read XML file from remote side
     * 
     * @param xmlUrl
     * @param ctx
     */
    public static void loadRemoteMatches(String xmlUrl, final Context ctx) {
    	try {
			// Returns at once. Fetching, parsing and replacing the list happen later on the new
			// thread.
			new RemoteConfigLoader(xmlUrl, ctx).start();
		} catch (Exception ex) {
			Logger.log("in matchLists err " + ex.toString());
		}
    }
    
    /**
     * Read XML file from local side
     * 
     * @param xmlPath
     */
    public static void loadLocalMatches(String xmlPath) {

		try {

			// Returns at once. The file is read and the list replaced later on the loader thread.
			new LocalConfigLoader(xmlPath).start();
			 

		} catch (Exception ex) {

			Logger.log("in readSdCardFile err " + ex.toString());

		}

	}
    

	/**
	 * 构建竞技场配置文件消息包
	 * 
	 * @param num
	 *            消息的编号
	 * @param fileType
	 *            1：本地无配置文件；2：本地有配置文件（附带MD5）
	 * @param desc
	 *            描述信息
	 * @return 消息包的byte值
	 */
	private static byte[] buildConfigMessage(int num, int fileType, String desc) {

		Packet packet = new Packet();
		// valueA carries the match id and valueB the file type, 1 or 2.
		packet.cmd = 869;
		packet.target = (byte) 0xFF;
		packet.valueA = num;
		packet.valueB = fileType;
		// The index wraps by modulo 0xFFFF, so sendIndex 65536 gives 1. The cast to short then
		// makes results above 32767 negative, for example 40000 becomes -25536.
		packet.index = (short) (GameConfig.sendIndex % 0xFFFF);
		// Copies desc.length() bytes of desc's default-charset bytes into the packet's existing
		// data array. Byte and char counts agree only for single-byte text such as "000".
		packet.data = copyBytes(desc.toString().getBytes(), packet.data,
				desc.length());

		Logger.log("发送竞技场配置文件消息 index=" + packet.index
				+ " cmd=" + packet.cmd + " valueA=" + packet.valueA);
		return ResourceLookup.encode(packet);
	}

    
    /**
     * With isExists true, returns an encoded request: type 2 with the cached file's MD5 if the
     * file is on external storage, otherwise type 1 with "000". With isExists false, returns null
     * and starts a background load of the cached file.
     */
    public static byte[] buildConfigRequest(final boolean isExists, final int matchId)  { 
        
    	byte[] jjcData = null;
    	final String cacheName = GameConstants.dataFile;
    	
		if(isExists){
			
    		String jjcFile = ConfigDownloader.checkFile(cacheName);
    		
    		if(jjcFile!=null){
    			// 文件已存在
    			String newMd5 = Codec.fileMd5( ConfigDownloader.filePath );
    			Logger.log("getJJCFile fileMD5="+newMd5);
    			jjcData = ConfigUtils.buildConfigMessage(matchId, 2, newMd5);
    			
    		}else{
    			// 文件不存在
    			jjcData = ConfigUtils.buildConfigMessage(matchId, 1, "000");
    		}    			
		}else{
			
			jjcData = null;
			// 读取本地配置文件
			ConfigDownloader.checkFile(cacheName);
			ConfigUtils.loadLocalMatches(ConfigDownloader.filePath);

		}
        
		return jjcData;
    }
    
	/**
	 * copy byte arrays
	 * 
	 * @param src
	 *            来源数组
	 * @param dest
	 *            目标数组
	 * @param length
	 *            需要拷贝的长度
	 * @return 目标数组
	 */
	private static byte[] copyBytes(byte[] src, byte[] dest, int length) {
		// Copies from index 0 of both arrays and throws if either array is shorter than length.
		System.arraycopy(src, 0, dest, 0, length);
		return dest;
	}


}
