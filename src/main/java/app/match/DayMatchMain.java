/*
 * Runs the client side of a daily-match hall and the handoff into a match game. updateClickJJC
 * parses each raw server frame into lastMsg and dispatches it on mainCmd/subCmd. Hall frames
 * update the RoomInfo entries in the shared GameConstants.list and their apply states. Game frames
 * go to gameView once clientState is 20. All outgoing frames pass through sendBytes to
 * socketClient. UI work is handed to handler as numbered messages, and several handlers block the
 * calling thread until gameView exists. State is shared through the GameConstants statics (list,
 * gameId, matchId, matchIndex, token), and closeMatch tears everything down.
 */
package app.match;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.util.Logger;
import com.ixdato.mahjong.ExchangeDialog;
import com.ixdato.mahjong.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import app.chat.ChatItemListener;
import app.chat.ChatView;
import app.config.GameConfig;
import app.config2.ItemSpec;
import app.config3.MatchInfo;
import app.countdown.LeftCountdownListener;
import app.countdown.LeftCountdownTimer;
import app.countdown.StepListener;
import app.countdown.StepTimer;
import app.daymatch.hall.DayMatchDetailView;
import app.daymatch.hall.HallDataListener;
import app.daymatch.hall.HallView;
import app.daymatch.hall.MatchResultCallback;
import app.daymatch.ui.DayMatchRuleView;
import app.game.message.MatchMessageBuilder;
import app.game.view.GameCallback;
import app.game.view.GameSurfaceView;
import app.log.MediaHelper;
import app.model3.RoomInfo;
import app.net.ConnectionListener;
import app.net.Packet;
import app.net.SocketClient;
import app.pack.ui.PackItem;
import app.pack.ui.PackPopupView;
import app.prize.ui.OnPrizeCloseListener;
import app.prize.ui.PrizeDialog;
import app.state.PlayerState;

import java.util.ArrayList;
import java.util.List;

