/*
 * Keeps one shared match-grid model: the items list of Maps, the HallGridAdapter that shows it and
 * a HallViewHandler that rebuilds it. requestRefresh posts message 1. The handler then clears
 * items, refills it from getListItems, notifies the adapter and, when there are entries, calls the
 * HallDataListener. getListItems joins each RoomInfo in GameConstants.list with its MatchInfo in
 * GameConfig.matchList by gameId and matchId. createInstance, reinit and release manage the single
 * static instance.
 */
package app.daymatch.hall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import app.config.GameConfig;
import app.config3.MatchInfo;
import com.util.Logger;
import app.log.MediaHelper;
import app.match.GameConstants;
import app.model3.RoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HallView implements View.OnClickListener {
	private static HallView instance = null;
	public HallGridAdapter adapter;
	public HallDataListener listener;
	private Context context;
	List items;
	private Handler handler;

	private HallView(Activity activity) {
		this.context = activity.getApplicationContext();
		this.items = new ArrayList();
		// The adapter gets the same list object, so the handler's clear and addAll on items are
		// what the grid shows after notifyDataSetChanged.
		this.adapter = new HallGridAdapter(this.context, this.items);
		// The handler is created on the calling thread, which must have a Looper; refresh messages
		// then run on that thread.
		this.handler = new HallViewHandler(this);
	}

	/**
	 * Linear search of GameConfig.matchList for the entry whose gameId equals score and whose
	 * matchId equals rank; returns its position, or -1 when none matches or the lookup throws.
	 */
	private static byte getMatchIndex(int score, int rank) {
		try {
			byte len = (byte) GameConfig.matchList.size();
			for (byte i = 0; i < len; i = (byte) (i + 1)) {
				if ((score == ((MatchInfo) GameConfig.matchList.get(i)).gameId)
						&& (rank == ((MatchInfo) GameConfig.matchList
								.get(i)).matchId)) {
					return i;
				}
			}
		} catch (Exception err) {
			Logger.log("Exception err in getMatchIndex " + err.toString());
		}
		return -1;
	}

	public static synchronized HallView getInstance() {
		return instance;
	}

	public static synchronized HallView createInstance(Activity activity) {
		if (instance == null) {
            Logger.log("hallview init");
			instance = new HallView(activity);
		}
		return instance;
	}

	/**
	 * Unlike createInstance, this always replaces any existing instance with a new one built from
	 * the given activity, with a new empty items list and no listener.
	 */
	public static void reinit(Activity activity) {
		if (instance != null) {
			instance = null;
		}
		instance = new HallView(activity);
	}

	/**
	 * 描述：获取listview的list列表
	 */
	static List getListItems() {
		try {
            Logger.log("hallview getlistitems");
			// An empty room list yields null rather than an empty list, as does any exception
			// while building.
			if (GameConstants.list.size() == 0) {
				return null;
			} else {
                Logger.log("hallview matchlist.size()=" + GameConstants.list.size() + " constVar.matchList.size()=" + GameConfig.matchList.size());
				List items = new ArrayList();
                
				byte len = (byte) GameConstants.list.size();
				for (byte i = 0; i < len; i = (byte) (i + 1)) {
					// Rooms without a matching entry are skipped, so item positions can differ
					// from positions in GameConstants.list: "index" holds the list position.
					byte index = getMatchIndex(
                            ((RoomInfo) GameConstants.list.get(i)).gameId, 
                            ((RoomInfo) GameConstants.list.get(i)).matchId);
                    Logger.log("hallview getlistitems index=" + index + " i=" + index);
					if (index != -1) {
						Map map = new HashMap();
						map.put("title",
                            ((MatchInfo) GameConfig.matchList.get(index)).title);
						map.put("time", "比赛时间："
                            + MediaHelper.formatTimestamp(
                                (long) ((RoomInfo) GameConstants.list.get(i)).matchIndex));
						map.put("applynum", "报名人数：" +
                            ((RoomInfo) GameConstants.list.get(i)).applyCount);
                        Logger.log("hallview getlistitems applyState=" + ((RoomInfo) GameConstants.list.get(i)).applyState);
						map.put("state",
                            ((RoomInfo) GameConstants.list.get(i)).applyState);
						map.put("index", Integer.valueOf(i));

						items.add(map);
					}
				}
				return items;
			}
		} catch (Exception err) {
			Logger.log("Exception err in hallview  getListItems "
					+ err.toString());
		}
		return null;
	}

	/**
	 * The position in GameConstants.list of the match shown at this grid position.
	 */
	public final int listIndex(int position) {
		return ((Integer) ((Map) this.items.get(position)).get("index")).intValue();
	}

	public final void setListener(HallDataListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
	}

	public final void requestRefresh() {
		// Only posts the message; the rebuild runs later on the handler's thread, and this call
		// throws once release has cleared the handler.
		this.handler.sendEmptyMessage(1);
	}

	public final void release() {
		// Clears the static instance as well, so getInstance returns null until createInstance or
		// reinit runs again; the adapter field is left set.
		if (this.items != null) {
			this.items = null;
		}
		if (instance != null) {
			instance = null;
		}
		if (this.handler != null) {
			this.handler = null;
		}
		if (this.listener != null) {
			this.listener = null;
		}
	}
}
