package app.config3;

import java.util.ArrayList;
import java.util.List;

/**
 * One match of the day-match config XML, as MatchListHandler builds it: the group it belongs to
 * (mainTitle, groupType, gameId), its stage (title, stageNote, matchId) and the texts of its
 * children (sn, tm, nl, tc, fy, fc, sm, lc).
 */
public final class MatchInfo {
	public String mainTitle;
	public String groupType;
	public int gameId;
	public String title;
	public String stageNote;
	public int matchId;
	public String serialNo;
	public String time;
	public String numberLine;
	public List<String> tcNames = new ArrayList<String>();
	public String fyName;
	public List<Competitor> fees = new ArrayList<Competitor>();
	public String smName;
	public String smText = "";
	public String lcName;
	public String lcText = "";
}