public final class DayMatchMain
		implements GameCallback, ConnectionListener, LeftCountdownListener,
		StepListener, ChatItemListener, MatchResultCallback, HallDataListener,
		OnPrizeCloseListener {

	/**
	 * Created once, on the first successful hall login (10-1), and run in heartbeat mode; its
	 * onHeartbeat callbacks send the keepalive frame.
	 */
	private StepTimer refreshTimer;

	/**
	 * Holds at most one progress dialog: showWaitDialog replaces any open one, and
	 * dismissWaitDialog or doApplyAndOutMatch clears it.
	 */
	ExchangeDialog waitDialog;

	/**
	 * Holds PackItem entries sized to the total count carried by a 3-1 frame; stays null until the
	 * first such frame, so refreshPropsPack may pass null before then.
	 */
	private List propsItems;

	/**
	 * When null, sendBytes drops outgoing frames without error and the reconnect paths skip their
	 * flag updates.
	 */
	public SocketClient socketClient;

	/**
	 * Null while in the hall; set by showMatchReminder, and the wait loops on the reader thread
	 * spin until it becomes non-null.
	 */
	public GameSurfaceView gameView;

	/**
	 * Created lazily by updateClickJJC if absent; carries loginState, userId and token, which
	 * every outgoing builder reads.
	 */
	public PlayerState player;

	/**
	 * The match-start reminder; showGameStartNotice replaces it each time and
	 * showMatchCancelDialog hides it if visible.
	 */
	AlertDialog noticeDialog;

	/**
	 * updateClickJJC reuses and overwrites this one Packet per frame, so handleProps and
	 * enterMatch must read it before the next frame is parsed.
	 */
	Packet lastMsg;

	private Thread checkThread;

	/**
	 * Stamped on every parsed frame; showHall treats a gap of more than 35000 ms as a dead
	 * connection.
	 */
	long lastMsgTime;

	/**
	 * Set false by closeMatch and true again when showHall restarts the reader thread.
	 */
	boolean active = true;

	boolean reconnecting = false;

	/**
	 * Set when a 10-29 reply forces a fresh credential login; the next successful 10-1 consumes it
	 * and resends the match login if clientState is still 20.
	 */
	private boolean joinPending = false;

	/**
	 * 10 while in the hall and 20 once entering a match; enterMatch, 1-1, 10-6 and the wait loops
	 * all key off these two values.
	 */
	public byte clientState = 10;

	/**
	 * Set by 10-7 and 10-11; onClose clears it, and onBackKey uses it to choose which exit warning
	 * to show.
	 */
	public boolean matchStarted = false;
	/**
	 * gameId, matchId and matchIndex hold the last 10-6 reminder's ids, kept separate from the
	 * GameConstants copies until showMatchReminder copies them over.
	 */
	public int gameId = -1;
	public int matchId = -1;
	public int matchIndex = -1;
	/**
	 * Cleared on any hall login result or login timeout; showHall reopens the socket only while
	 * this is false.
	 */
	public boolean canLogin = true;
	/**
	 * Set while showHall waits for the hall to load; handleMatchList or a login timeout clears it,
	 * so onShowAd1 fires at most once per wait.
	 */
	public boolean showHallPending = false;
	/**
	 * Guards enterMatch against a repeated 10-11; quitMatch and onClose reset it.
	 */
	public boolean joinSent = false;
	String userId = "";// 用户ID

	String userName = "";// 用户昵称

	String userPwd = "";// 用户密码

	String imei = "";// 设备Imei

	/**
	 * Last apply mode passed to onResult, resent by doApplyAndOutMatch after the user confirms.
	 */
	private byte applyMode = (byte) 1;
	public boolean noticeShown = false;
	/**
	 * Seconds left before the match, seeded by 10-6 and updated by onTick; showMatchReminder
	 * passes it to the new game view.
	 */
	public int countdown = 0;
	/**
	 * Index into GameConstants.list chosen by selectRoom; onResult, doApplyAndOutMatch,
	 * updatePrizeList and the 10-13 handler all require it to be set first.
	 */
	private int selectedIndex = -1;
	/**
	 * Incremented on each 10-4 success and decremented on 10-5 withdrawals and on 10-3 session
	 * changes; only the 10-3 path clamps it at zero.
	 */
	public byte appliedCount = 0;

	Activity activity;

	Context context;

	MatchListener listener;

	/**
	 * showHall starts it while the hall login is pending; a finish callback with flag 10 is
	 * handled as a login timeout.
	 */
	StepTimer gameTimer;

	public LeftCountdownTimer leftTimer;

	/**
	 * The reader-side handlers post numbered messages here, so dialogs and toasts are not built on
	 * the parsing thread.
	 */
	Handler handler;

	/**
	 * Wires both timers' callbacks to this object and rebuilds every singleton view against the
	 * given activity. The game view itself is not created until a match begins.
	 */
	public DayMatchMain(Activity activity, MatchListener listener) {
		this.activity = activity;
		this.context = activity;
		this.listener = listener;
		gameTimer = new StepTimer();
		gameTimer.setListener(this);
		leftTimer = new LeftCountdownTimer();
		leftTimer.setListener(this);
		handler = new MatchHandler(this);

		// Replacing the shared list drops rooms cached by any earlier instance; the 10-3 frames
		// refill it.
		GameConstants.list = new ArrayList<>();

		Logger.log("dm进入1");
		HallView.createInstance(activity);
		HallView.reinit(activity);
		Logger.log("dm进入2");
		HallView.getInstance().setListener(this);
		Logger.log("dm进入3");
		DayMatchDetailView.getOrCreate(activity, this);
		DayMatchDetailView.recreate(activity, this);
		Logger.log("dm进入4");
		DayMatchRuleView.getOrCreate(activity);
		DayMatchRuleView.recreate(activity);
		Logger.log("dm进入5");
		ChatView.create(activity, this);
		ChatView.recreate(activity, this);
		PackPopupView.initInstance(activity);
		PackPopupView.recreate(activity);
		PrizeDialog.initInstance(activity, this);
		Logger.log("进入1");
	}

	/**
	 * Inserts the room so that the list stays ordered by match id.
	 */
	private static void insertRoom(RoomInfo roomInfo) {
		if (GameConstants.list == null)
			return;
		if (GameConstants.list.size() != 0) {
			int size = GameConstants.list.size();
			int count = 0;
			for (int i = 0; i < size; i++) {
				if (roomInfo.matchId >= ((RoomInfo) GameConstants.list.get(i)).matchId) {
					count++;
				} else {
					break;
				}
			}
			GameConstants.list.add(count, roomInfo);
			return;
		}
		GameConstants.list.add(roomInfo);
	}

	/**
	 * Null, empty and whitespace-only text is ignored, so callers can pass an unread server
	 * message.
	 */
	static void showToast(DayMatchMain main, String text) {
		if (text != null && text.trim().compareTo("") != 0) {
			ToastUtil.makeText(main.context, text, 1).show();
		}
	}

	/**
	 * Handles 10-8. The payload holds an int gameId at 0, a count byte at 4, then 12-byte records
	 * of matchId, matchIndex and player count. Example: a count of 2 puts the records at offsets 5
	 * and 17. Rooms are matched on gameId and matchId only, and the record's matchIndex is only
	 * logged. Frames for a gameId that containsCode rejects are ignored.
	 */
	private static void handleMatchPeopleNum(Packet pack) {
		int tgameid = MediaHelper.readIntLE(pack.buffer, 0);
		if (!MediaHelper.containsCode(tgameid))
			return;
		byte num = pack.buffer[4];
		Logger.log("10-8 gameid=" + tgameid + " num=" + num);
		int j = 5;
		for (byte i = 0; i < num; i++) {
			int tmatchid = MediaHelper.readIntLE(pack.buffer, j);
			j = j + 4;
			int matchindex = MediaHelper.readIntLE(pack.buffer, j);
			j = j + 4;
			int tmatchpeoplenum = MediaHelper.readIntLE(pack.buffer, j);
			j = j + 4;
			Logger.log("10-8 i=" + i + " matchid=" + tmatchid + " matchindex="
					+ matchindex + " peoplenum=" + tmatchpeoplenum);
			// Records for matches not yet in the list are skipped; refresh failures are logged so
			// the rest of the records are still applied.
			byte indexofmatch = MediaHelper.indexOfEntry(tgameid, tmatchid);
			if (indexofmatch != -1) {
				((RoomInfo) GameConstants.list.get(indexofmatch)).applyCount = tmatchpeoplenum;
				// 刷新报名倒计时及报名人数
				try {
					HallView.getInstance().requestRefresh();
					DayMatchDetailView.getInstance().requestListRefresh();
				} catch (Exception e) {
					Logger.log("Exception err in updateText " + e.toString());
				}
			}
		}
	}

	static void openWaitDialog(DayMatchMain main, String text) {
		main.showWaitDialog(text);
	}

	/**
	 * Handles 10-7. It stores the three ids in GameConstants, loads the rule view and returns the
	 * room's applyState and lastState to 1. It then waits for the game view before sending the
	 * match login. It assumes the match is already in the list.
	 */
	private void handleMatchStart(Packet pack) {
		int gameId = MediaHelper.readIntLE(pack.buffer, 0);
		int matchId = MediaHelper.readIntLE(pack.buffer, 4);
		int matchIndex = MediaHelper.readIntLE(pack.buffer, 8);
		GameConstants.gameId = gameId;
		GameConstants.matchId = matchId;
		GameConstants.matchIndex = matchIndex;
		setRule();
		byte index1 = MediaHelper.indexOfEntry(gameId, matchId);
		((RoomInfo) GameConstants.list.get(index1)).applyState = 1;
		((RoomInfo) GameConstants.list.get(index1)).lastState = 1;

		// size includes the 12-byte header, so size - 26 is the payload length minus the 14 bytes
		// before the string.
		Logger.log("10-7 gameid=" + gameId + " matchid=" + matchId
				+ " matchindex=" + matchIndex + " serverport="
				+ (int) MediaHelper.readShortLE(pack.buffer, 12) + " str="
				+ MediaHelper.readGbkString(pack.buffer, 14, pack.size - 26));

		matchStarted = true;
		// This busy-wait runs on the frame-reading thread and ends when showMatchReminder sets
		// gameView or clientState leaves 20; outside state 20 it does not wait at all.
		while ((20 == clientState) && (gameView == null)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		sendBytes(MatchMessageBuilder.buildLoginMessage(
				player.userId, player.token, imei, matchId, matchIndex));
	}

	/**
	 * Handles 10-3. The payload is an int gameId and a count byte, then per match an int matchId,
	 * a type byte, a child count byte and that many pairs of int matchIndex and int player count.
	 * The lookup runs per child, so a new match with children 1 then 2 is inserted for child 1,
	 * then child 2 moves it to index 2 and resets its states.
	 */
	private void handleMatchList(Packet pack) {
		int gameidtmp = MediaHelper.readIntLE(pack.buffer, 0);

		Logger.log("10-3 gameidtmp=" + gameidtmp);

		if (!MediaHelper.containsCode(gameidtmp))
			return;

		byte num = pack.buffer[4];
		int j = 5;
		for (byte i = 0; i < num; i++) {
			int matchId = MediaHelper.readIntLE(pack.buffer, j);
			Logger.log("10-3 matchId=" + matchId);
			j = j + 4;
			byte matchType = pack.buffer[j];
			Logger.log("10-3 matchType=" + matchType);
			j = j + 1;
			byte childNum = pack.buffer[j];
			Logger.log("10-3 childNum=" + childNum);
			j = j + 1;

			for (byte k = 0; k < childNum; k++) {
				int matchindex = MediaHelper.readIntLE(pack.buffer, j);
				j = j + 4;
				int matchpeoplenum = MediaHelper.readIntLE(pack.buffer, j);
				j = j + 4;
				byte index = MediaHelper.indexOfEntry(gameidtmp, matchId);
				Logger.log("10-3  j=" + k + " matchIndex=" + matchindex
						+ " matchpeoplenum=" + matchpeoplenum);
				if (index != -1) {
					// The same session only refreshes the player count. A different matchIndex
					// means a new session, so the apply states return to 1 and appliedCount drops
					// by one, floored at zero.
					if (matchindex == ((RoomInfo) GameConstants.list.get(index)).matchIndex) {
						((RoomInfo) GameConstants.list.get(index)).applyCount = matchpeoplenum;
					} else {
						((RoomInfo) GameConstants.list.get(index)).matchIndex = matchindex;
						((RoomInfo) GameConstants.list.get(index)).applyCount = matchpeoplenum;
						((RoomInfo) GameConstants.list.get(index)).applyState = 1;
						((RoomInfo) GameConstants.list.get(index)).lastState = 1;

						appliedCount--;
						if (appliedCount < 0) {
							appliedCount = 0;
						}
					}
				} else {
					RoomInfo room = new RoomInfo();
					room.gameId = gameidtmp;
					room.matchId = matchId;
					room.matchType = matchType;
					room.matchIndex = matchindex;
					room.applyCount = matchpeoplenum;
					insertRoom(room);
					Logger.log("10-3 j=" + k + " matchIndex="
							+ room.matchIndex + " matchpeoplenum="
							+ room.applyCount);
				}
			}
		}
		// Views refresh once after the whole frame; a pending showHall is completed here and
		// cleared so it fires only once.
		HallView.getInstance().requestRefresh();
		DayMatchDetailView.getInstance().requestApplyRefresh();
		if (showHallPending) {
			listener.onShowAd1();
			showHallPending = false;
		}
	}

	/**
	 * Cancels and drops any open dialog before showing the new one, so callers never stack
	 * progress dialogs; outside touches cannot close it.
	 */
	void showWaitDialog(String string) {
		if (waitDialog != null) {
			waitDialog.cancel();
			waitDialog.dismiss();
			waitDialog = null;
		}

		waitDialog = new ExchangeDialog(activity, string);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
	}

	static void dismissWaitDialog(DayMatchMain main) {
		if (main.waitDialog != null) {
			main.waitDialog.cancel();
			main.waitDialog.dismiss();
			main.waitDialog = null;
		}
	}

	/**
	 * Handles 3-1 from lastMsg. The payload holds a short total at 0, a short 1-based start slot
	 * at 2, a count byte at 4, then 6-byte records of short id and int count. Example: total 8,
	 * start 3, count 2 fills slots 2 and 3 from offsets 5 and 11. Codes 1 to 8 get fixed names;
	 * other codes keep the slot's old name.
	 */
	private void handleProps() {
		if (propsItems == null)
			propsItems = new ArrayList<PackItem>();
		short propsTNum = MediaHelper.readShortLE(lastMsg.buffer, 0);
		// The list is rebuilt only when the total changes, recycling old bitmaps first; with an
		// equal total the existing items are updated in place.
		if (propsItems.size() != propsTNum) {
			short num = (short) propsItems.size();
			for (short i = 0; i < num; i++) {
				PackItem bs = (PackItem) propsItems.get(i);
				if (bs.image != null && !bs.image.isRecycled()) {
					bs.image.recycle();
					bs.image = null;
				}
			}
			propsItems.clear();
			for (short i = 0; i < propsTNum; i++) {
				propsItems.add(new PackItem());
			}
		}
		Logger.log("3-1 propsTNum=" + propsTNum + " propsItems.size()="
				+ propsItems.size());
		short id_start = MediaHelper.readShortLE(lastMsg.buffer, 2);
		byte pnum = lastMsg.buffer[4];
		int index = 5;
		for (byte i = 0; i < pnum; i++) {
			short pid = MediaHelper.readShortLE(lastMsg.buffer, index);
			index = index + 2;
			int pnum_int = MediaHelper.readIntLE(lastMsg.buffer, index);
			index = index + 4;
			// The start field is 1-based; a slot outside the list throws, and updateClickJJC's
			// catch logs it.
			PackItem pi = (PackItem) propsItems.get(i + id_start - 1);
			Context context = this.context;
			pi.code = pid;
			pi.count = pnum_int;
			switch (pi.code) {
			case 1:
				pi.name = "翡翠";
				break;
			case 2:
				pi.name = "10元充值卡";
				break;
			case 3:
				pi.name = "香烟";
				break;
			case 4:
				pi.name = "参赛证";
				break;
			case 5:
				pi.name = "50元充值卡";
				break;
			case 6:
				pi.name = "超级手机";
				break;
			case 7:
				pi.name = "日赛门票";
				break;
			case 8:
				pi.name = "嘉宾证";
				break;
			default:
				break;
			}
			Logger.log("PId = " + pi.code + " PNum= " + pi.count + " PName="
					+ pi.name);

			try {
				// The image comes from the drawable named package plus the id; lookup or decode
				// failures leave it null.
				int resId = MediaHelper.getDrawableId(context, "package" + pid);
				pi.image = MediaHelper.decodeBitmap(context.getResources(),
						resId);
			} catch (Exception err) {
				Logger.log("Exception err in makeGoods " + err.toString());
				pi.image = null;
			}
		}
		refreshPropsPack();
		handler.sendEmptyMessage(10);
	}

	/**
	 * Blocks the calling thread in 50 ms steps until a game view exists or clientState leaves 20.
	 */
	private void waitGameView() {
		while ((20 == clientState) && (gameView == null)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles 10-11. onShowAd2 fires on every call, but joinSent lets only the first call proceed.
	 * The ids come from lastMsg offsets 0, 4 and 8, and the match login is sent only after the
	 * game view exists.
	 */
	private void enterMatch() {
		listener.onShowAd2();
		if (joinSent)
			return;
		joinSent = true;
		matchStarted = true;
		GameConstants.gameId = MediaHelper.readIntLE(lastMsg.buffer, 0);
		GameConstants.matchId = MediaHelper.readIntLE(lastMsg.buffer, 4);
		GameConstants.matchIndex = MediaHelper.readIntLE(lastMsg.buffer, 8);
		setRule();
		// clientState must be 20 before message 2 is posted so the wait loop below actually waits
		// for the view.
		clientState = 20;
		handler.sendEmptyMessage(2);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		refreshPropsPack();
		while ((20 == clientState) && (gameView == null)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		sendBytes(MatchMessageBuilder.buildLoginMessage(
				player.userId, player.token, imei, GameConstants.matchId, GameConstants.matchIndex));
	}

	static void clearReconnecting(DayMatchMain main) {
		main.reconnecting = false;
	}

	/**
	 * Sends the same builder frame that onResult uses for withdrawal, once for each room whose
	 * applyState is 2.
	 */
	private void sendJoinedMatches() {
		byte size = (byte) GameConstants.list.size();

		for (byte i = 0; i < size; i++) {
			if (((RoomInfo) GameConstants.list.get(i)).applyState == 2) {
				sendBytes(MatchMessageBuilder.buildMatchMessage(player.token,
						((RoomInfo) GameConstants.list.get(i)).gameId,
						((RoomInfo) GameConstants.list.get(i)).matchId,
						((RoomInfo) GameConstants.list.get(i)).matchIndex));
			}
		}
	}

	static void markActive(DayMatchMain main) {
		main.active = true;
	}

	/**
	 * Sorts the selected room's prizes, then builds two newline-joined columns under their
	 * headers. Example: (1,1,A) and (2,5,B) give rank text 名次\n1\n2-5 and award text 奖励\nA\nB. A
	 * range is shown only when endRank exceeds startRank.
	 */
	private void updatePrizeList() {
		MediaHelper.sortItems(((RoomInfo) GameConstants.list.get(selectedIndex)).prizes);
		byte size = (byte) ((RoomInfo) GameConstants.list.get(selectedIndex)).prizes.size();

		String rankText = "名次";
		String awardText = "奖励";
		for (byte j = 0; j < size; j++) {
			rankText += "\n" + ((ItemSpec) ((RoomInfo) GameConstants.list.get(selectedIndex)).prizes.get(j)).startRank;
			if (((ItemSpec) ((RoomInfo) GameConstants.list.get(selectedIndex)).prizes.get(j)).endRank
					> ((ItemSpec) ((RoomInfo) GameConstants.list.get(selectedIndex)).prizes.get(j)).startRank) {
				rankText += "-"
						+ ((ItemSpec) ((RoomInfo) GameConstants.list.get(selectedIndex)).prizes.get(j)).endRank;
			}
			awardText += "\n" + ((ItemSpec) ((RoomInfo) GameConstants.list.get(selectedIndex)).prizes.get(j)).detail;
		}
		Logger.log("updatePrizeList--awardNum=" + rankText + "\n awardText=" + awardText);
		DayMatchDetailView.getInstance().setRankAndAward(rankText, awardText);
		DayMatchRuleView.getInstance().updateAward(rankText, awardText);
	}

	private void refreshPropsPack() {
		try {
			PackPopupView.getInstance().setItems(propsItems);
		} catch (Exception e) {
			Logger.log("Exception err in refreshPack " + e.toString());
		}
	}

	/**
	 * Uses indexOfMatch, which indexes the config match list rather than GameConstants.list;
	 * unknown matches leave the rule view unchanged and failures are only logged.
	 */
	private static void setRule() {
		try {
			byte index = MediaHelper.indexOfMatch(GameConstants.gameId, GameConstants.matchId);
			if (index != -1) {
				DayMatchRuleView.getInstance().setRule(index);
			}
		} catch (Exception err) {
			Logger.log("Exception err in setRule");
		}
	}

	final void notifyMatchChanged() {
		listener.onShowAd1();
	}

	final void notifyHallChanged() {
		listener.showHallAfterDelay();
	}

	/**
	 * Sends the managed-play (tuoguan) request.
	 */
	@Override
	public final void onReady() {
		int token = player.token;
		Packet pack1 = new Packet();
		pack1.cmd = -1;
		pack1.size = 12;
		pack1.mainCmd = 1;
		pack1.subCmd = 16;
		pack1.buffer = MediaHelper.writeIntLE(pack1.buffer, 0, token);
		pack1.size += 4;
		Logger.log("SendTuogGuanMsg");
		sendBytes(MediaHelper.buildPacket(pack1));
	}

	@Override
	public final void onResult(byte applyState) {
		applyMode = applyState;
		Logger.log("10-5 applyState=" + ((RoomInfo) GameConstants.list.get(selectedIndex)).applyState);
		if (((RoomInfo) GameConstants.list.get(selectedIndex)).applyState == 0) {
			if (1 == ((RoomInfo) GameConstants.list.get(selectedIndex)).lastState) {
				ToastUtil.makeText(context, "正在报名中,请稍候...",
						1).show();
				Logger.log("10-5 正在报名中,请稍候...");
			} else if (2 == ((RoomInfo) GameConstants.list.get(selectedIndex)).lastState) {
				ToastUtil.makeText(context, "正在退赛,请稍候...",
						1).show();
				Logger.log("10-5 正在退赛,请稍候...");
			}
		} else if (1 == ((RoomInfo) GameConstants.list.get(selectedIndex)).applyState) {
			showWaitDialog("正在报名中,请稍候...");
			int count = MediaHelper.countType2();
			Logger.log("10-4 applycount=" + count);
			// With no other applications the apply is sent at once; otherwise the wait dialog
			// stays open and applyMode keeps the mode for doApplyAndOutMatch.
			if (count == 0) {
				Logger.log("10-5点击报名");
				sendBytes(MatchMessageBuilder.buildApplyMessage(player.token,
						((RoomInfo) GameConstants.list.get(selectedIndex)).gameId,
						((RoomInfo) GameConstants.list.get(selectedIndex)).matchId,
						((RoomInfo) GameConstants.list.get(selectedIndex)).matchIndex,
						applyState));
			} else {
				Message msg = new Message();
				msg.what = 6;
				msg.arg1 = count;
				handler.sendMessage(msg);
			}
		} else if (2 == ((RoomInfo) GameConstants.list.get(selectedIndex)).applyState) {
			showWaitDialog("正在退赛中,请稍候...");

			((RoomInfo) GameConstants.list.get(selectedIndex)).lastState = 2;
			((RoomInfo) GameConstants.list.get(selectedIndex)).applyState = 0;
			Logger.log("10-5点击退赛");
			sendBytes(MatchMessageBuilder.buildMatchMessage(player.token,
					((RoomInfo) GameConstants.list.get(selectedIndex)).gameId,
					((RoomInfo) GameConstants.list.get(selectedIndex)).matchId,
					((RoomInfo) GameConstants.list.get(selectedIndex)).matchIndex));
		}
	}

	/**
	 * showRegisteredElsewhereDialog
	 * 
	 * @param count number of other matches the user has applied for
	 */
	protected final void showRegisteredElsewhereDialog(int count) {
		new AlertDialog.Builder(activity)
				.setTitle("报名提示")
				.setMessage(
						"您已经报名其他" + count + "场比赛，报名本场比赛将会退出其他比赛，是否继续报名？")
				.setNegativeButton("取消", new RetryClickListener(this))
				.setPositiveButton("确认", new ContinueClickListener(this))
				.setCancelable(false).show();
	}

	/**
	 * showMatchCancelDialog
	 * 
	 * @param reason
	 */
	protected final void showMatchCancelDialog(String reason) {
		// Hides a visible start reminder so the cancel notice is not left beneath it; the
		// noticeDialog reference is kept.
		if (noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.dismiss();
		}
		AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		builder1.setTitle("比赛取消");
		builder1.setMessage("取消原因:" + reason);
		builder1.setPositiveButton("确定", new ResetMatchClickListener(this));
		builder1.setCancelable(false);
		builder1.create().show();
	}

	/**
	 * setUserInfo
	 * 
	 * @param uID
	 * @param uName
	 * @param uPwd
	 * @param uImei
	 */
	public final void setUserInfo(String uID, String uName, String uPwd,
			String uImei) {
		// The password is masked in the log. A null imei becomes empty because every login builder
		// receives it.
		Logger.log("setUserInfo-->uID=" + uID + " uName=" + uName + " uPwd=***"
				+ " uImei=" + uImei);
		userId = uID;
		userName = uName;
		userPwd = uPwd;
		imei = uImei;
		if (imei == null)
			imei = "";
	}

	@Override
	public final void onPlaySound(short id) {
		listener.onCommand(id);
	}

	@Override
	public final void onPauseChanged(boolean paused) {
		listener.onPausedChanged(paused);
	}

	@Override
	public final void onSendData(byte[] buf) {
		sendBytes(buf);
	}

	/**
	 * showReconnectFailed
	 */
	protected final void showReconnectFailed() {
		new AlertDialog.Builder(activity)
				.setTitle("重连失败")
				.setMessage("重连失败，请重新登陆！")
				.setPositiveButton("确认", new ForceQuitClickListener(this))
				.setCancelable(false).show();
	}

	@Override
	public final void onStepFinished(byte flag) {
		try {
			Logger.log("竞技场超时处理  type = " + flag);
			if (0 != flag) {

				String str = null;

				switch (flag) {
				case 10:
					str = "登陆竞技场超时,请重新尝试。。";
					canLogin = false;
					handler.sendEmptyMessage(4);
					showHallPending = false;
					break;
				default:
					break;
				}
				if (gameTimer != null) {
					gameTimer.reset();
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = str;
				handler.sendMessage(msg);
			}
		} catch (Exception err) {
			Logger.log("Exception in daymatchmain doEvent_step  err:" + err.toString());
		}
	}

	@Override
	public final void onTick(int count) {
		try {
			Logger.log("开始倒计时 count=" + count + " dmclientState="
					+ clientState + " dmGameView=" + gameView);

			countdown = count;
			if (20 == clientState && gameView == null && count < 3) {
				clientState = 10;
				handler.sendEmptyMessage(5);
				sendBytes(MatchMessageBuilder.buildMatchMessage(player.token,
						gameId, matchId, matchIndex));

				countdown = 0;
				leftTimer.stop();
			}
		} catch (Exception e) {
			Logger.log("Exception err doReduceLeftTimerStart " + e.toString());
		}
	}

	/**
	 * showGameStartNotice
	 * 
	 * @param tstr_info
	 */
	protected final void showGameStartNotice(String tstr_info) {
		// Replaces any previous reminder with a new dialog that cannot be cancelled by back or
		// outside touch, so one of its two buttons must be used.
		Logger.log("showGameStartNotice 111");
		if (noticeDialog != null) {
			if (noticeDialog.isShowing()) {
				noticeDialog.dismiss();
			}
			noticeDialog = null;
		}
		Logger.log("showGameStartNotice 222");
		noticeDialog = new AlertDialog.Builder(activity).create();
		noticeDialog.setTitle("比赛提醒");
		noticeDialog.setMessage(tstr_info);
		noticeDialog.setButton("确定", new DismissReconnectClickListener(this));
		noticeDialog.setButton2("取消", new AutoQuitClickListener(this));

		noticeDialog.setCanceledOnTouchOutside(false);

		noticeDialog.setCancelable(false);
		noticeDialog.show();
		Logger.log("showGameStartNotice 333");
	}

	@Override
	public final void onStepChanged(byte process) {
	}

	/**
	 * Called with the result of a reconnection attempt.
	 * 
	 * @param result
	 *            true if reconnection successful, false otherwise
	 */
	@Override
	public final void onReconnectResult(boolean result) {
		// On success it sends 10-29 with userId, token and a short 1, a 10-byte payload and size
		// 22. The retry loop sleeps a second after each failed send and gives up after 12
		// attempts: times counts 0 to 11, then exceeds 10. socketClient's reconnecting flag is
		// cleared on both outcomes.
		if (result) {
			int token = player.token;
			int userId = player.userId;
			Packet pack65 = new Packet();
			pack65.cmd = -1;
			pack65.size = 12;
			pack65.mainCmd = 10;
			pack65.subCmd = 29;
			pack65.buffer = MediaHelper.writeIntLE(pack65.buffer, 0, userId);
			pack65.buffer = MediaHelper.writeIntLE(pack65.buffer, 4, token);
			pack65.buffer = MediaHelper.writeShortLE(pack65.buffer, 8, (short) 1);
			pack65.size += 10;
			Logger.log("SendMsgMatch--cmd=" + pack65.mainCmd + " value="
					+ pack65.subCmd);
			byte sendRstBuf[] = MediaHelper.buildPacket(pack65);
			byte times = 0;
			while (socketClient != null && !socketClient.sendReconnectPacket(sendRstBuf)) {
				try {
					Thread.sleep(1000);
					if (times > 10) {
						break;
					}
					times++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (socketClient != null) {
				socketClient.reconnecting = false;
			}
			Logger.log("dm发送重连指令!");
		} else {
			Logger.log("dm重新连接失败!");
			if (socketClient != null) {
				socketClient.reconnecting = false;
			}
			// A failed reconnect raises message 8 only while a match is in progress.
			if (20 == clientState) {
				handler.sendEmptyMessage(8);
			}
		}
	}

	/**
	 * Retries a rejected enqueue once after blocking the caller for one second; the second result
	 * is not checked, and a null client drops the frame.
	 */
	public final void sendBytes(final byte cmdstring[]) {
		if (socketClient != null) {
			boolean b = socketClient.enqueue(cmdstring);
			if (!b) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				b = socketClient.enqueue(cmdstring);
			}
		}
	}

	/**
	 * Switches the activity to the match game view.
	 */
	protected final void showMatchReminder() {
		listener.onFinish();
		DayMatchDetailView.getInstance().dismiss();
		GameConstants.gameId = gameId;
		GameConstants.matchId = matchId;
		GameConstants.matchIndex = matchIndex;
		Logger.log("10-6 比赛提醒 gameid=" + GameConstants.gameId + " matchindex=" + GameConstants.matchId + " matchindex=" + GameConstants.matchIndex);
		if (gameView != null) {
			gameView = null;
		}
		gameView = new GameSurfaceView(context, countdown, false);
		gameView.setGameCallback(this);
		activity.setContentView(gameView);
		listener.playGameMusic();
		MobclickAgent.onEvent(activity, "jjc");
		setRule();
		refreshPropsPack();
	}

	public final void onStepChanged2Placeholder() {
	}

	/**
	 * Maps the hall position through listIndex. It re-requests prizes (10-13) only when more than
	 * 300000 ms, five minutes, have passed since the room's timestamp, which the 10-13 handler
	 * sets. Old prizes are cleared first so the replies rebuild the table. The 16-byte payload
	 * gives size 28.
	 */
	public final void selectRoom(int position) {
		position = HallView.getInstance().listIndex(position);
		selectedIndex = position;

		Logger.log("doEventInHallView postion=" + selectedIndex);
		if (System.currentTimeMillis() - ((RoomInfo) GameConstants.list.get(position)).timestamp > 300000L) {
			RoomInfo aroom = (RoomInfo) GameConstants.list.get(position);
			if (aroom.prizes != null && !aroom.prizes.isEmpty()) {
				aroom.prizes.clear();
			}
			int token = player.token;
			int gameId = ((RoomInfo) GameConstants.list.get(position)).gameId;
			int matchId = ((RoomInfo) GameConstants.list.get(position)).matchId;
			int matchIndex = ((RoomInfo) GameConstants.list.get(position)).matchIndex;
			Packet pack63 = new Packet();
			pack63.cmd = -1;
			pack63.size = 12;
			pack63.mainCmd = 10;
			pack63.subCmd = 13;
			pack63.buffer = MediaHelper.writeIntLE(pack63.buffer, 0, token);
			pack63.buffer = MediaHelper.writeIntLE(pack63.buffer, 4, gameId);
			pack63.buffer = MediaHelper.writeIntLE(pack63.buffer, 8, matchId);
			pack63.buffer = MediaHelper.writeIntLE(pack63.buffer, 12, matchIndex);
			pack63.size += 16;
			Logger.log("sendGetAwardMsg--token=" + token + " gameid=" + gameId
					+ " matchid=" + matchId + " matchindex=" + matchIndex);
			sendBytes(MediaHelper.buildPacket(pack63));
		} else {
			Logger.log("doEventInHallView pos=" + position + " 点击间隔少于30秒，不向后台获取新的奖励");
		}

		DayMatchDetailView.getInstance().selectMatch(selectedIndex);
		DayMatchDetailView.getInstance().show();
		listener.onMatchDetailShown();
	}

	/**
	 * Parses one frame into lastMsg: short cmd at 0, short size at 2, short playerId at 4 and
	 * short mainCmd at 6, then bytes state, flag, mode and subCmd at 8 to 11, with the payload
	 * from 12. Any exception in parsing or a handler is caught and logged, so a bad frame is
	 * dropped.
	 */
	public final void updateClickJJC(byte[] rgmessage) {
		try {
			Packet pack = lastMsg;
			if (pack == null) {
				pack = new Packet();
			}
			Logger.log("data_length = " + rgmessage.length);
			pack.cmd = MediaHelper.readShortLE(rgmessage, 0);
			pack.size = MediaHelper.readShortLE(rgmessage, 2);
			// The payload buffer is sized from the header's size, but the copy below uses the
			// received length, so the two must agree.
			pack.buffer = new byte[(short) (pack.size - 12)];
			pack.playerId = MediaHelper.readShortLE(rgmessage, 4);
			pack.mainCmd = MediaHelper.readShortLE(rgmessage, 6);
			pack.state = rgmessage[8];
			pack.flag = rgmessage[9];
			pack.mode = rgmessage[10];
			pack.subCmd = rgmessage[11];
			// subCmd arrives as a signed byte; adding 256 restores 0 to 255. Example: byte 0xF0
			// reads as -16 and becomes 240.
			if (pack.subCmd < 0) {
				pack.subCmd += 256;
			}

			Logger.log("index=12 ");
			MediaHelper.copyBytes(rgmessage, 12, pack.buffer,
					0, rgmessage.length - 12);

			lastMsg = pack;

			short cmd = lastMsg.mainCmd;
			short value = lastMsg.subCmd;
			lastMsgTime = System.currentTimeMillis();
			if (player != null) {
				player.size = lastMsg.playerId;
			} else {
				player = new PlayerState();
				player.size = lastMsg.playerId;
			}
			Logger.log("DM处理消息cmd=" + cmd + " value=" + value + " size="
					+ lastMsg.size + " state=" + clientState);
			switch (lastMsg.mainCmd) {
			case 1:
				switch (lastMsg.subCmd) {
				case 1: {
					// 1-1 is the match login reply; payload byte 1 marks success and moves the
					// client into match state, and otherwise a GBK reason follows from offset 1.
					if (1 == lastMsg.buffer[0]) {
						Logger.log("1-1登陆成功");
						player.loginState = 1;
						if (clientState != 20)
							clientState = 20;
						break;
					}
					Logger.log("1-1登陆失败,失败原因:"
							+ MediaHelper.readGbkString(
									lastMsg.buffer, 1,
									lastMsg.buffer.length - 1));
				}
					break;
				default:
					// After the wait, clientState 20 means gameView was set; in any other state
					// the frame is dropped.
					waitGameView();
					if (20 == clientState) {
						gameView.dispatchMessage(lastMsg.mainCmd,
								lastMsg.subCmd, lastMsg.buffer);
					}
					break;
				}
				break;
			case 3:
				switch (lastMsg.subCmd) {
				case 1:
					handleProps();
					break;
				default:
					break;
				}
				break;
			case 8:
				waitGameView();
				if (20 == clientState) {
					gameView.dispatchMessage(lastMsg.mainCmd,
							lastMsg.subCmd, lastMsg.buffer);
				}
				break;
			case 10: {
				switch (lastMsg.subCmd) {
				case 1: {
					// Hall login reply: byte 1 at 0 means success, followed by userId at 1 and
					// token at 5. The token is mirrored into GameConstants for code outside this
					// class.
					if (1 == lastMsg.buffer[0]) {
						player.loginState = 1;
						player.userId = MediaHelper.readIntLE(lastMsg.buffer, 1);
						player.token = MediaHelper.readIntLE(lastMsg.buffer, 5);
						GameConstants.token = player.token;
						Logger.log("10-1 登陆竞技场大厅成功，用户编号："
								+ player.userId + " 用户令牌：" + player.token);
						canLogin = false;
						if (gameTimer != null) {
							gameTimer.reset();
						}
						handler.sendEmptyMessage(12);
						// Only the first successful login starts the heartbeat timer, so relogins
						// do not add timers.
						if (refreshTimer == null) {
							refreshTimer = new StepTimer();
							refreshTimer.setListener(this);
							refreshTimer.heartbeatMode = true;
							refreshTimer.startHeartbeat();
						}
						if (joinPending && clientState == 20) {
							joinPending = false;
							sendBytes(MatchMessageBuilder.buildLoginMessage(
									player.userId, player.token, imei, GameConstants.matchId, GameConstants.matchIndex));
						}
						break;
					}
					player.loginState = 0;
					canLogin = false;
					try {
						// The failure reason starts at payload offset 9; size - 21 equals the
						// payload length minus those 9 bytes.
						Logger.log("10-1 登陆竞技场大厅失败， 失败原因："
								+ MediaHelper.readGbkString(
										lastMsg.buffer, 9,
										lastMsg.size - 21));
						Message msg = new Message();
						msg.what = 4;
						msg.obj = "登陆竞技场超时，请检查网络重新再试！";
						handler.sendMessage(msg);
					} catch (Exception e) {
						Logger.log("Exception err in 10-1 登陆失败");
					}
				}
					break;
				case 3:
					handleMatchList(lastMsg);
					break;
				// Handles 10-4, the apply result. The payload holds four ints (gameId, matchId,
				// matchIndex, count), a status byte at 16 where 0 is success, and a GBK text from
				// 17 with length size - 29. An unknown match leaves str null, yet message 1 is
				// still posted.
				case 4: {
					String str = null;
					int tgameid = MediaHelper.readIntLE(lastMsg.buffer, 0);
					int tmatchid = MediaHelper.readIntLE(lastMsg.buffer, 4);
					int tmatchindex = MediaHelper.readIntLE(lastMsg.buffer, 8);
					int tmatchpeoplenum = MediaHelper.readIntLE(lastMsg.buffer, 12);
					Logger.log("tgameid=" + tgameid + " tmatchid=" + tmatchid
							+ " tmatchindex=" + tmatchindex
							+ " tmatchpeoplenum=" + tmatchpeoplenum);

					byte indexofmatch = MediaHelper.indexOfEntry(
							tgameid, tmatchid);
					if (indexofmatch != -1) {
						((RoomInfo) GameConstants.list.get(indexofmatch)).matchIndex = tmatchindex;
						((RoomInfo) GameConstants.list.get(indexofmatch)).applyCount = tmatchpeoplenum;
						if (lastMsg.buffer[16] == 0) {
							Logger.log("10-4 报名成功");
							appliedCount++;
							// This sweep runs before the room is marked 2, so it covers only
							// previously applied rooms.
							if (appliedCount > 1) {
								sendJoinedMatches();
							}
							((RoomInfo) GameConstants.list.get(indexofmatch)).applyState = 2;
							((RoomInfo) GameConstants.list.get(indexofmatch)).lastState = 2;
							str = MediaHelper.readGbkString(
									lastMsg.buffer, 17, lastMsg.size - 29);
							int token = player.token;
							// Requests the props pack (3-1) with the token so the new inventory
							// comes back through handleProps.
							Packet pack9 = new Packet();
							pack9.cmd = -1;
							pack9.size = 12;
							pack9.mainCmd = 3;
							pack9.subCmd = 1;
							pack9.buffer = MediaHelper.writeIntLE(
									pack9.buffer, 0, token);
							pack9.size += 4;
							Logger.log("SendMsgMatch--cmd=" + pack9.mainCmd
									+ " value=" + pack9.subCmd);
							sendBytes(MediaHelper.buildPacket(pack9));
						} else {
							Logger.log("10-4 报名失败,失败原因:"
									+ MediaHelper.readGbkString(
											lastMsg.buffer, 17, lastMsg.size - 29));
							((RoomInfo) GameConstants.list.get(indexofmatch)).applyState = 1;
							((RoomInfo) GameConstants.list.get(indexofmatch)).lastState = 1;
							str = MediaHelper.readGbkString(
									lastMsg.buffer, 17, lastMsg.size - 29);
						}
					}

					Message msg = new Message();
					msg.what = 1;
					msg.obj = str;
					handler.sendMessage(msg);
					notifyMatchChanged();
					DayMatchDetailView.getInstance().requestApplyRefresh();
					HallView.getInstance().requestRefresh();
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(7);
				}
					break;
				case 5: {
					// Handles 10-5, the withdraw result, with the same layout as 10-4 but status 1
					// meaning success. On failure the state returns to whatever lastState held: 1
					// keeps the room unapplied and anything else restores applied. The whole case
					// has its own catch, so errors here only log.
					try {
						int tgameid = MediaHelper.readIntLE(lastMsg.buffer, 0);
						int tmatchid = MediaHelper.readIntLE(lastMsg.buffer, 4);
						int tmatchindex = MediaHelper.readIntLE(lastMsg.buffer, 8);
						int tmatchpeoplenum = MediaHelper.readIntLE(lastMsg.buffer, 12);
						byte indexofmatch = MediaHelper.indexOfEntry(
								tgameid, tmatchid);

						Logger.log("10-5 tgameid=" + tgameid + " tmatchid="
								+ tmatchid + " tmatchindex=" + tmatchindex
								+ " index=" + indexofmatch);
						handler.sendEmptyMessage(7);
						if (indexofmatch != -1) {
							((RoomInfo) GameConstants.list.get(indexofmatch)).matchIndex = tmatchindex;
							((RoomInfo) GameConstants.list.get(indexofmatch)).applyCount = tmatchpeoplenum;
						}

						String message = null;
						if (1 == lastMsg.buffer[16]) {
							((RoomInfo) GameConstants.list.get(indexofmatch)).applyState = 1;
							((RoomInfo) GameConstants.list.get(indexofmatch)).lastState = 1;

							appliedCount--;

							Logger.log("10-5  退赛成功  applyState="
									+ ((RoomInfo) GameConstants.list.get(selectedIndex)).applyState);
							message = MediaHelper.readGbkString(
									lastMsg.buffer, 17, lastMsg.size - 29);
						} else if (lastMsg.buffer[16] == 0) {
							if (((RoomInfo) GameConstants.list.get(indexofmatch)).lastState == 1) {
								((RoomInfo) GameConstants.list.get(indexofmatch)).applyState = 1;
								((RoomInfo) GameConstants.list.get(indexofmatch)).lastState = 1;
							} else {
								((RoomInfo) GameConstants.list.get(indexofmatch)).applyState = 2;
								((RoomInfo) GameConstants.list.get(indexofmatch)).lastState = 2;
							}
							Logger.log("10-5 退赛失败,失败原因:"
									+ MediaHelper.readGbkString(
											lastMsg.buffer, 17, lastMsg.size - 29)
									+ " applyState="
									+ ((RoomInfo) GameConstants.list.get(selectedIndex)).applyState);
							message = MediaHelper.readGbkString(
									lastMsg.buffer, 17, lastMsg.size - 29);
						}
						Message msg1 = new Message();
						msg1.what = 1;
						msg1.obj = message;
						handler.sendMessage(msg1);
						notifyMatchChanged();
						DayMatchDetailView.getInstance().requestApplyRefresh();
						HallView.getInstance().requestRefresh();
					} catch (Exception e) {
						Logger.log("Exception err in case 5 " + e.toString());
					}
				}
					break;
				case 6: {
					// Handles 10-6, the start reminder: four ints then the time left at 16. With a
					// game view open, only its countdown updates. Otherwise clientState is forced
					// to 20. Under 10 posts message 3 with arg1 2; otherwise it posts a prompt
					// with arg1 1 and starts leftTimer. Example: 120 prompts and counts down from
					// 120.
					int tgameid = MediaHelper.readIntLE(lastMsg.buffer, 0);
					if (!MediaHelper.containsCode(tgameid))
						break;
					int tmatchid = MediaHelper.readIntLE(lastMsg.buffer, 4);
					int tmatchindex = MediaHelper.readIntLE(lastMsg.buffer, 8);
					int tmatchpeoplenum = MediaHelper.readIntLE(lastMsg.buffer, 12);
					int tmatchleftTime = MediaHelper.readIntLE(lastMsg.buffer, 16);

					// indexOfMatch indexes GameConfig.matchList for the title, not
					// GameConstants.list.
					byte indexofmatch = MediaHelper.indexOfMatch(tgameid,
							tmatchid);

					Logger.log("10-6  您报名的"
							+ ((MatchInfo) GameConfig.matchList
									.get(indexofmatch)).title
							+ ",距离比赛开始时间："
							+ tmatchleftTime
							+ " timestr="
							+ MediaHelper.formatDuration(tmatchleftTime,
									true));
					Logger.log("10-6 gameid=" + tgameid + " matchid="
							+ tmatchid + " matchindex=" + tmatchindex
							+ " pnum=" + tmatchpeoplenum);
					gameId = tgameid;
					matchId = tmatchid;
					matchIndex = tmatchindex;
					if (20 == clientState && gameView != null) {
						gameView.gameCore.updateCountdown(tmatchleftTime, false);
					} else {
						if (clientState != 20)
							clientState = 20;
						if (tmatchleftTime < 10) {
							Message msg = new Message();
							msg.what = 3;
							msg.arg1 = 2;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 3;
							msg.arg1 = 1;
							msg.obj = "您报名的"
									+ ((MatchInfo) GameConfig.matchList
											.get(indexofmatch)).title
									+ ",距离比赛开始时间："
									+ MediaHelper.formatDuration(
											tmatchleftTime, true)
									+ ",是否开始比赛?点取消为放弃比赛!";
							handler.sendMessage(msg);
							countdown = MediaHelper
									.readIntLE(lastMsg.buffer, 16);
							if (leftTimer == null) {
								leftTimer = new LeftCountdownTimer();
								leftTimer.setListener(this);
							}
							leftTimer.remainingSeconds = countdown;
							leftTimer.start();
						}
					}
				}
					break;
				case 7: {
					// Handles 10-7: after handleMatchStart it stops the pre-start countdown and
					// resets the rule view's countdown.
					handleMatchStart(lastMsg);
					matchStarted = true;
					leftTimer.stop();
					DayMatchRuleView.getInstance().initCountdown();
					listener.onShowAd2();
				}
					break;
				case 8:
					handleMatchPeopleNum(lastMsg);
					break;
				// The cancel reason is read from payload offset 12 to the end and passed as
				// message 9.
				case 10: {
					String text = MediaHelper.readGbkString(
							lastMsg.buffer, 12,
							lastMsg.buffer.length - 12);
					Logger.log("10-10 比赛取消  取消原因:" + text);

					Message msg = new Message();
					msg.what = 9;
					msg.obj = text;
					handler.sendMessage(msg);
				}
					break;
				case 11:
					enterMatch();
					break;
				case 13: {
					((RoomInfo) GameConstants.list.get(selectedIndex)).timestamp = System
							.currentTimeMillis();
					int tgameid = MediaHelper.readIntLE(lastMsg.buffer, 0);
					int tmatchid = MediaHelper.readIntLE(lastMsg.buffer, 4);
					int tmatchindex = MediaHelper.readIntLE(lastMsg.buffer, 8);

					Logger.log("10-13  gameid=" + tgameid + " matchid="
							+ tmatchid + " matchindex=" + tmatchindex);

					// Only replies for the selected room's exact session are kept. Each reply
					// carries one entry (short level at 12, startRank at 14, endRank at 16, text
					// from 18) and redraws the whole table.
					if (tgameid == ((RoomInfo) GameConstants.list.get(selectedIndex)).gameId
							&& tmatchid == ((RoomInfo) GameConstants.list.get(selectedIndex)).matchId
							&& tmatchindex == ((RoomInfo) GameConstants.list.get(selectedIndex)).matchIndex
							&& MediaHelper.indexOfEntry(tgameid, tmatchid) != -1) {
						if (((RoomInfo) GameConstants.list.get(selectedIndex)).prizes == null) {
							((RoomInfo) GameConstants.list.get(selectedIndex)).prizes = new ArrayList<>();
						}
						ItemSpec am = new ItemSpec();
						am.level = MediaHelper.readShortLE(lastMsg.buffer, 12);
						am.startRank = MediaHelper.readShortLE(lastMsg.buffer, 14);
						am.endRank = MediaHelper.readShortLE(lastMsg.buffer, 16);
						am.detail = MediaHelper.readGbkString(lastMsg.buffer, 18, lastMsg.size - 30);
						Logger.log("10-13  level=" + am.level + " startnum=" + am.startRank
								+ " endnum=" + am.endRank + " detail=" + am.detail);
						((RoomInfo) GameConstants.list.get(selectedIndex)).prizes.add(am);
						updatePrizeList();
					}
				}
					break;
				case 18:
					break;
				case 19: {
					byte flag = lastMsg.buffer[0];
					String message = MediaHelper.readGbkString(lastMsg.buffer, 1, lastMsg.buffer.length - 1);
					Logger.log("10-19flag: " + flag + " str : " + message);
					Message msg = new Message();
					// Flag 0 shows a fixed success text as message 15; any other flag passes the
					// server's text as message 16.
					if (flag == 0) {
						msg.what = 15;
						msg.obj = "您的信息提交成功";
					} else {
						msg.what = 16;
						msg.obj = message;
					}

					handler.sendMessage(msg);
				}
					break;
				case 29: {
					// Handles 10-29, the reconnect reply. Byte 1 means the session survived, and a
					// started match gets its login resent. Otherwise full credentials are sent
					// again and joinPending lets the next 10-1 rejoin the match.
					if (1 == lastMsg.buffer[0]) {
						player.loginState = 1;
						if (matchStarted) {
							sendBytes(MatchMessageBuilder.buildLoginMessage(
									player.userId, player.token, imei, GameConstants.matchId, GameConstants.matchIndex));
						}
						break;
					}
					sendBytes(MatchMessageBuilder.buildUserMessage(userId, userName,
							userPwd, imei, GameConstants.protocolVersion));
					joinPending = true;
				}
					break;
				default:
					break;
				}
			}
				break;
			default:
				waitGameView();
				if (20 == clientState) {
					gameView.dispatchMessage(lastMsg.mainCmd,
							lastMsg.subCmd, lastMsg.buffer);
				}
				break;
			}
		} catch (Exception err) {
			if (lastMsg != null) {
				Logger.log("Exception in daymatchmain-dealmsg err "
						+ err.toString() + " cmd=" + lastMsg.mainCmd
						+ " value=" + lastMsg.subCmd);
			} else {
				Logger.log("Exception in daymatchmain-dealmsg err "
						+ err.toString());
			}
		}
	}

	public final void initSocket() {
		try {
			// Socket setup runs on its own thread; a failure to start it is only logged.
			new SocketInitThread(this).start();
		} catch (Exception err) {
			Logger.log("Err in initSocket " + err.toString());
		}
	}

	/**
	 * Case 0 sends 1-3 with the token; size 16 is the header plus the token. Case 1 sends the
	 * builder frame for the current GameConstants ids. Any other value sends nothing but still
	 * closes the game. matchStarted is left unchanged, unlike in onClose.
	 */
	public final void quitMatch(byte whichCase) {
		if (whichCase == 0) {
			int token = player.token;
			Packet pack15 = new Packet();
			pack15.cmd = -1;
			pack15.mainCmd = 1;
			pack15.subCmd = 3;
			pack15.size = 16;
			pack15.buffer = MediaHelper.writeIntLE(pack15.buffer, 0, token);
			Logger.log("SendMsgMatch--cmd=" + pack15.mainCmd + " value="
					+ pack15.subCmd);

			sendBytes(MediaHelper.buildPacket(pack15));

		} else if (whichCase == 1) {
			sendBytes(MatchMessageBuilder.buildMatchMessage(player.token,
					GameConstants.gameId, GameConstants.matchId, GameConstants.matchIndex));
		}
		if (gameView != null) {
			gameView.closeGame();
			gameView = null;
		}
		clientState = 10;
		// Clearing joinSent lets a later 10-11 enter a match again.
		joinSent = false;
		HallView.getInstance().requestRefresh();
	}

	/**
	 * Sends the selected chat item.
	 */
	@Override
	public final void onItemClick(int index) {
		int token = player.token;
		Packet pack = new Packet();
		pack.cmd = -1;
		pack.size = 12;
		pack.mainCmd = 1;
		pack.subCmd = -6;
		pack.buffer = MediaHelper.writeIntLE(pack.buffer, 0, token);
		pack.buffer = MediaHelper.writeIntLE(pack.buffer, 4, (int) (byte) (index + 1));
		pack.size += 5;
		Logger.log("SendMsgMatch--cmd=" + pack.mainCmd + " value=" + pack.subCmd);
		sendBytes(MediaHelper.buildPacket(pack));
		ChatView.getInstance().dismiss();
	}

	/**
	 * Starts the thread that reads the match server's frames.
	 */
	public final void start() {
		Logger.log("initCheckMsg_NO272()");
		// Each call starts a new reader thread; showHall drops its reference to the old one before
		// calling this.
		checkThread = new MessageCheckThread(this);
		checkThread.start();
	}

	@Override
	public final void onReconnectStart() {
		Logger.log("dm 正在重连....");
	}

	/**
	 * In the hall it first sends the sweep frame for every applied room; in a match it toasts and
	 * closes the wait dialog. In both cases the selected room is marked pending (lastState 1,
	 * applyState 0) and the apply is sent with the stored applyMode.
	 */
	public final void doApplyAndOutMatch() {
		if (clientState == 10) {
			sendJoinedMatches();
		} else {
			Logger.log("doApplyAndOutMatch 您正在比赛中，请在本场比赛结束后再进行报名!");
			ToastUtil.makeText(context, "正在报名中,请稍候...", 1).show();
			if (waitDialog != null) {
				waitDialog.cancel();
				waitDialog.dismiss();
				waitDialog = null;
			}
		}
		((RoomInfo) GameConstants.list.get(selectedIndex)).lastState = 1;
		((RoomInfo) GameConstants.list.get(selectedIndex)).applyState = 0;
		sendBytes(MatchMessageBuilder.buildApplyMessage(player.token,
				((RoomInfo) GameConstants.list.get(selectedIndex)).gameId,
				((RoomInfo) GameConstants.list.get(selectedIndex)).matchId,
				((RoomInfo) GameConstants.list.get(selectedIndex)).matchIndex,
				applyMode));
	}

	/**
	 * Sends the hall keepalive message while logged in and not reconnecting.
	 */
	@Override
	public final void onHeartbeat() {
		SocketClient client = socketClient;
		// Keepalive (18-30) is sent only when a client exists, is not reconnecting and the player
		// is logged in.
		if (client != null && !client.reconnecting && player != null && player.loginState == 1) {
			int token = player.token;
			Packet pack = new Packet();
			pack.cmd = -1;
			pack.size = 12;
			pack.mainCmd = 18;
			pack.subCmd = 30;
			pack.buffer = MediaHelper.writeIntLE(pack.buffer, 0, token);
			pack.size += 4;
			Logger.log("sendKeepalivehallMsg");
			Logger.log("SendMsgMatch--cmd=" + pack.mainCmd + " value=" + pack.subCmd);
			sendBytes(MediaHelper.buildPacket(pack));
		}
	}

	public final void closeMatch() {
		Logger.log("closeMatch111");

		// The logout frame 10-9 is sent only when logged in; the 300 ms pause falls between
		// queueing it and closing the socket below.
		if (player != null && player.loginState == 1) {
			int token = player.token;
			Packet msg = new Packet();
			msg.cmd = -1;
			msg.size = 12;
			msg.mainCmd = 10;
			msg.subCmd = 9;
			msg.buffer = MediaHelper.writeIntLE(msg.buffer, 0, token);
			msg.size += 4;
			Logger.log("SendMsgMatch--cmd=" + msg.mainCmd
					+ " value=" + msg.subCmd);
			sendBytes(MediaHelper.buildPacket(msg));
		}
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			ChatView.getInstance().release();

			HallView.getInstance().release();

			DayMatchDetailView.getInstance().release();

			PackPopupView.getInstance().release();

			DayMatchRuleView.getInstance().release();

			PrizeDialog.getInstance().release();
		} catch (Exception err) {
			Logger.log("Exception err in closeMatch view release " + err.toString());
		}
		// Every timer, the game view, the socket, the player and the handler are released after
		// this point, so a later frame or showHall call finds them null.
		active = false;
		if (checkThread != null) {
			checkThread = null;
		}
		if (gameView != null) {
			gameView.closeGame();
			gameView = null;
		}
		if (socketClient != null) {
			socketClient.close();
			socketClient = null;
		}

		if (player != null) {
			player = null;
		}

		if (gameTimer != null) {
			gameTimer.heartbeatMode = false;
			gameTimer = null;
		}

		if (lastMsg != null)
			lastMsg = null;

		if (leftTimer != null) {
			leftTimer.stop();
			leftTimer = null;
		}
		if (refreshTimer != null) {
			refreshTimer.heartbeatMode = false;
			refreshTimer = null;
		}
		if (handler != null)
			handler = null;
	}

	@Override
	public final void onClose() {
		if (gameView != null) {
			gameView.closeGame();
			gameView = null;
		}
		matchStarted = false;
		clientState = 10;
		joinSent = false;

		HallView.getInstance().requestRefresh();
		notifyMatchChanged();
		notifyHallChanged();
	}

	/**
	 * Acts only in match state. The first overlay that closes consumes the press, one per press.
	 * Otherwise, with a game view, it shows the forfeit warning if the match started and the
	 * refund warning if not. It returns false to leave the key to the activity.
	 */
	public final boolean onBackKey() {
		Logger.log("jjc.hall_onkeydown");
		if (20 == clientState) {
			if (DayMatchRuleView.getInstance().hide()
					|| PackPopupView.getInstance().dismiss()
					|| ChatView.getInstance().dismiss())
				return true;
			if (gameView != null) {
				if (matchStarted) {
					Logger.log("jjc.hall_doOnKeyDown() isMatchStart="
							+ matchStarted);
					new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage("您正在比赛中,是否确认退出比赛?退出将视为您弃权,不会退还您报名所花费的门票或金币!")
					.setNegativeButton("取消", new CancelClickListener(this))
					.setPositiveButton("确认", new ExitClickListener(this)).show();
					return true;
				}
				new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("比赛还未开始,是否确认退出比赛?退出将会退还您报名所花费的门票或金币!")
				.setNegativeButton("取消", new IgnoreClickListener(this))
				.setPositiveButton("确认", new LeaveMatchClickListener(this))
				.show();
				return true;
			}
		}
		return false;
	}

	public final void showHall() {
		try {
			if (player != null) {
				Logger.log("竞技场按钮！ player=" + player + " player.state="
						+ player.loginState);
			} else {
				Logger.log("竞技场按钮！player=null");
			}
			// When logged in, a frame seen within 35000 ms shows the hall at once; an older one
			// restarts the reader thread with reconnecting set.
			if (player != null && player.loginState == 1) {
				if ((System.currentTimeMillis() - lastMsgTime) > 35000L) {
					Logger.log("dm clickjjc--Yes,I found the network wasn't well done!");
					if (checkThread != null) {
						checkThread = null;
					}
					active = true;
					reconnecting = true;
					start();
				} else {
					listener.onShowAd1();
				}
			} else {
				Logger.log("doshowhall else 正在登陆竞技场大厅,请稍候...");
				showWaitDialog("正在登陆竞技场大厅,请稍候...");
				// When not logged in, it shows the wait dialog and starts the login timeout. A new
				// socket is opened only when canLogin is false; while canLogin is still true, none
				// is opened here.
				gameTimer.startStepping(10, 5);
				showHallPending = true;
				if (!canLogin) {
					if (socketClient != null) {
						if (socketClient != null) {
							socketClient.close();
							socketClient = null;
						}
						Logger.log("closeMatch5555");
						if (lastMsg != null)
							lastMsg = null;
					}
					initSocket();
				}
			}
		} catch (Exception err) {
			Logger.log("Exception err in doShowHall " + err.toString());
		}
	}

	@Override
	public final void onDataChanged() {
		listener.onShowAd3();
	}

	void showErrorAndExit(String text) {
		showToast(this, text);
	}

	/**
	 * Only dismisses the wait dialog; player data is untouched.
	 */
	void clearPlayerInfo() {
		dismissWaitDialog(this);
	}

	void showProgressDialog(String text) {
		openWaitDialog(this, text);
	}

	void onLostConnection2() {
		clearReconnecting(this);
	}

	void onLostConnection3() {
		markActive(this);
	}
}
