/*
 * SAX handler that turns match config XML into MatchInfo objects and appends them to the list it
 * was given. Attributes of group (g) and stage (s) elements are kept in fields and copied into the
 * new MatchInfo created for each bz element. Child elements add names, fee entries and text to
 * that match, and the match is appended when its bz closes. The characters callback routes text by
 * the most recently opened tag, which every end tag clears.
 */
package app.config3;

import com.util.Logger;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class MatchListHandler extends DefaultHandler {

	
	/**
	 * Local name of the last opened element. Every end tag resets it to "", so text that follows
	 * matches no field.
	 */
	String currentTag;
	MatchInfo currentMatch;

	
	List matches;


	public MatchListHandler() {
	}
	public MatchListHandler(List matches) {
		this.matches = matches;
	}

	/**
	 * Carried from the latest g and s elements into every bz that follows, until the next g or s
	 * replaces them.
	 */
	int groupId = 0, stageId = 0;
	String groupName = "", groupType = "";
	String stageName = "",stageNote = "";
	

	@Override
	public void characters(char[] ch, int start, int length) {

		if (currentTag == null)
			return;

		String string = new String(ch, start, length);

		if (currentTag.equals("sn")) {
			// SAX may split one text node across several calls, so the pieces are joined. The null
			// check keeps the first piece from being prefixed with "null".
			currentMatch.serialNo = currentMatch.serialNo == null ? string : currentMatch.serialNo + string;
		} else if (currentTag.equals("tm")) {
			currentMatch.time = currentMatch.time == null ? string : currentMatch.time + string;
		} else if (currentTag.equals("nl")) {
			currentMatch.numberLine = currentMatch.numberLine == null ? string : currentMatch.numberLine + string;
		} else if (currentTag.equals("sm")) {
			// Appends without a null check, so this relies on smText and lcText already being
			// non-null.
			currentMatch.smText += string;
		} else if (currentTag.equals("lc")) {
			currentMatch.lcText += string;
		}  
	}

	
	@Override
	public void endDocument() {
		Logger.log("MyContentHandler````````end print````````");
		Logger.log("MyContentHandler````````end````````");
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("bz")) {

			// A match is appended only when its bz closes. Child elements use whichever
			// currentMatch was last created.
			matches.add(currentMatch);

		} 

		currentTag = "";
	}

	
	@Override
	public void startDocument() {
		Logger.log("MyContentHandler````````begin````````");
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equals("g")) {

			groupName = attributes.getValue("na");
	        // Integer.parseInt throws on a missing or non-numeric k, which aborts the whole parse.
	        groupId = Integer.parseInt(attributes.getValue("k"));
	        groupType = attributes.getValue("ge");
			
		} else if (localName.equals("s")) {

			stageId = Integer.parseInt(attributes.getValue("k"));
	        stageName = attributes.getValue("na");
	        stageNote = attributes.getValue("note");
	        
		} else if (localName.equals("bz")) { // match

			currentMatch = new MatchInfo();
			currentMatch.mainTitle = groupName;
			currentMatch.groupType = groupType;
			currentMatch.title =   stageName;
			currentMatch.stageNote = stageNote;
			
			
			currentMatch.gameId = groupId;
			currentMatch.matchId = stageId;
			
		}  else if (localName.equals("sn")) {
			// 内容在characters中读取
		} else if (localName.equals("tm")) {
			// 内容在characters中读取
		}  else if (localName.equals("nl")) {
			// 内容在characters中读取
		}  else if (localName.equals("tc")) {
			// tc, fy, fc, sm and lc need a bz opened first; before the first bz, currentMatch is
			// null.
			currentMatch.tcNames.add(attributes.getValue("na"));
		}   else if (localName.equals("fy")) {
			currentMatch.fyName = attributes.getValue("na");
		}  else if (localName.equals("fc")) {
			Competitor match = new Competitor();
			match.name = attributes.getValue("na");
			currentMatch.fees.add(match);
		}  else if (localName.equals("sm")) {
			currentMatch.smName = attributes.getValue("na");
		} else if (localName.equals("lc")) {
			currentMatch.lcName = attributes.getValue("na");
		} 
		
		currentTag = localName;
	}
	
}
