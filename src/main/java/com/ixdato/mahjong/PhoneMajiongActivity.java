/*
 * Runs the lobby ("hall") screen of a mahjong client and acts as the hub between the server
 * connection and the screens. Incoming packets reach dealMsg, which parses a fixed header, updates
 * the Player and the three room lists, and posts numbered messages to uiHandler for the screen
 * work. Outgoing requests pass through sendBytes to the NetworkClient queue. clientState (50 in
 * the hall, 60 at a table) and backType (which grid is showing) decide how clicks, keys and some
 * packets are handled. onCreate must run first, since it builds the room lists, timers, handler
 * and popups; showHall binds the hall views later; releaseResources tears it all down.
 */
package com.ixdato.mahjong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsalio.ExchangeActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Besides the Android view callbacks, the activity listens to the day-match module, the network
 * client, the game view and the step timers, so one instance receives every event that drives the
 * lobby.
 */
public class PhoneMajiongActivity extends Activity
	implements
	android.view.View.OnClickListener,
	android.view.View.OnFocusChangeListener,
	android.widget.AdapterView.OnItemClickListener,
	app.match.MatchListener,
	com.network.ConnectionListener,
	GameListener,
	app.countdown.StepListener
{

	/**
	 * Set to this instance in onCreate, so code holding no reference to the activity can still
	 * reach it through the static field.
	 */
	public static Activity currentActivity = null;

	/**
	 * Cleared in releaseResources; onCreate takes it from getApplication() and registers uiHandler
	 * with it.
	 */
	MyApp myApp;
	/**
	 * Created lazily by dealMsg if still null; each received packet writes its index here, and the
	 * login and reconnect replies fill in uid, token and coin.
	 */
	com.model.Player player;
	com.network.NetworkClient socketClient;
	GameView gameView;
	com.util.SoundManager soundManager;
	/**
	 * Used as a one-shot request timer: onItemClick arms it with callbackCode 20 for 15 seconds.
	 * Each reply resets it and sets callbackCode 0, so a late expiry reports nothing useful to
	 * onStepFinished.
	 */
	app.countdown.StepTimer heartbeatTimer;
	/**
	 * Created only once, on the first successful login, in heartbeat mode with this activity as
	 * listener; its beats arrive in onHeartbeat.
	 */
	app.countdown.StepTimer reconnectTimer;
	/**
	 * The last parsed packet. dealMsg reuses this object for the next packet instead of allocating
	 * one, so its fields are overwritten on every message.
	 */
	com.game.Packet msgRec;
	app.match.DayMatchMain dayMatchManager;

	/**
	 * Becomes false in releaseResources. No code in this class reads it back.
	 */
	boolean running = true;
	String userName = "";
	String userPwd = "";
	String deviceId = "";

	com.model.RoomList tgRoomList;
	com.model.RoomList tjRoomList;
	com.model.RoomList gdRoomList;
	/**
	 * Set true when a room-list request is sent from onItemClick, and cleared by startTimer and
	 * resetGameState.
	 */
	boolean loadingRooms = false;
	com.adapter.RoomAdapter tgRoomAdapter;
	com.adapter.RoomAdapter tjRoomAdapter;
	com.adapter.RoomAdapter gdRoomAdapter;
	/**
	 * Which hall view is showing: 1 the game-type grid, 2 a room grid, 3 the day-match grid. The
	 * back key and the switch-account button step back one level according to it, and
	 * onWindowFocusChanged refocuses the matching grid.
	 */
	byte backType = 1;
	/**
	 * Set by the quick-begin button. dealRoomInfoMsg clears it after it has joined the first room
	 * of list 7, so one press joins one room.
	 */
	boolean quickGame = false;
	boolean rememberPwd;

	private Thread initThread;
	GridView parentGrid;
	GridView childGrid;
	GridView dayMatchGrid;
	ImageButton musicButton;
	ImageButton switchAccountButton;
	ImageButton quickBeginButton;
	ImageButton shopButton;
	ImageButton fudaiButton;
	ImageButton extendButton;
	ImageButton exchangeButton;
	ImageButton ruleButton;
	ImageView ruleBg;
	PopupWindow settingPopup;
	View settingView = null;
	private SeekBar volumeSeekBar;
	ImageButton bgMusicCheckbox;
	ImageButton bgEffectCheckbox;
	ExchangeDialog loadingDialog;

	ImageView hallPeopleImage;
	ImageView gameLogo;
	ImageView accountImage;
	TextView accountText;
	ImageView moneyImage;
	TextView moneyText;

	long lastMsgTime;// 上次收到消息时间
	/**
	 * Holds 50 in the hall and 60 once a sit-down reply has been accepted; onGameExit puts it back
	 * to 50. The value decides whether packets reach the game view and which back-key dialogs
	 * appear.
	 */
	byte clientState = 50;// 客户端状态
	AnimationDrawable waitAnimation;
	RelativeLayout hallLayout;

	com.chat.ChatView gameDialog;

	boolean tryGame = false;// 是否是试玩者
	/**
	 * Read from the "tryaccount" extra with '0' as default; the login branch keeps the typed
	 * password only when this is '1' or rememberPwd is set.
	 */
	char tryAccount = 0;// 试玩角色

	/**
	 * When true, releaseResources ends the process with System.exit after finish; the
	 * switch-account button and finishAll set it only if the login screen instance still exists.
	 */
	boolean exitAll = false;

	/**
	 * Static, so it outlives this instance; releaseResources sets it to null, and any later
	 * sendMessage call from a listener would then fail.
	 */
	static Handler uiHandler;
	/**
	 * Lets showHall look up and lay out the hall views just once; later calls only reattach the
	 * cached layout and refresh the nickname and coin text.
	 */
	boolean firstInitHall = true;

	PopupWindow extendPopup;
	private View extendView = null;
	private ImageView twoCodeImage;
	private ImageButton extendCloseButton;

	/**
	 * Cleared by a packet with command 854 and valueA 1, and set again when a payment result
	 * reports success in onActivityResult.
	 */
	boolean allowPlay = true;

	byte lastStep;
	private Thread rechargeThread;
	/**
	 * Recorded at the moment a payment succeeds, just before RechargeThread is started.
	 */
	long rechargeStartTime;
	/**
	 * The coin amount read from a command 854 packet, kept for the handler message 220 that
	 * follows it.
	 */
	long pendingCoin;

	ImageButton hallButton;

	int timeoutMillis = 60 * 1000;

	/**
	 * Drops the reference without dismissing the dialog, unlike dismissLoading, so the dialog
	 * stays on screen if it is still showing.
	 */
	void clearLoadingDialog() {
		loadingDialog = null;
	}

	/**
	 * Room replies call this to take down the "fetching room list" dialog opened by onItemClick.
	 */
	void delRoomLoading() {
		dismissLoading();
	}

	/** A room list has been shown: later lists refresh the grid in place. */
	void startTimer() {
		loadingRooms = false;
	}

	void logoutGame() {
		onGameExit();
	}

	/**
	 * Releases the game view and clears the field. Calling it a second time does nothing because
	 * of the null check.
	 */
	void releaseGameView() {
		if (gameView != null) {
			gameView.release();
			gameView = null;
		}
	}

	/**
	 * Clears the quick-begin flag and the pending room-load flag together, so a later room list is
	 * neither joined automatically nor treated as still loading.
	 */
	void resetGameState() {
		quickGame = false;
		loadingRooms = false;
	}

	void refreshTime() {
	}

	/**
	 * Sets exitAll before releaseResources, so the teardown ends with System.exit(0) rather than
	 * only finish().
	 */
	void exitProgram() {
		exitAll = true;
		releaseResources();
	}

	/**
	 * Package-level entry point to sendBytes, with the same one-retry queueing.
	 */
	void sendMsgToServer(byte[] bytes) {
		sendBytes(bytes);
	}

	/**
	 * Cancels and then dismisses the dialog and nulls the field. It does nothing when no dialog is
	 * open, so it may be called repeatedly.
	 */
	void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Both buttons get a ConfirmLeaveListener, so either choice takes the same leave path.
	 */
	void showCoinLackDialog() {
		new AlertDialog.Builder(PhoneMajiongActivity.this)
				.setTitle("系统提示")
				.setMessage("您的金币不够房间下限,退出了游戏,请返回大厅!")
				.setNegativeButton("返回", new ConfirmLeaveListener(PhoneMajiongActivity.this))
				.setPositiveButton("确认", new ConfirmLeaveListener(PhoneMajiongActivity.this))
				.show();
	}

	/**
	 * category is the position in the game-type grid: 0 binds the adapter for game id 7, 2 the one
	 * for id 12, 3 the one for id 44. Position 1 is the day-match entry and falls through to
	 * default. Every handled case hides the parent grid, shows the child grid and sets backType to
	 * 2. Only case 0 also changes the logo.
	 */
	private void showRoomList(int category) {
		// childGrid is dereferenced here before the null checks below, so this method expects
		// showHall to have bound the grids already.
		com.util.Logger.log("showRoomInfo点击显示房间信息: " + category + " gridChildList.hasfocus: "
				+ childGrid.hasFocus());

		switch (category) {

			case 0 : {
					if (childGrid != null) {
						parentGrid.setVisibility(View.GONE);
						childGrid.setVisibility(View.VISIBLE);
						childGrid.setAdapter(tjRoomAdapter);
						// A fresh RoomItemClickListener is attached on each call, replacing the
						// one from the previous list.
						childGrid.setOnItemClickListener(new RoomItemClickListener(
								this));

						gameLogo.setImageResource(R.drawable.hall_logo_pt);

						backType = 2;
					}
				}
				break;

			case 2 : {
					if (childGrid != null) {
						parentGrid.setVisibility(View.GONE);
						childGrid.setVisibility(View.VISIBLE);
						childGrid.setAdapter(tgRoomAdapter);
						childGrid.setOnItemClickListener(new RoomItemClickListener(
								this));

						backType = 2;

					}
				}
				break;

			case 3 : {
					if (childGrid != null) {
						parentGrid.setVisibility(View.GONE);
						childGrid.setVisibility(View.VISIBLE);

						childGrid.setAdapter(gdRoomAdapter);
						childGrid.setOnItemClickListener(new RoomItemClickListener(
								this));

						backType = 2;

					}
				}
				break;

			default :
				break;
		}

		// Focus is moved to the room grid so that remote-control and D-pad keys work on the rooms
		// right away.
		if (childGrid != null && !childGrid.hasFocus()) {
			childGrid.setFocusable(true);
			childGrid.setFocusableInTouchMode(true);
			childGrid.requestFocus();
		}
	}

	/**
	 * Adds the room records of one reply to the list chosen by gameId (valueB): 12, 7 or 44.
	 * valueA gives the record count and num gives the reply's index. Records whose name is already
	 * in the list are skipped, so a repeated reply adds nothing. The grid refresh is posted only
	 * when index is 0.
	 */
	private void dealRoomInfoMsg(com.game.Packet msg_rec) {
		com.util.Logger.log("in DealRoomInfoMsg!");

		// A reply arrived, so the pending 15-second room-list timeout is reset and its callback
		// code cleared.
		if (heartbeatTimer != null) {
			heartbeatTimer.reset();
			heartbeatTimer.callbackCode = 0;
		}

		short roomNum;
		short gameId;
		short index;

		// roomNum controls how many 28-byte records are read from msg_rec.data. A count larger
		// than the data holds would make the reads run past the buffer.
		roomNum = (short) msg_rec.valueA;
		gameId = (short) msg_rec.valueB;
		index = (short) msg_rec.num;
		com.util.Logger.log("roomNum = " + roomNum + "gameId = " + gameId
				+ "valueB = " + msg_rec.valueB + "num = " + index);

		// Game id 12 fills tgRoomList, whose adapter is the one showRoomList binds for grid
		// position 2.
		if (12 == gameId) {

			byte i, j;

			if (tgRoomList.rooms != null) {
				for (i = 0; i < tgRoomList.rooms.size(); i++)
					com.util.Logger.log("i = " + i + " roomInfo = "
							+ (tgRoomList.rooms.get(i)).text);
			}

			// 每条房间信息28字节：名称16字节，其后为三个int
			for (short k = 0; k < roomNum; k++) {
				// Records lie end to end: record k starts at k*28, so record 2 has its name in
				// bytes 56–71 and its three ints at 72, 76 and 80.
				boolean have_room = false;
				com.game.TextRun rInfo = new com.game.TextRun();
				rInfo.text = com.util.ResourceLookup.readString(msg_rec.data, k
						* 28 + 0,
						16);
				com.util.Logger.log("roomName = " + rInfo.text + " rInfo.roomId: "
						+ rInfo.startIndex);
				// startIndex is the value later handed to buildRoomJoin as the room to join.
				rInfo.startIndex = com.util.ResourceLookup.readInt(
						msg_rec.data, k
								* 28 + 16);

				rInfo.endIndex = com.util.ResourceLookup.readInt(msg_rec.data,
						k * 28 + 20);
				rInfo.color = com.util.ResourceLookup.readInt(msg_rec.data, k
						* 28 + 24);

				// Linear search by exact name. The loop ends early on a match; when it runs to the
				// end, j equals size and the room counts as new.
				if (tgRoomList.rooms.size() > 0) {
					for (j = 0; j < tgRoomList.rooms.size(); j++) {
						if (((tgRoomList.rooms.get(j)).text
								.compareTo(rInfo.text) == 0)) {
							have_room = true;
							break;
						}
					}
					if (j == tgRoomList.rooms.size()) {
						have_room = false;
					}
				}

				// count grows only together with the list, so it stays equal to rooms.size() for
				// rooms added here; onItemClick uses count == 0 to decide whether to fetch.
				if (!have_room) {
					tgRoomList.rooms.add(rInfo);
					tgRoomList.count += 1;
				}

			}

			// Message 130 is posted only for the reply with index 0 and only once the adapter
			// exists, that is after showHall has run once.
			if (tgRoomAdapter != null) {
				if (index == 0) {
					uiHandler
							.sendEmptyMessage(130);
				}
			}
		}

		else if (7 == gameId) {
			// Game id 7 fills tjRoomList, bound for grid position 0. It is the only list that can
			// trigger an automatic join.
			byte i, j;
			if (tjRoomList.rooms != null) {
				for (i = 0; i < tjRoomList.rooms.size(); i++)
					com.util.Logger.log("i = " + i + " roomInfo = "
							+ (tjRoomList.rooms.get(i)).text); // 遍历
			}

			// Same 28-byte record layout as above; for example, a reply with valueA 3 reads bytes
			// 0 through 83.
			for (short k = 0; k < roomNum; k++) {
				boolean have_room = false;
				com.game.TextRun rInfo = new com.game.TextRun();
				rInfo.text = com.util.ResourceLookup.readString(msg_rec.data, k
						* 28 + 0,
						16);
				rInfo.startIndex = com.util.ResourceLookup.readInt(
						msg_rec.data, k
								* 28 + 16);
				rInfo.endIndex = com.util.ResourceLookup.readInt(msg_rec.data,
						k * 28 + 20);
				rInfo.color = com.util.ResourceLookup.readInt(msg_rec.data, k
						* 28 + 24);

				com.util.Logger.log("tianjin-->roomName = " + rInfo.text
						+ " roomId=" + rInfo.startIndex + " peoples="
						+ rInfo.endIndex + " doorSill=" + rInfo.color);

				if (tjRoomList.rooms.size() > 0) {
					for (j = 0; j < tjRoomList.rooms.size(); j++) {
						if (((tjRoomList.rooms.get(j)).text
								.compareTo(rInfo.text) == 0)) {
							have_room = true;
							break;
						}
					}
					if (j == tjRoomList.rooms.size()) {
						have_room = false;
					}
				}
				if (!have_room) {
					tjRoomList.rooms.add(rInfo);
					tjRoomList.count += 1;
				}
			}

			com.util.Logger
					.log("是试玩还是快速开始进入天津游戏：isTryGame:  " + tryGame
							+ " quickgame: " + quickGame);
			// In try mode or after quick-begin, the reply with index 0 sends a join for the first
			// room in the list (list order, which starts with the first reply) and returns before
			// message 131. In try mode tryGame stays set, so later index-0 replies for id 7 join
			// again.
			if ((tryGame || quickGame) && index == 0) {
				sendBytes(com.message.LobbyCommands
						.buildRoomJoin(tjRoomList.rooms.get(0).startIndex, 7));
				quickGame = false;

				return;
			}

			if (tjRoomAdapter != null) {
				if (index == 0) {
					uiHandler
							.sendEmptyMessage(131);
				}
			}

		}

		else if (44 == gameId) {
			// Game id 44 fills gdRoomList, bound for grid position 3; it behaves like id 12 and
			// never joins automatically.
			byte i, j;
			if (gdRoomList.rooms != null) {
				for (i = 0; i < gdRoomList.rooms.size(); i++)
					com.util.Logger.log("i = " + i + " roomInfo = "
							+ (gdRoomList.rooms.get(i)).text); // 遍历
			}

			for (short k = 0; k < roomNum; k++) {
				boolean have_room = false;
				com.game.TextRun rInfo = new com.game.TextRun();
				rInfo.text = com.util.ResourceLookup.readString(msg_rec.data, k
						* 28 + 0,
						16);
				com.util.Logger.log("roomName = " + rInfo.text);
				rInfo.startIndex = com.util.ResourceLookup.readInt(
						msg_rec.data, k
								* 28 + 16);
				rInfo.endIndex = com.util.ResourceLookup.readInt(msg_rec.data,
						k * 28 + 20);
				rInfo.color = com.util.ResourceLookup.readInt(msg_rec.data, k
						* 28 + 24);
				if (gdRoomList.rooms.size() > 0) {
					for (j = 0; j < gdRoomList.rooms.size(); j++) {
						if (((gdRoomList.rooms.get(j)).text
								.compareTo(rInfo.text) == 0)) {
							have_room = true;
							break;
						}
					}
					if (j == gdRoomList.rooms.size()) {
						have_room = false;
					}
				}
				if (!have_room) {
					gdRoomList.rooms.add(rInfo);
					gdRoomList.count += 1;

				}

			}

			if (gdRoomAdapter != null) {
				if (index == 0) {
					uiHandler
							.sendEmptyMessage(132);
				}
			}
		} else {
			// Any other game id is only logged; its records are not read.
			com.util.Logger.log("err gameid");
		}
	}

	/**
	 * Both buttons use CancelLeaveListener, so the dialog only tells the user something and does
	 * not leave the table.
	 */
	void showTip(String text) {
		new AlertDialog.Builder(PhoneMajiongActivity.this)
				.setTitle("系统提示")
				.setMessage(text)
				.setNegativeButton("返回", new CancelLeaveListener(PhoneMajiongActivity.this))
				.setPositiveButton("确认", new CancelLeaveListener(PhoneMajiongActivity.this))
				.show();
	}

	/**
	 * Parses one raw frame into msgRec and dispatches on its cmd. Header: bytes 0–1 target, 2–3
	 * cmd, 4 seat, 5 sourceSeat, 6–7 two flags, 8 valueA, 12 valueB, then packet.data.length
	 * payload bytes from offset 16. Commands without a case go to the game view while at a table.
	 * Exceptions are caught and logged, so a bad frame is dropped, not rethrown.
	 */
	void dealMsg(byte[] data) {
		try {
			// If msgRec is already set, that object is refilled in place; anything still holding
			// the previous packet sees the new values.
			com.game.Packet packet = msgRec;
			if (packet == null) {
				packet = new com.game.Packet();
			}
			com.util.Logger.log("data_length = " + data.length);
			// 解析包头
			packet.target = com.util.ResourceLookup.readShort(data, 0);
			packet.cmd = com.util.ResourceLookup.readShort(data, 2);
			packet.seat = data[4];
			packet.sourceSeat = data[5];
			packet.flag3 = data[6];
			packet.flag4 = data[7];
			packet.valueA = com.util.ResourceLookup.readInt(data, 8);
			packet.valueB = com.util.ResourceLookup.readInt(data, 12);
			// The payload length comes from the Packet's own buffer, not from the frame, so frames
			// must be at least 16 + data.length + 16 bytes long.
			com.util.ResourceLookup.copy(data, 16, packet.data, 0, packet.data.length);
			// The tail follows the payload: with a payload of L bytes, num is read at 16+L, index
			// at 20+L, reserved at 22+L, reservedA at 24+L and reservedB at 28+L. The offset is a
			// short, so L must stay below 32,752.
			short offset = (short) (packet.data.length + 16);
			packet.num = com.util.ResourceLookup.readInt(data, offset);
			offset = (short) (offset + 4);
			packet.index = com.util.ResourceLookup.readShort(data, offset);
			com.util.Logger.log("msg.index = " + packet.index + "msg.index2 = "
					+ com.util.ResourceLookup.readShort(data, offset));
			offset = (short) (offset + 2);
			packet.reserved = com.util.ResourceLookup.readShort(data, offset);
			offset = (short) (offset + 2);
			packet.reservedA = com.util.ResourceLookup.readInt(data, offset);
			packet.reservedB = com.util.ResourceLookup.readInt(data, (short) (offset + 4));
			msgRec = packet;

			short cmd = msgRec.cmd;
			short padding = msgRec.target;
			// The target field should hold 0xFFFF. A different value is only logged, and the
			// packet is still processed.
			if (65535 != (padding & 0xFFFF)) {
				com.util.Logger.log("严重错误  消息区分符不对! cmd = 0x"
						+ Integer.toHexString(cmd) + " padding = 0x" + Integer.toHexString(padding)
						+ "index = " + msgRec.index);
			}
			// Refreshed for every parsed frame, whatever its command.
			lastMsgTime = System.currentTimeMillis();
			// The server-side index of each packet is copied into player.index, which
			// onConnectionChanged later sends back as the last index seen before a disconnect.
			if (player != null) {
				player.index = msgRec.index;
			} else {
				player = new com.model.Player();
				player.index = msgRec.index;
			}
			com.util.Logger.log("处理消息cmd = " + cmd + "player.index = " + player.index);

			switch (cmd) {
				// Registration result: valueA 1 or 2 is logged as success or failure, any other
				// value as a bad flag. Nothing else changes.
				case 771 : {
						if (1 == msgRec.valueA) {
							com.util.Logger.log("注册成功!");
							break;
						}
						if (2 == msgRec.valueA) {
							com.util.Logger.log("注册失败!");
							break;
						}
						com.util.Logger.log("错误的注册结果标志!");
					}
					break;

				// Login result. On valueA 1 the player is filled from the payload: token at byte
				// 0, nickname at byte 32 (at most 32 bytes), coin as a long at byte 64 and the
				// login flag at byte 85. The reconnect timer, saved credentials, config request
				// and day-match socket are then set up. Any other valueA is a failure whose reason
				// text begins at byte 0.
				case 833 : {
						if (heartbeatTimer != null) {
							heartbeatTimer.reset();
							heartbeatTimer.callbackCode = 0;
						}
						com.util.Logger.log("DealLoginMsgL: " + msgRec.valueA);
						if (1 == msgRec.valueA) {
							com.util.Logger.log("登陆成功");
							if (player == null) {
								player = new com.model.Player();
							}
							player.loggedIn = 1;
							// uid comes from the header's valueB, not from the payload.
							player.uid = msgRec.valueB;
							com.util.Logger.log("player.uid = " + player.uid);
							player.token = com.util.ResourceLookup.readInt(msgRec.data, 0);
							com.util.Logger.log("token = ***");
							player.nickName = com.util.ResourceLookup.readString(msgRec.data, 32, com.util.ResourceLookup.stringLength(msgRec.data, 32, 32));
							player.coin = com.util.ResourceLookup.readLong(msgRec.data, (short) 64);
							com.stats.StatsReporter.getInstance().setCoin(player.coin);
							com.stats.StatsReporter.getInstance().reportEvent("login");
							MobclickAgent.onEvent(this, "login");
							player.userName = userName;
							player.loginFlag = msgRec.data[85];
							// The day-match module gets the password without its first character,
							// so userPwd must hold at least one character here, or substring
							// throws and the catch drops the rest of the login handling.
							dayMatchManager.setUserInfo(userName, player.nickName, userPwd.substring(1), deviceId);
							// Created only on the first successful login; a second login packet
							// keeps the existing timer and its listener.
							if (reconnectTimer == null) {
								reconnectTimer = new app.countdown.StepTimer();
								reconnectTimer.setListener(this);
								reconnectTimer.heartbeatMode = true;
								reconnectTimer.startHeartbeat();
							}
							com.prefs.PrefsStore ps = new com.prefs.PrefsStore(this);
							// 非试玩账号且未记住密码时不保存密码
							if (tryAccount != '1' && !rememberPwd) {
								userPwd = " ";
							}
							// userPwd may have been replaced by a single space just above, so the
							// entry keyed by the user name keeps the password only for remembered
							// or try logins. "lastname" records the most recent user name.
							ps.putValue(userName, userPwd, "uInfo");
							ps.putValue("lastname", userName, "uInfo");
							uiHandler.sendEmptyMessage(2);
							com.util.Logger.log("连接竞技场大厅,initsocket_no272");
							// The config request is sent only when the match feature is enabled;
							// otherwise it is built with a zero token and not sent.
							if (app.match.GameConstants.enabled) {
								sendBytes(app.config3.ConfigUtils.buildConfigRequest(
										app.match.GameConstants.enabled, player.token));
							} else {
								app.config3.ConfigUtils.buildConfigRequest(
										app.match.GameConstants.enabled, 0);
							}
							// initSocket must come before start, since the day-match module needs
							// its own connection before it starts.
							app.match.DayMatchMain matchManager = dayMatchManager;
							matchManager.initSocket();
							matchManager.start();
							break;
						}
						com.util.Logger.log("登陆失败,失败原因:"
								+ com.util.ResourceLookup.readString(msgRec.data, 0,
										com.util.ResourceLookup.stringLength(msgRec.data, 0, 64)));
						// Failure path: what=122 with arg2 1, with the server's reason text (up to
						// 64 bytes) as obj.
						Message message = new Message();
						message.what = 122;
						message.arg2 = 1;
						message.obj = com.util.ResourceLookup.readString(msgRec.data, 0,
								com.util.ResourceLookup.stringLength(msgRec.data, 0, 64));
						uiHandler.sendMessage(message);
					}
					break;

				case 836 :
					// Room list replies are handled entirely in dealRoomInfoMsg.
					dealRoomInfoMsg(msgRec);
					break;

				// Reconnect result. valueA 1 takes the new uid and token and sets loggedIn to 1,
				// so heartbeats resume, then posts 122 with arg2 0. valueA 2 posts 122 with arg2 1
				// and the reason text. Any other value is only logged.
				case 837 : {
						Message message = new Message();
						if (1 == msgRec.valueA) {
							com.util.Logger.log("DealReconnectMsg  1 收到重连成功返回指令！");
							player.uid = msgRec.valueB;
							player.token = com.util.ResourceLookup.readInt(msgRec.data, 0);
							player.loggedIn = 1;
							// Bytes 4–5 of the reply are read as the last index and only logged
							// next to the local send index.
							short lastIndex = com.util.ResourceLookup.readShort(msgRec.data, 4);
							message.what = 122;
							message.arg2 = 0;
							message.obj = "重连成功!";
							uiHandler.sendMessage(message);
							com.util.Logger.log("last_index = " + lastIndex + "ConstVar.msg_index = "
									+ app.config.GameConfig.sendIndex);
							break;
						}
						if (2 == msgRec.valueA) {
							com.util.Logger.log("DealReconnectMsg2  重连失败");
							message.what = 122;
							message.arg2 = 1;
							message.obj = "重连失败!失败原因:"
									+ com.util.ResourceLookup.readString(msgRec.data, 0,
											com.util.ResourceLookup.stringLength(msgRec.data, 0, 64));
							uiHandler.sendMessage(message);
							break;
						}
						com.util.Logger.log(" DealReconnectMsg3      错误的重连结果标志");
					}
					break;

				// Sit-down result; it is ignored once clientState is already 60. valueA 1 maps the
				// game id in valueB to GameConfig.mode (7→0, 12→1, 44→2), enters state 60, posts
				// message 1 and switches to the game music. Any other valueA posts the server's
				// text with what=122 and arg2 0.
				case 838 : {
						if (heartbeatTimer != null) {
							heartbeatTimer.reset();
							heartbeatTimer.callbackCode = 0;
						}
						if (60 != clientState) {
							com.util.Logger.log("DealSitDownMsg  msg.ValueA = " + msgRec.valueA);
							if (1 == msgRec.valueA) {
								if (clientState != 60) {
									com.util.Logger.log("msg.ValueB = " + msgRec.valueB);
									if (7 == msgRec.valueB) {
										app.config.GameConfig.mode = 0;
										MobclickAgent.onEvent(this, "tjmj");
									} else if (12 == msgRec.valueB) {
										app.config.GameConfig.mode = 1;
										MobclickAgent.onEvent(this, "tgmj");
									} else if (44 == msgRec.valueB) {
										app.config.GameConfig.mode = 2;
										MobclickAgent.onEvent(this, "tjgdf");
									}
									// From here on, packets without their own case are passed to
									// the game view by the default branch below.
									clientState = 60;
									uiHandler.sendEmptyMessage(1);
									soundManager.playMusic(R.raw.game, true);
								}
								break;
							}
							Message message = new Message();
							message.what = 122;
							message.arg2 = 0;
							message.obj = com.util.ResourceLookup.readString(msgRec.data, 0,
									com.util.ResourceLookup.stringLength(msgRec.data, 0, 64));
							uiHandler.sendMessage(message);
							com.util.Logger.log("入座返回错误:"
									+ com.util.ResourceLookup.readString(msgRec.data, 0,
											com.util.ResourceLookup.stringLength(msgRec.data, 0, 64)));
						}
					}
					break;

				// Command 839 is the one onHeartbeat sends, so its echo and 848 are accepted
				// without any action.
				case 839 :
				case 848 :
					break;

				// Server notice of up to 100 bytes of text, passed to the UI as what=140.
				case 840 : {
						String notice = com.util.ResourceLookup.readString(msgRec.data, 0,
								com.util.ResourceLookup.stringLength(msgRec.data, 0, 100));
						com.util.Logger.log("系统提示:" + notice);
						Message message = new Message();
						message.what = 140;
						message.obj = notice;
						uiHandler.sendMessage(message);
					}
					break;

				// Coin update keyed by valueA: 1 and 3 set the coin from the long at byte 0, 2
				// leaves it as is, 4 copies valueB into the token. Whenever valueB is non-zero it
				// is also posted as arg1 of what=150, including in case 4, where the same value
				// became the token.
				case 849 : {
						com.util.Logger.log("ShowGetCoin valueA = " + msgRec.valueA + "valueB = " + msgRec.valueB
								+ " coin = " + com.util.ResourceLookup.readLong(msgRec.data, (short) 0));
						if (1 == msgRec.valueA) {
							if (player != null) {
								player.coin = com.util.ResourceLookup.readLong(msgRec.data, (short) 0);
							}
						} else if (2 != msgRec.valueA) {
							if (3 == msgRec.valueA) {
								player.coin = com.util.ResourceLookup.readLong(msgRec.data, (short) 0);
							} else if (4 == msgRec.valueA) {
								player.token = msgRec.valueB;
							}
						}
						if (msgRec.valueB != 0) {
							Message message = new Message();
							message.what = 150;
							message.arg1 = msgRec.valueB;
							uiHandler.sendMessage(message);
						}
					}
					break;

				// valueA 1 blocks play, stores the amount from byte 0 in pendingCoin and posts
				// 220. Other values do nothing.
				case 854 : {
						if (1 == msgRec.valueA) {
							allowPlay = false;
							pendingCoin = com.util.ResourceLookup.readLong(msgRec.data, (short) 0);
							uiHandler.sendEmptyMessage(220);
						}
					}
					break;

				// Config file notice. valueB 1 loads and downloads the file at the URL in the
				// payload. valueB 2 with valueA 0 first deletes the local copy, then does the
				// same. valueB 2 with another valueA loads the existing local file. Other valueB
				// values do nothing.
				case 869 : {
						Context appContext = getApplicationContext();
						com.util.Logger.log("0x365 valueA=" + msgRec.valueA + " valueB=" + msgRec.valueB);
						if (msgRec.valueB == 1) {
							// The URL is decoded from the bytes before the C-string terminator,
							// with one byte taken off the measured length.
							short length = app.config3.ConfigUtils.cStringLength(msgRec.data);
							String fileUrl = app.config3.ConfigUtils.decodeGbkString(msgRec.data, length - 1);
							com.util.Logger.log("0x365-valueb=1-fileurl=" + fileUrl);
							app.config3.ConfigUtils.loadRemoteMatches(fileUrl, appContext);
							app.config3.ConfigDownloader.startDownload(fileUrl);
							break;
						}
						if (msgRec.valueB == 2) {
							if (msgRec.valueA == 0) {
								short length = app.config3.ConfigUtils.cStringLength(msgRec.data);
								String fileUrl = app.config3.ConfigUtils.decodeGbkString(msgRec.data, length - 1);
								com.util.Logger.log("0x365-valueB=2-fileurl=" + fileUrl);
								try {
									new File(app.config3.ConfigDownloader.filePath).delete();
								} catch (Exception e) {
									com.util.Logger.log(e.toString());
								}
								app.config3.ConfigUtils.loadRemoteMatches(fileUrl, appContext);
								app.config3.ConfigDownloader.startDownload(fileUrl);
								break;
							}
							try {
								app.config3.ConfigUtils.loadLocalMatches(app.config3.ConfigDownloader.filePath);
							} catch (RuntimeException e) {
								com.util.Logger.log(e.toString());
							} catch (Exception e) {
								com.util.Logger.log(e.toString());
							}
						}
					}
					break;

				// Any other command belongs to the table. If the sit-down has been accepted (state
				// 60) but the game view is not built yet, this thread sleeps in 50 ms steps until
				// it exists, so the game view never misses a packet in that gap. In state 50 the
				// packet is dropped.
				default :
					if (msgRec.index <= 0) {
						com.util.Logger.log("严重错误  消息index = " + msgRec.index);
					}
					com.util.Logger.log("clientState = " + clientState + "GameView = " + gameView);
					// 等待游戏界面创建完成
					while (60 == clientState && gameView == null) {
						Thread.sleep(50L);
					}
					if (60 == clientState) {
						gameView.onMessage(msgRec);
					}
					break;
			}
		} catch (Exception e) {
			com.util.Logger.log("Exception in phoneMajiongActivity dealmsg err:" + e.toString() + " msgRec.cmd "
					+ msgRec.cmd);
		}
	}

	/**
	 * Replaces any open loading dialog, so at most one is shown. The new one can be closed neither
	 * by the back key nor by touching outside; dismissLoading must close it.
	 */
	void showLoading(String tip) {
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		loadingDialog = new ExchangeDialog(PhoneMajiongActivity.this, tip);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	/**
	 * Queues the frame. If the queue refuses it, the call waits one second and queues it once
	 * more, ignoring the second result. The caller's thread blocks for that second. Without a
	 * socket client the frame is dropped.
	 */
	private void sendBytes(byte[] bytes) {
		if (socketClient != null) {
			if (!socketClient.enqueue(bytes)) {
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}

				socketClient.enqueue(bytes);
			}
		}
	}

	/**
	 * Shuts the activity down in order: saves the sound settings, closes the day-match module,
	 * game view, socket and sound, stops both timers, clears the static handler and the view
	 * references, then finishes. With exitAll set, the process ends before finish is reached.
	 * Exceptions are logged and stop the remaining steps.
	 */
	final void releaseResources()
	{
		try {
			com.util.Logger.log("phoneactivity ondestroy");
			com.util.Logger.log("music = " + com.game.GlobalFlags.musicOn
					+ " gamesound = " + com.game.GlobalFlags.effectsOn);
			com.stats.StatsReporter.getInstance().reportEvent("quit");
			com.prefs.PrefsStore ps = new com.prefs.PrefsStore(PhoneMajiongActivity.this);
			// The music and effect flags are written to the "record" preferences before anything
			// is released, so they are saved even if a later step throws.
			ps.putValue("music", Boolean.valueOf(com.game.GlobalFlags.musicOn), "record");
			ps.putValue("sound", Boolean.valueOf(com.game.GlobalFlags.effectsOn), "record");
			running = false;

			com.util.Logger.log("phoneactivity ondestroy1");
			if (dayMatchManager != null) {
				dayMatchManager.closeMatch();
				dayMatchManager = null;
				com.util.Logger.log("phoneactivity ondestroy2");
			}
			com.util.Logger.log("phoneactivity ondestroy3");

			com.util.Logger.log("phoneactivity ondestroy4");
			if (myApp != null) {
				myApp = null;
			}
			if (gameView != null) {
				gameView.release();
				gameView = null;
			}

			if (socketClient != null) {
				socketClient.close();
				socketClient = null;
			}
			com.util.Logger.log("phoneactivity socketGame ondestroy");
			if (soundManager != null) {
				soundManager.release();
				soundManager = null;

			}
			if (msgRec != null) {
				msgRec = null;
			}
			if (player != null) {
				player = null;
			}

			if (initThread != null) {
				initThread = null;
			}


			if (heartbeatTimer != null) {
				// heartbeatMode is switched off before the reference is dropped; the timer object
				// itself is not stopped here.
				heartbeatTimer.heartbeatMode = false;
				heartbeatTimer = null;
			}
			if (reconnectTimer != null) {
				reconnectTimer.heartbeatMode = false;
				reconnectTimer = null;
			}

			// Because uiHandler is static, clearing it affects any code that still posts to it,
			// including other instances.
			if (uiHandler != null) {
				uiHandler = null;
			}
			try {
				hallPeopleImage = null;
				accountImage = null;
				accountText = null;
				moneyImage = null;
				moneyText = null;
				musicButton = null;
				extendButton = null;
				switchAccountButton = null;
				shopButton = null;
				fudaiButton = null;
				exchangeButton = null;
				quickBeginButton = null;
				ruleButton = null;
				ruleBg = null;
				hallButton = null;
			}
			catch (Exception e) {
				com.util.Logger.log("releaseHallControls err :" + e.toString());
			}
			hallLayout = null;

			settingView = null;
			extendPopup = null;
			extendView = null;
			gameDialog = null;
			userName = null;
			userPwd = null;
			deviceId = null;
			// System.exit(0) comes before finish(), so with exitAll set the finish call is never
			// reached.
			System.gc();
			if (exitAll) {
				System.exit(0);
			}
			finish();
		} catch (Exception e) {
			com.util.Logger.log("Exception in phonemajiongActivity err:" + e.toString());
		}
	}

	/**
	 * Switches the content view to the hall layout, inflating it on the first call only. The first
	 * call also binds, sizes and wires every hall view; later calls just refresh the nickname and
	 * coin. player must be non-null by the time this runs.
	 */
	void showHall() {
		if (hallLayout == null) {
			com.util.Logger.log("showhall1");
			hallLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.hall, null);
			com.util.Logger.log("showhall2");
		}
		setContentView(hallLayout);
		com.util.Logger.log("first_initHall: " + firstInitHall);
		com.util.Logger.log("退出游戏快速游戏有米有被清掉： " + quickGame);
		if (firstInitHall) {
			firstInitHall = false;
			gameLogo = (ImageView) findViewById(R.id.gameLogo);
			hallPeopleImage = (ImageView) findViewById(R.id.hall_peopleimg);
			accountImage = (ImageView) findViewById(R.id.imgAccount);
			accountText = (TextView) findViewById(R.id.textAccount);
			moneyImage = (ImageView) findViewById(R.id.imgMoney);
			moneyText = (TextView) findViewById(R.id.textMoney);
			// With a scale of exactly 1.0 the text is 40.5 px. Otherwise it is offsetX × (density
			// × 40 + 0.5): with offsetX 0.6667 and density 1.5, 0.6667 × 60.5 ≈ 40.3 px.
			if (1.0 == app.config.GameConfig.offsetX) {
				com.util.Logger.log("inithallcontrols 进入density为1.0的适配");
				accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.config.GameConfig.offsetX * 40.5F);
				moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.config.GameConfig.offsetX * 40.5F);
			} else {
				accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						app.config.GameConfig.offsetX * (getResources().getDisplayMetrics().density * 40.0F + 0.5F));
				moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						app.config.GameConfig.offsetX * (getResources().getDisplayMetrics().density * 40.0F + 0.5F));
			}
			parentGrid = (GridView) findViewById(R.id.grid_parentlist);
			// Grid positions are 0, 1, 2 and 3, as onItemClick interprets them.
			parentGrid.setAdapter(new com.adapter.GameTypeAdapter(this));
			parentGrid.setOnItemClickListener(this);
			if (!parentGrid.hasFocus()) {
				com.util.Logger.log("初始化游戏种类聚焦");
				parentGrid.setFocusable(true);
				parentGrid.setFocusableInTouchMode(true);
				parentGrid.requestFocus();
			}
			childGrid = (GridView) findViewById(R.id.grid_childlist);
			dayMatchGrid = (GridView) findViewById(R.id.daymatch_hallmain_girdview);
			// The adapters wrap the same rooms lists that dealRoomInfoMsg appends to, so
			// refreshing the grid shows the added rooms without rebinding.
			if (tgRoomAdapter == null) {
				tgRoomAdapter = new com.adapter.RoomAdapter(getApplicationContext(), tgRoomList.rooms);
			}
			if (tjRoomAdapter == null) {
				tjRoomAdapter = new com.adapter.RoomAdapter(getApplicationContext(), tjRoomList.rooms);
			}
			if (gdRoomAdapter == null) {
				gdRoomAdapter = new com.adapter.RoomAdapter(getApplicationContext(), gdRoomList.rooms);
			}
			hallButton = (ImageButton) findViewById(R.id.hall_button);
			hallButton.setOnClickListener(this);
			ruleButton = (ImageButton) findViewById(R.id.hall_rule);
			ruleButton.setOnClickListener(this);
			ruleBg = (ImageView) findViewById(R.id.hall_rulebg);
			ruleBg.setVisibility(View.INVISIBLE);
			switchAccountButton = (ImageButton) findViewById(R.id.qiehuanzhanghao);
			switchAccountButton.setOnClickListener(this);
			quickBeginButton = (ImageButton) findViewById(R.id.quickbegin);
			quickBeginButton.setOnClickListener(this);
			shopButton = (ImageButton) findViewById(R.id.shangcheng);
			shopButton.setOnClickListener(this);
			exchangeButton = (ImageButton) findViewById(R.id.duihuanbn);
			exchangeButton.setOnClickListener(this);
			fudaiButton = (ImageButton) findViewById(R.id.fudai);
			fudaiButton.setOnClickListener(this);
			extendButton = (ImageButton) findViewById(R.id.extendButton);
			extendButton.setOnClickListener(this);
			musicButton = (ImageButton) findViewById(R.id.musicButton);
			musicButton.setOnClickListener(this);
			// The icon shows the action a press would take: music on shows the "close music"
			// image.
			if (com.game.GlobalFlags.musicOn) {
				musicButton.setBackgroundResource(R.drawable.hall_closemusic);
			} else {
				musicButton.setBackgroundResource(R.drawable.hall_openmusic);
			}
			// All these buttons share onFocusChange, which swaps each one's image between normal
			// and selected.
			parentGrid.setOnFocusChangeListener(this);
			switchAccountButton.setOnFocusChangeListener(this);
			quickBeginButton.setOnFocusChangeListener(this);
			shopButton.setOnFocusChangeListener(this);
			exchangeButton.setOnFocusChangeListener(this);
			fudaiButton.setOnFocusChangeListener(this);
			extendButton.setOnFocusChangeListener(this);
			musicButton.setOnFocusChangeListener(this);
			ruleButton.setOnFocusChangeListener(this);
			hallButton.setOnFocusChangeListener(this);

			// 按屏幕缩放比例调整大厅控件的位置和大小
			Resources resources = getApplicationContext().getResources();
			// Each size and margin is a dimension resource scaled by the screen ratio from
			// onCreate: a 300 px width with offsetX 0.6667 becomes 200 px. Widths and left margins
			// use offsetX, heights and top margins use offsetY.
			RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) gameLogo.getLayoutParams();
			int logoTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.gamelogo_margintop));
			int logoLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.gamelogo_marginleft));
			logoParams.width = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.gamelogo_width));
			logoParams.height = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.gamelogo_height));
			logoParams.setMargins(logoLeft, logoTop, 0, 0);

			RelativeLayout.LayoutParams peopleParams = (RelativeLayout.LayoutParams) hallPeopleImage.getLayoutParams();
			int peopleTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.imgpeople_margintop));
			int peopleLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.imgpeople_marginleft));
			peopleParams.width = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.imgpeople_width));
			peopleParams.height = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.imgpeople_height));
			peopleParams.setMargins(peopleLeft, peopleTop, 0, 0);

			RelativeLayout.LayoutParams accountParams = (RelativeLayout.LayoutParams) accountImage.getLayoutParams();
			int accountTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.account_margintop));
			int accountLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.account_marginleft));
			accountParams.width = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.account_width));
			accountParams.height = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.account_height));
			accountParams.setMargins(accountLeft, accountTop, 0, 0);

			RelativeLayout.LayoutParams moneyParams = (RelativeLayout.LayoutParams) moneyImage.getLayoutParams();
			int moneyTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.money_margintop));
			int moneyLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.money_marginleft));
			moneyParams.width = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.money_width));
			moneyParams.height = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.money_height));
			moneyParams.setMargins(moneyLeft, moneyTop, 0, 0);

			// The two text views only get margins; their sizes come from the text size set above.
			RelativeLayout.LayoutParams accountTextParams = (RelativeLayout.LayoutParams) accountText.getLayoutParams();
			int accountTextTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.textAccount_margintop));
			accountTextParams.setMargins((int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.textAccount_marginleft)), accountTextTop, 0, 0);

			RelativeLayout.LayoutParams moneyTextParams = (RelativeLayout.LayoutParams) moneyText.getLayoutParams();
			int moneyTextTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.textMoney_margintop));
			moneyTextParams.setMargins((int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.textMoney_marginleft)), moneyTextTop, 0, 0);

			RelativeLayout.LayoutParams switchParams = (RelativeLayout.LayoutParams) switchAccountButton.getLayoutParams();
			int switchTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.qiehuanzhanghao_margintop));
			int switchLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.qiehuanzhanghao_marginleft));
			switchParams.width = (int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.qiehuanzhanghao_width));
			switchParams.height = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.qiehuanzhanghao_height));
			switchParams.setMargins(switchLeft, switchTop, 0, 0);

			RelativeLayout.LayoutParams musicParams = (RelativeLayout.LayoutParams) musicButton.getLayoutParams();
			int musicTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.musicButton_margintop));
			int musicLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.musicButton_marginleft));
			musicParams.width = (int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.musicButton_width));
			musicParams.height = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.musicButton_height));
			musicParams.setMargins(musicLeft, musicTop, 0, 0);

			RelativeLayout.LayoutParams quickParams = (RelativeLayout.LayoutParams) quickBeginButton.getLayoutParams();
			int quickTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.quickbegin_margintop));
			int quickLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.quickbegin_marginleft));
			quickParams.width = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.quickbegin_width));
			quickParams.height = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.quickbegin_height));
			quickParams.setMargins(quickLeft, quickTop, 0, 0);

			RelativeLayout.LayoutParams shopParams = (RelativeLayout.LayoutParams) shopButton.getLayoutParams();
			int shopTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.shangcheng_margintop));
			int shopLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.shangcheng_marginleft));
			shopParams.width = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.shangcheng_width));
			shopParams.height = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.shangcheng_height));
			shopParams.setMargins(shopLeft, shopTop, 0, 0);

			RelativeLayout.LayoutParams exchangeParams = (RelativeLayout.LayoutParams) exchangeButton.getLayoutParams();
			int exchangeTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.duihuanbutton_margintop));
			int exchangeLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.duihuanbutton_marginleft));
			exchangeParams.width = (int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.duihuanbutton_width));
			exchangeParams.height = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.duihuanbutton_height));
			com.util.Logger.log("兑换width1: " + exchangeParams.width + " height: " + exchangeParams.height);
			exchangeParams.setMargins(exchangeLeft, exchangeTop, 0, 0);

			RelativeLayout.LayoutParams fudaiParams = (RelativeLayout.LayoutParams) fudaiButton.getLayoutParams();
			int fudaiTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.fudai_margintop));
			int fudaiLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.fudai_marginleft));
			fudaiParams.width = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.fudai_width));
			fudaiParams.height = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.fudai_height));
			fudaiParams.setMargins(fudaiLeft, fudaiTop, 0, 0);

			RelativeLayout.LayoutParams extendParams = (RelativeLayout.LayoutParams) extendButton.getLayoutParams();
			int extendTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.extendButton_margintop));
			int extendLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.extendButton_marginleft));
			extendParams.width = (int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.extendButton_width));
			extendParams.height = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.extendButton_height));
			extendParams.setMargins(extendLeft, extendTop, 0, 0);

			RelativeLayout.LayoutParams hallButtonParams = (RelativeLayout.LayoutParams) hallButton.getLayoutParams();
			int hallTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.hall_top));
			int hallLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.hall_left));
			hallButtonParams.width = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.hall_width));
			hallButtonParams.height = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.hall_height));
			hallButtonParams.setMargins(hallLeft, hallTop, 0, 0);

			RelativeLayout.LayoutParams ruleParams = (RelativeLayout.LayoutParams) ruleButton.getLayoutParams();
			int ruleTop = (int) (app.config.GameConfig.offsetY * resources.getDimension(R.dimen.hall_rule_top));
			int ruleLeft = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.hall_rule_left));
			ruleParams.width = (int) (app.config.GameConfig.offsetX * resources.getDimension(R.dimen.hall_rule_width));
			ruleParams.height = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.hall_rule_height));
			ruleParams.setMargins(ruleLeft, ruleTop, 0, 0);

			// The grids keep their layout sizes and get all four margins scaled, so they stretch
			// to the space left between them.
			RelativeLayout.LayoutParams parentGridParams = (RelativeLayout.LayoutParams) parentGrid.getLayoutParams();
			parentGridParams.topMargin = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.hall_gridparentlist_top));
			parentGridParams.leftMargin = (int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.hall_gridparentlist_left));
			parentGridParams.bottomMargin = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.hall_gridparentlist_bottom));
			parentGridParams.rightMargin = (int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.hall_gridparentlist_right));

			RelativeLayout.LayoutParams childGridParams = (RelativeLayout.LayoutParams) childGrid.getLayoutParams();
			childGridParams.topMargin = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.hall_gridchildlist_top));
			childGridParams.leftMargin = (int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.hall_gridchildlist_left2));
			childGridParams.bottomMargin = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.hall_gridchildlist_bottom));
			childGridParams.rightMargin = (int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.hall_gridchildlist_right));

			RelativeLayout.LayoutParams dayMatchGridParams = (RelativeLayout.LayoutParams) dayMatchGrid.getLayoutParams();
			dayMatchGridParams.topMargin = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.dmhallmain_grid_top));
			dayMatchGridParams.leftMargin = (int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.dmhallmain_grid_left));
			dayMatchGridParams.bottomMargin = (int) (app.config.GameConfig.offsetY
					* resources.getDimension(R.dimen.dmhallmain_grid_bottom));
			dayMatchGridParams.rightMargin = (int) (app.config.GameConfig.offsetX
					* resources.getDimension(R.dimen.dmhallmain_grid_right));
		}
		// The coin text is refreshed on every call, but the nickname only when it is set;
		// otherwise the previous text stays.
		if (player.nickName != null) {
			accountText.setText(player.nickName);
		}
		moneyText.setText(Long.toString(player.coin));
	}

	/**
	 * Sends a heartbeat (cmd 839) only while no reconnect is in progress and the player is logged
	 * in. onDisconnected clears loggedIn, so heartbeats stop until a reconnect or login reply sets
	 * it again.
	 */
	@Override
	public final void onHeartbeat() {
		if (!socketClient.reconnecting) {
			if (player != null) {
				if (player.loggedIn == 1) {
					com.game.Packet cmsg = new com.game.Packet();
					cmsg.cmd = 839;
					cmsg.target = -1;

					// The send counter wraps at 65535 and is stored as a short: 65536 becomes 1,
					// and 40000 becomes −25536 after the cast. Each heartbeat takes the next
					// counter value.
					short index = (short) (app.config.GameConfig.sendIndex % 65535);
					cmsg.index = index;
					app.config.GameConfig.sendIndex++;

					byte[] msg = com.util.ResourceLookup.encode(cmsg);
					sendBytes(msg);
				}
			}
		}
	}

	/**
	 * Maps the step code of an expired timer to a message: 10 is the table-entry timeout, 20 the
	 * room-list timeout armed by onItemClick, 30 the login timeout. For those three, nothing
	 * happens once state 60 is reached. Any other non-zero code still posts 122, with a null text.
	 */
	@Override
	public final void onStepFinished(byte step) {
		try {
			com.util.Logger.log("phonemajiong deoevent_step = " + step);
			if (step != 0) {
				byte event_step = step;

				String errInfo = null;
				if (10 == event_step) {
					if (60 == clientState) {
						return;
					}

					errInfo = "进入游戏超时,请重新入座!";
				} else if (20 == event_step) {
					if (60 == clientState) {
						return;
					}

					errInfo = "请求房间信息超时,请稍候请求房间信息!";

				} else if (30 == event_step) {
					if (60 == clientState) {
						return;
					}

					errInfo = "登陆游戏超时,请检查网络重新登陆";
				}

				// The timer is reset and its code cleared before reporting, so one timeout
				// produces one message.
				if (heartbeatTimer != null) {
					heartbeatTimer.reset();
					heartbeatTimer.callbackCode = 0;
				}
				Message msg = new Message();
				msg.what = 122;
				msg.arg1 = event_step;
				// Only the login timeout sets arg2 to 1; the others post arg2 0.
				if (30 == event_step)
					msg.arg2 = 1;
				else
					msg.arg2 = 0;
				msg.obj = errInfo;

				uiHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			com.util.Logger.log("Exception in phonemajiongActivity doEvent_step  err:" + e.toString());
		}

	}

	/**
	 * Stores the pushed coin and updates the hall text. moneyText must already be bound by
	 * showHall.
	 */
	@Override
	public final void onTick(long coin) {

		player.coin = coin;
		moneyText.setText(Long.toString(player.coin));
	}

	/**
	 * Passes the notice text to the chat view; gameDialog must be set by the time notices arrive.
	 */
	@Override
	public final void onNotice(String text) {
		gameDialog.appendMessage(text);
	}

	/**
	 * msgType 0 shows a toast; any other value opens a dialog whose confirm listener receives the
	 * type and acts on it.
	 */
	public final void showMessage(String msg, byte msgType) {
		if (msgType == 0) {
			ToastUtil.makeText(PhoneMajiongActivity.this,
					msg, 0).show();
		} else {
			new AlertDialog.Builder(PhoneMajiongActivity.this)
					.setTitle("系统提示")
					.setMessage(msg)
					.setPositiveButton("确认",
							new TipDialogListener(PhoneMajiongActivity.this,
									msgType)).show();
		}
	}

	/**
	 * Plays the effect for the given resource id; after releaseResources has cleared the sound
	 * manager, the call is ignored.
	 */
	@Override
	public final void onCommand(short param) {
		com.util.Logger.log("PlayGameSound  hall000 rid =   " + param);
		if (soundManager != null) {
			com.util.Logger.log("PlayGameSound  hall rid =   " + param);
			soundManager.playEffect(param);
		}
	}

	/**
	 * Pauses or resumes the music only when music is switched on, so a paused state cannot switch
	 * muted music back on. Called from onPause and onRestart.
	 */
	@Override
	public final void onPausedChanged(boolean param) {
		if (soundManager != null) {
			if (com.game.GlobalFlags.musicOn) {
				if (param)
					soundManager.pauseMusic();
				else
					soundManager.resumeMusic();

			}

		}
	}

	/**
	 * Frames from the game view take the same queue-and-retry path as lobby requests.
	 */
	@Override
	public final void onFrame(byte[] data) {
		com.util.Logger.log("add msg to send");
		sendBytes(data);

	}

	@Override
	public final void onRoundEnd() {
		uiHandler.sendEmptyMessage(180);
	}

	@Override
	public final void onStepChanged(byte code) {
	}

	/**
	 * true means the socket came back: a reconnect request (cmd 864) carrying the uid, the old
	 * token and the last server index is sent directly, retrying once a second. false posts
	 * what=122 with arg2 1 asking for a new login. Both paths clear the client's reconnecting
	 * flag, which lets onHeartbeat send again.
	 */
	@Override
	public final void onConnectionChanged(boolean param) {
		if (param) {

			int token = player.token;
			short index = player.index;
			int uId = player.uid;

			com.util.Logger.log("发送重连指令    token = ***"
					+ "msg_index = " + index);

			com.game.Packet cmsg = new com.game.Packet();

			cmsg.cmd = 864;
			cmsg.target = -1;
			cmsg.valueA = uId;
			// Unlike onHeartbeat, this reads the send counter without advancing it.
			short msg_index = (short) (app.config.GameConfig.sendIndex % 65535);
			cmsg.index = msg_index;

			// 带上原有token
			cmsg.data = com.util.ResourceLookup.writeInt(cmsg.data, 0, token);

			// 带上断线前的消息索引
			cmsg.data[5] = (byte) (index >> 8);
			// The index goes in low byte first: index 0x0102 puts 0x02 in byte 4 and 0x01 in byte
			// 5.
			cmsg.data[4] = (byte) index;

			byte[] msg = com.util.ResourceLookup.encode(cmsg);
			// Each failed send sleeps one second. The check runs after the sleep and before the
			// increment, so the loop stops after the 12th failure, about 12 seconds, whether or
			// not any send succeeded.
			byte count = 0;
			while (socketClient != null && !socketClient.sendPacket(msg)) {
				try {
					Thread.sleep(1000);
					if (count++ > 10) {
						break;
					}
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// reconnecting is cleared even if every send failed, so heartbeats go out again on the
			// restored socket.
			if (socketClient != null) {
				socketClient.reconnecting = false;
			}


			com.util.Logger.log("发送重连指令!");
		}
		else
		{
			com.util.Logger.log("重新连接失败!");

			Message msg = new Message();
			msg.what = 122;
			msg.arg2 = 1;
			msg.obj = "重连失败,请重新登陆游戏!";
			uiHandler.sendMessage(msg);
			if (socketClient != null) {
				socketClient.reconnecting = false;
			}

		}

	}

	/**
	 * Only at a table (state 60): closes the settings popup and asks before leaving. The wording
	 * warns of a coin penalty while a hand is in progress. In the hall nothing happens.
	 */
	@Override
	public final void onStateChange() {
		if (50 != clientState) {

			if (60 == clientState) {
				if (settingPopup != null && settingPopup.isShowing()) {
					settingPopup.dismiss();
				}

				if (gameView.renderer.table.inGame) {
					new AlertDialog.Builder(PhoneMajiongActivity.this)
							.setTitle("提示")
							.setMessage("您正在游戏中,退出会扣除金币,确定要退出？")
							.setNegativeButton("取消",
									new CancelLeaveListener(
											PhoneMajiongActivity.this))
							.setPositiveButton("确认",
									new ConfirmLeaveListener(
											PhoneMajiongActivity.this)).show();

				} else {
					new AlertDialog.Builder(PhoneMajiongActivity.this)
							.setTitle("提示")
							.setMessage("确认退出游戏到大厅？")
							.setNegativeButton("取消",
									new CancelLeaveListener(
											PhoneMajiongActivity.this))
							.setPositiveButton("确认",
									new ConfirmLeaveListener(
											PhoneMajiongActivity.this)).show();

				}
			}

		}

	}

	/**
	 * Stops the music; the sound manager must still exist.
	 */
	@Override
	public final void onFinish() {
		soundManager.stopMusic();
	}

	/**
	 * Leaving the results screen: asks for the room list of the room recorded for the local seat
	 * (players[0]), releases the game view, posts message 2 for the hall, restarts the hall music
	 * and gives focus back to the game-type grid if it is visible. The room id must be read before
	 * the view is released.
	 */
	@Override
	public final void onReset() {
		sendBytes(com.message.LobbyCommands
				.buildRoomListRequest(gameView.renderer.table.players[0].roomId));
		com.util.Logger.log("从战绩退出到游戏大厅!");

		gameView.release();
		gameView = null;

		uiHandler.sendEmptyMessage(2);

		soundManager.playMusic(R.raw.hall, true);
		com.util
				.Logger
				.log("gridParentList.getVisibility()： "
						+ parentGrid
								.getVisibility());
		com.util.Logger.log("gridParentList.hasFocus()： "
				+ parentGrid
						.hasFocus());

		if (parentGrid != null
				&& parentGrid.getVisibility() == View.VISIBLE) {
			if (!parentGrid.hasFocus()) {
				parentGrid.setFocusable(true);
				parentGrid
						.setFocusableInTouchMode(true);
				parentGrid.requestFocus();
			}
		}
	}

	/**
	 * Shows the reconnecting notice (what=123) and clears loggedIn, which stops heartbeats until a
	 * reconnect or login succeeds.
	 */
	@Override
	public final void onDisconnected() {
		Message msg = new Message();
		msg.what = 123;
		msg.obj = "与服务器断开连接,正在重连...";
		uiHandler.sendMessage(msg);
		player.loggedIn = 0;

	}

	/**
	 * Sends cmd 868 with the token in valueA. The send counter is read but not advanced.
	 */
	@Override
	public final void sendChat() {
		int token = player.token;

		com.game.Packet cmsg = new com.game.Packet();
		cmsg.cmd = 868;
		cmsg.target = -1;
		cmsg.valueA = token;
		short index = (short) (app.config.GameConfig.sendIndex % 65535);
		cmsg.index = index;
		com.util.Logger.log("发送聊天消息 index=" + index + " cmd=" + cmsg.cmd + " valueA="
				+ cmsg.valueA);
		byte[] msg = com.util.ResourceLookup.encode(cmsg);

		sendBytes(msg);
	}

	/**
	 * The chat popup is anchored to the game view, so it opens only at a table and only if it is
	 * not already showing.
	 */
	@Override
	public final void openChat() {
		if (gameDialog != null && gameView != null && !gameDialog.getPopup().isShowing()) {
			gameDialog.getPopup().showAtLocation(gameView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * exitAll is set only if the login screen still exists; either way this activity finishes
	 * through finish(), not releaseResources.
	 */
	@Override
	public final void finishAll() {
		if (LoginActivity.instance != null) {
			exitAll = true;

			LoginActivity.instance.finish();
		}

		finish();
	}

	/**
	 * Only in state 60: asks for the current room's list, releases the game view and returns to
	 * state 50. Calling it again in the hall does nothing.
	 */
	@Override
	public final void onGameExit() {
		if (clientState == 60) {
			com.util.Logger.log("退出游戏到大厅1111!");

			if (gameView != null) {
				sendBytes(com.message.LobbyCommands
						.buildRoomListRequest(gameView.renderer.table.players[0].roomId));

				gameView.release();
				gameView = null;
			}

			clientState = 50;
		}
	}

	@Override
	public final void playGameMusic() {
		soundManager.playMusic(R.raw.game, true);
	}

	/**
	 * Posts the hall-show message, switches to hall music, then sleeps 30 ms on the calling
	 * thread.
	 */
	@Override
	public final void showHallAfterDelay() {
		try {
			uiHandler.sendEmptyMessage(2);
			soundManager.playMusic(R.raw.hall, true);
			Thread.sleep(30);
		} catch (InterruptedException e) {
			com.util.Logger.log("InterruptedException err in noticeHallShow " + e.toString());
		}
	}

	/**
	 * The three ad callbacks only forward what codes 410, 411 and 412 to the handler.
	 */
	@Override
	public final void onShowAd1() {
		uiHandler.sendEmptyMessage(410);
	}

	@Override
	public final void onShowAd2() {
		uiHandler.sendEmptyMessage(411);
	}

	@Override
	public final void onShowAd3() {
		uiHandler.sendEmptyMessage(412);
	}

	/**
	 * Result of the payment screen started with request code 1000. A result of 0 means success: it
	 * re-allows play and starts RechargeThread with the start time recorded. Any other code,
	 * including a missing extra (default 1), shows a failure toast. A null Intent is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000) {
			if (data != null) {
				int payCode = data.getIntExtra("result", 1);
				if (payCode == 0) {
					com.util.Logger.log("PhoneMajiongActivity  支付成功!");

					ToastUtil.makeText(PhoneMajiongActivity.this,
							"正在充值中,请稍后查询", 0).show();
					rechargeStartTime = System.currentTimeMillis();
					allowPlay = true;
					rechargeThread = new RechargeThread(this);
					rechargeThread.start();
				} else {

					ToastUtil.makeText(PhoneMajiongActivity.this,
							"购买失败", 0).show();

					com.util.Logger.log("PhoneMajiongActivity  支付失败!");

				}

			}

		}
	}

	/**
	 * Dispatch for every hall button that registered this listener; the ids match those wired in
	 * showHall.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.musicButton : {
					// 总音量开关
					soundManager.setMusicEnabled(!com.game.GlobalFlags.musicOn);

					// setMusicEnabled above already received the new value, and only now is the
					// shared flag flipped, so the two agree again.
					com.game.GlobalFlags.musicOn = !com.game.GlobalFlags.musicOn;

					// The settings checkbox mirrors the same flag, so toggling from the hall keeps
					// the settings popup in step.
					if (com.game.GlobalFlags.musicOn)
						bgMusicCheckbox
								.setBackgroundResource(R.drawable.setting_bgmusic_press);// true
					else
						bgMusicCheckbox
								.setBackgroundResource(R.drawable.setting_bgmusic_normal);

					if (com.game.GlobalFlags.musicOn) {
						musicButton
								.setBackgroundResource(R.drawable.hall_closemusic);
						if (musicButton.hasFocus()) {
							musicButton
									.setBackgroundResource(R.drawable.hall_closemusic_select);
						}
					} else {
						musicButton
								.setBackgroundResource(R.drawable.hall_openmusic); // 表示关闭音效
						if (musicButton.hasFocus()) {
							musicButton
									.setBackgroundResource(R.drawable.hall_openmusic_select);
						}
					}

				}
				break;

			// At the top level (backType 1) this leaves the whole app: it disables the button
			// against double presses, sends a table query for the uid, waits 20 ms so the frame
			// can be queued, closes the login screen and tears everything down. At levels 2 and 3
			// it acts like back, returning to the game-type grid.
			case R.id.qiehuanzhanghao : {
					com.util.Logger.log("hall点击切换账号  backType=" + backType);

					if (backType == 1) {

						switchAccountButton
								.setClickable(false);

						if (player != null) {
							sendBytes(com.message.LobbyCommands
									.buildTableQuery(player.uid));

						}

						try {
							Thread.sleep(20);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}

						MobclickAgent.onEvent(this, "loginout");
						com.util.Logger.log("切换账号退出整个程序!");

						if (LoginActivity.instance != null) {
							exitAll = true;

							LoginActivity.instance.finish();
						}

						// If the login screen was still alive, exitAll was set just above, so this
						// ends the process.
						releaseResources();


					} else if (backType == 2) {
						parentGrid.setVisibility(View.VISIBLE);

						childGrid.setVisibility(View.INVISIBLE);

						gameLogo
								.setImageResource(R.drawable.laizigame);

						backType = 1;

					} else if (backType == 3) {

						parentGrid.setVisibility(View.VISIBLE);

						dayMatchGrid
								.setVisibility(View.INVISIBLE);

						gameLogo
								.setImageResource(R.drawable.laizigame);

						backType = 1;
					}

				}
				break;

			case R.id.shangcheng : {
					ToastUtil.makeText(PhoneMajiongActivity.this, "功能暂未开放",
							0).show();
				}
				break;

			// Opens the exchange screen with the current user name; FLAG_ACTIVITY_CLEAR_TOP keeps
			// a single copy of it on the stack.
			case R.id.duihuanbn : {
					com.util.Logger.log("兑换按钮点击： ");

					Intent exchangeIntent = new Intent();
					exchangeIntent.setClass(PhoneMajiongActivity.this,
							ExchangeActivity.class);
					exchangeIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					exchangeIntent.putExtra("uname", this.userName);
					startActivity(exchangeIntent);
				}
				break;

			// Asks for the game-7 room list and sets quickGame, so that the first reply joins its
			// first room in dealRoomInfoMsg instead of showing the list.
			case R.id.quickbegin : {
					com.util.Logger.log("点击快速开始游戏时quickbegin必须是false否则必错："
							+ quickGame + " isTryGame: " + tryGame);
					sendBytes(com.message.LobbyCommands
							.buildRoomListRequest(7));
					quickGame = true;
				}
				break;

			case R.id.fudai : {
					ToastUtil.makeText(PhoneMajiongActivity.this, "功能暂未开放",
							0).show();
				}
				break;

			// Toggles the promotion popup; its view and size are set up in onCreate.
			case R.id.extendButton : {
					if (extendPopup != null) {
						if (!extendPopup.isShowing()) {
							com.util.Logger.log("推广按钮！");
							extendPopup
									.showAtLocation(extendView, Gravity.CENTER,
											0, 0);
						} else {
							extendPopup.dismiss();
						}
					}
				}
				break;

			// Shows or hides the rules image. In the hall, any key press also hides it through
			// onKeyDown.
			case R.id.hall_rule :
				if (ruleBg.getVisibility() == View.VISIBLE) {
					ruleBg.setVisibility(View.GONE);
				} else {
					ruleBg.setVisibility(View.VISIBLE);
				}

				break;

			default :
				break;

		}


	}

	/**
	 * Sets up the landscape full-screen window, the screen scale, the intent data, the device id,
	 * the handler, room lists, timers, sound, the three worker threads and both popups, in that
	 * order. The hall itself is built later by showHall. Any exception ends setup at that point
	 * with only a log line, leaving the later fields unset.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			currentActivity = this;
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			getWindow().setFlags(
					android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,

					android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// The scale is computed only while both factors are still 0, so it is worked out once
			// per process and kept across recreations.
			if (0 == app.config.GameConfig.offsetX
					&& 0 == app.config.GameConfig.offsetY) {

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				// The larger side is taken as the width whatever the current orientation, since
				// the game runs in landscape.
				int screenHeight = dm.widthPixels;
				int screenWidth = dm.heightPixels;

				// 按横屏计算，宽取较大的一边
				if (screenWidth < screenHeight) {
					int temp = screenWidth;
					screenWidth = screenHeight;
					screenHeight = temp;
				}
				// Scales are measured against a 1920×1080 layout: a 1280×720 screen gives 0.6667
				// on both axes.
				app.config.GameConfig.offsetX = (float) (screenWidth / 1920.0);
				app.config.GameConfig.offsetY = (float) (screenHeight / 1080.0);

				com.util.Logger.log("screenHeight = "
						+ screenHeight + "screenHeight = " + screenWidth
						+ "  ConstVar.xZoom = " + app.config.GameConfig.offsetX
						+ "  ConstVar.yZoom = " + app.config.GameConfig.offsetY);

				System.out.println("screenHeight = "
						+ screenHeight + "screenHeight = " + screenWidth
						+ "  ConstVar.xZoom = " + app.config.GameConfig.offsetX
						+ "  ConstVar.yZoom = " + app.config.GameConfig.offsetY);
			}

			setContentView(R.layout.loginwait);

			// Optional extras: "try" marks try mode, "tryaccount" the try role, "rember" whether
			// to keep the password. username and userpwd may be null if absent.
			Intent intent = getIntent();
			if (intent.hasExtra("try")) {
				tryGame = intent.getBooleanExtra("try", false);
			}

			if (intent.hasExtra("tryaccount")) {
				tryAccount = intent.getCharExtra("tryaccount",
						(char) '0');
			}

			userName = intent.getStringExtra("username");
			userPwd = intent.getStringExtra("userpwd");

			com.stats.StatsReporter.getInstance().setUser(userName);

			if (intent.hasExtra("rember")) {
				rememberPwd = intent.getBooleanExtra("rember", false);
				com.util.Logger.log("rember_pwd = "
						+ rememberPwd);
			}

			TelephonyManager tm = (TelephonyManager) PhoneMajiongActivity.this
					.getSystemService(Context.TELEPHONY_SERVICE);

			// A TV box has no telephony id, and API 29+ refuses it: the login then goes without one.
			try {
				deviceId = tm.getDeviceId();
			} catch (Exception e) {
				com.util.Logger.log("getDeviceId err:" + e.toString());
			}
			// The device id falls back to an empty string, so the encoding below always receives a
			// non-null value.
			if (deviceId == null) {
				deviceId = "";
			}
			// The id is passed through Codec.encode twice, and the doubly encoded form is what
			// later goes to the day-match login.
			deviceId = com.util.Codec.encode(deviceId);
			deviceId = com.util.Codec.encode(deviceId);

			ImageView loading = (ImageView) this
					.findViewById(R.id.imgWait);
			waitAnimation = (AnimationDrawable) loading
					.getBackground();

			ViewTreeObserver vto2 = loading.getViewTreeObserver();

			// The listener is registered before the first draw, so the wait animation can be
			// started once the loading image has its size.
			vto2.addOnPreDrawListener(new PreDrawListener(this));

			// The handler must exist before MyApp.setHandler and before the threads below start,
			// since they post to it.
			uiHandler = new ControlHandler(this);

			myApp = (MyApp) getApplication();
			myApp.setHandler(uiHandler);
			tgRoomList = new com.model.RoomList();
			tjRoomList = new com.model.RoomList();
			gdRoomList = new com.model.RoomList();

			// Created without a step time; onItemClick sets callbackCode and seconds before each
			// start.
			heartbeatTimer = new app.countdown.StepTimer();
			heartbeatTimer.setListener(this);

			com.util.Logger.log("phoneActivity dayMatchMain 头");
			dayMatchManager = new app.match.DayMatchMain(PhoneMajiongActivity.this,
					this);
			com.util.Logger.log("phoneActivity dayMatchMain 尾");
			// Sound follows the saved flags, and hall music starts on the loading screen.
			if (soundManager == null) {
				soundManager = com.util.SoundManager.create(this);
				soundManager
						.setMusicEnabled(com.game.GlobalFlags.musicOn);
				soundManager
						.setEffectEnabled(com.game.GlobalFlags.effectsOn);
				soundManager.playMusic(R.raw.hall, true);
			}

			// All three threads start only after the handler, lists, timers and day-match module
			// exist.
			new WorkerThread(this).start();

			new StartupThread(this).start();

			initThread = new InitThread(PhoneMajiongActivity.this);
			initThread.start();

			LayoutInflater inflater = getLayoutInflater();
			settingView = inflater.inflate(R.layout.setting_main, null);


			// The settings popup is sized from a 720×405 design box, for example 480×270 on a
			// 1280×720 screen. It is focusable and closes on outside touches.
			settingPopup = new PopupWindow(settingView,
					(int) (app.config.GameConfig.offsetX * 720), (int) (app.config.GameConfig.offsetY * 405)
			);
			settingPopup.setFocusable(true);
			settingPopup.setOutsideTouchable(true);
			// 必须加这一句话否则OUT_TOUCH会不起作用
			settingPopup.setBackgroundDrawable(new BitmapDrawable(
					getApplicationContext().getResources()));

			volumeSeekBar = (SeekBar) settingView
					.findViewById(R.id.syssetting_seekbar_volume);
			bgMusicCheckbox = (ImageButton) settingView
					.findViewById(R.id.syssetting_cb_bgmusic);
			bgEffectCheckbox = (ImageButton) settingView
					.findViewById(R.id.syssetting_cb_bgeffect);

			volumeSeekBar.setOnFocusChangeListener(this);
			bgMusicCheckbox.setOnFocusChangeListener(this);
			bgEffectCheckbox.setOnFocusChangeListener(this);
			// Focus starts on the music checkbox, marked by the frame image, so the popup can be
			// used with a D-pad.
			if (!bgMusicCheckbox.hasFocus()) {
				bgMusicCheckbox.setFocusable(true);
				bgMusicCheckbox.setFocusableInTouchMode(true);
				bgMusicCheckbox
						.setImageResource(R.drawable.kuang);
				bgMusicCheckbox.requestFocus();
			}

			// Popup contents use fixed design pixels scaled by offsetX/offsetY rather than
			// dimension resources: each checkbox is 289×60, placed at x 57 and x 372, and both sit
			// at y 249.
			RelativeLayout.LayoutParams volumeSeekBarParams = (RelativeLayout.LayoutParams) volumeSeekBar
					.getLayoutParams();
			volumeSeekBarParams.setMargins(0, (int) (app.config.GameConfig.offsetY * 141), 0, 0);

			RelativeLayout.LayoutParams bgMusicCheckboxParams = (RelativeLayout.LayoutParams) bgMusicCheckbox
					.getLayoutParams();
			int left = (int) (app.config.GameConfig.offsetX * 57);
			int top = (int) (app.config.GameConfig.offsetY * 249);
			bgMusicCheckboxParams.width = (int) (app.config.GameConfig.offsetX * 289);
			bgMusicCheckboxParams.height = (int) (app.config.GameConfig.offsetY * 60);
			bgMusicCheckboxParams.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams bgEffectCheckboxParams = (RelativeLayout.LayoutParams) bgEffectCheckbox
					.getLayoutParams();
			left = (int) (app.config.GameConfig.offsetX * 372);
			top = (int) (app.config.GameConfig.offsetY * 249);
			bgEffectCheckboxParams.width = (int) (app.config.GameConfig.offsetX * 289);
			bgEffectCheckboxParams.height = (int) (app.config.GameConfig.offsetY * 60);
			bgEffectCheckboxParams.setMargins(left, top, 0, 0);

			// The bar starts from the sound manager's current volume; SettingSeekBarListener
			// handles later changes.
			volumeSeekBar.setProgress(soundManager.getVolume());

			if (com.game.GlobalFlags.musicOn)
				bgMusicCheckbox
						.setBackgroundResource(R.drawable.setting_bgmusic_press);// true
			else
				bgMusicCheckbox
						.setBackgroundResource(R.drawable.setting_bgmusic_normal);

			if (com.game.GlobalFlags.effectsOn)
				bgEffectCheckbox
						.setBackgroundResource(R.drawable.setting_gmusic_press);// true
			else
				bgEffectCheckbox
						.setBackgroundResource(R.drawable.setting_gmusic_normal);

			volumeSeekBar
					.setOnSeekBarChangeListener(new SettingSeekBarListener(this));

			bgMusicCheckbox
					.setOnClickListener(new BgMusicClickListener(this));
			bgEffectCheckbox.setOnClickListener(new BgEffectClickListener(this));

			// 推广页面
			extendView = inflater.inflate(R.layout.tuiguang_main, null);

			// The promotion popup is 1118×712 design pixels, about 745×474 on a 1280×720 screen.
			// Unlike the settings popup, an outside touch does not close it.
			extendPopup = new PopupWindow(extendView,
					(int) (app.config.GameConfig.offsetX * 1118), (int) (app.config.GameConfig.offsetY * 712)
			);
			extendPopup.setFocusable(true);
			extendPopup.setOutsideTouchable(false);
			// 必须加这一句话否则OUT_TOUCH会不起作用
			extendPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));

			twoCodeImage = (ImageView) extendView
					.findViewById(R.id.tuiguang_twoCode);
			RelativeLayout.LayoutParams twoCodeParam = (RelativeLayout.LayoutParams) twoCodeImage
					.getLayoutParams();
			twoCodeParam.width = (int) (app.config.GameConfig.offsetX * getResources().getDimension(
					R.dimen.tuiguang_twocode_width));
			twoCodeParam.height = (int) (app.config.GameConfig.offsetY * getResources().getDimension(
					R.dimen.tuiguang_twocode_height));
			twoCodeParam.setMargins(
					(int) (app.config.GameConfig.offsetX * getResources().getDimension(
							R.dimen.tuiguang_twocode_left)),
					(int) (app.config.GameConfig.offsetY * getResources().getDimension(
							R.dimen.tuiguang_twocode_top)), 0, 0);

			extendCloseButton = (ImageButton) extendView
					.findViewById(R.id.tuiguang_close);
			RelativeLayout.LayoutParams closeButtonParam = (RelativeLayout.LayoutParams) extendCloseButton
					.getLayoutParams();
			closeButtonParam.width = (int) (app.config.GameConfig.offsetX * getResources().getDimension(
					R.dimen.extendclose_button_width));
			closeButtonParam.height = (int) (app.config.GameConfig.offsetY * getResources().getDimension(
					R.dimen.extendclose_button_height));
			closeButtonParam.setMargins(
					(int) (app.config.GameConfig.offsetX * getResources().getDimension(
							R.dimen.extendclose_button_left)),
					(int) (app.config.GameConfig.offsetY * getResources().getDimension(
							R.dimen.extendclose_button_top)), 0, 0);
			extendCloseButton
					.setOnFocusChangeListener(this);
			// The close button gets focus and its selected image up front, so a remote-control
			// user can close the popup straight away.
			if (!extendCloseButton.hasFocus()) {
				extendCloseButton.setFocusable(true);
				extendCloseButton
						.setFocusableInTouchMode(true);
				extendCloseButton
						.setBackgroundResource(R.drawable.close_dialog_select);
				extendCloseButton.requestFocus();
				com.util.Logger.log("推广关闭按钮聚焦2： "
						+ extendCloseButton.hasFocus());
			}
			extendCloseButton.setOnClickListener(new CloseClickListener(this));

			com.util.Logger.log("oncreat尾");
		} catch (Exception e) {
			com.util.Logger.log("Exception in phonemajiong onCreate");
		}
	}

	/**
	 * Swaps each control between its normal and selected image as focus moves. The music button
	 * also picks the image by musicOn. The settings checkboxes add or clear a frame image instead
	 * of changing their background.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
			case R.id.grid_parentlist : {
					if (hasFocus) {

						// The game-type grid only gets the frame selector when focused; losing
						// focus just logs and keeps the selector.
						parentGrid.setSelector(R.drawable.kuang);
						com.util.Logger.log("游戏种类聚焦");
					} else {
						com.util.Logger.log("游戏种类不聚焦");
					}
				}
				break;

			case R.id.musicButton : {
					if (hasFocus) {

						if (com.game.GlobalFlags.musicOn) {
							musicButton
									.setBackgroundResource(R.drawable.hall_closemusic_select);
						} else {
							musicButton
									.setBackgroundResource(R.drawable.hall_openmusic_select);
						}
					} else {
						if (com.game.GlobalFlags.musicOn) {
							musicButton
									.setBackgroundResource(R.drawable.hall_closemusic);
						} else {
							musicButton
									.setBackgroundResource(R.drawable.hall_openmusic);
						}
					}
				}
				break;

			case R.id.qiehuanzhanghao : {
					if (hasFocus) {

						switchAccountButton
								.setBackgroundResource(R.drawable.hall_qiehuanzh_select);

					} else {
						switchAccountButton
								.setBackgroundResource(R.drawable.hall_qiehuanzh);
					}

				}
				break;

			case R.id.shangcheng : {
					if (hasFocus) {

						shopButton
								.setBackgroundResource(R.drawable.hall_shangcheng_select);

					} else {
						shopButton
								.setBackgroundResource(R.drawable.hall_shangcheng);
					}

				}
				break;

			case R.id.duihuanbn : {
					if (hasFocus) {

						exchangeButton
								.setBackgroundResource(R.drawable.hall_duihuan_select);

					} else {
						exchangeButton
								.setBackgroundResource(R.drawable.hall_duihuan);
					}

				}
				break;

			case R.id.quickbegin : {
					if (hasFocus) {

						quickBeginButton
								.setBackgroundResource(R.drawable.hall_quick_select);

					} else {
						quickBeginButton
								.setBackgroundResource(R.drawable.hall_quickbegin);
					}

				}
				break;

			case R.id.fudai : {
					if (hasFocus) {

						fudaiButton
								.setBackgroundResource(R.drawable.hall_fudai_select);

					} else {
						fudaiButton
								.setBackgroundResource(R.drawable.hall_fudai);
					}

				}
				break;

			case R.id.extendButton : {
					if (hasFocus) {

						extendButton
								.setBackgroundResource(R.drawable.hall_tuiguang_select);

					} else {
						extendButton
								.setBackgroundResource(R.drawable.hall_tuiguang);
					}

				}
				break;

			case R.id.hall_button : {
					if (hasFocus) {

						hallButton
								.setBackgroundResource(R.drawable.hall_select);

					} else {
						hallButton
								.setBackgroundResource(R.drawable.hall_selector);
					}

				}
				break;

			case R.id.hall_rule : {
					if (hasFocus) {

						ruleButton
								.setBackgroundResource(R.drawable.hall_rule_select);

					} else {
						ruleButton
								.setBackgroundResource(R.drawable.hall_rule_selector);
					}

				}
				break;

			case R.id.syssetting_seekbar_volume :
				if (hasFocus)
					com.util.Logger.log("音量聚焦");

				else
					com.util.Logger.log("音量不聚焦");

				break;

			case R.id.syssetting_cb_bgmusic :
				// Image resource 0 clears the frame, leaving only the background that shows the
				// on/off state.
				if (hasFocus)
					bgMusicCheckbox
							.setImageResource(R.drawable.gamekuang);
				else
					bgMusicCheckbox.setImageResource(0);

				break;

			case R.id.syssetting_cb_bgeffect :
				if (hasFocus)
					bgEffectCheckbox
							.setImageResource(R.drawable.gamekuang);
				else
					bgEffectCheckbox.setImageResource(0);

				break;
			default :
				break;

		}



	}

	/**
	 * Game-type grid: position 1 opens the day-match hall. Positions 0, 2 and 3 set
	 * GameConfig.mode to 0, 1 and 2 for games 7, 12 and 44. Each one shows the cached room list,
	 * or, when its count is still 0, requests the list and shows a loading dialog.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		com.util.Logger.log("gridParentList点击 position: " + position);
		if (1 == position) {
			com.util.Logger.log("click 竞技场按钮 dayMatchMain");
			if (dayMatchManager != null)
				dayMatchManager.showHall();
		}

		else if (position == 0) {
			com.util.Logger.log("gridParentList 点击天津麻将： " + tjRoomList.count);
			app.config.GameConfig.mode = 0;
			if (tjRoomList.count == 0) // 防止重复请求处理
			{
				sendBytes(com.message.LobbyCommands
						.buildRoomListRequest(7));

				// The loading dialog cannot be cancelled, so either a reply or the 15-second timer
				// with code 20, which reports the room-list timeout through onStepFinished, has to
				// end the wait.
				loadingRooms = true;
				showLoading("正在获取房间列表...");
				heartbeatTimer.reset();
				heartbeatTimer.callbackCode = 20;
				heartbeatTimer.seconds = 15;
				heartbeatTimer.startStepTimer();
			} else {
				showRoomList(position);
			}

		} else if (2 == position) {
			com.util.Logger.log("gridParentList 点击塘沽麻将： " + tgRoomList.count);
			app.config.GameConfig.mode = 1;
			if (tgRoomList.count == 0) {
				sendBytes(com.message.LobbyCommands
						.buildRoomListRequest(12));
				loadingRooms = true;
				showLoading("正在获取房间列表...");
				heartbeatTimer.reset();
				heartbeatTimer.callbackCode = 20;
				heartbeatTimer.seconds = 15;
				heartbeatTimer.startStepTimer();

			} else

			{

				showRoomList(position);
			}
		} else if (3 == position) {
			com.util.Logger.log("gridParentList 点击天津刮大风麻将： " + gdRoomList.count);
			app.config.GameConfig.mode = 2;
			if (gdRoomList.count == 0) {
				sendBytes(com.message.LobbyCommands
						.buildRoomListRequest(44));
				loadingRooms = true;
				showLoading("正在获取房间列表...");
				heartbeatTimer.reset();
				heartbeatTimer.callbackCode = 20;
				heartbeatTimer.seconds = 15;
				heartbeatTimer.startStepTimer();
			} else {
				showRoomList(position);
			}
		}

	}

	/**
	 * Returns true (consumed) by default. Menu toggles the settings popup. In the hall, other keys
	 * first close the rules image or move focus between the promotion and shop buttons. Back steps
	 * down one level or asks to leave. Any other key goes to the default handling. An exception
	 * falls back to the default handling as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		try {
			// At a table with keyboard play enabled, every key is also passed to the game view.
			// The checks below still run, so back and menu still open their dialogs.
			if (60 == clientState && gameView != null && gameView.renderer.table.keyboardEnabled) {
				com.util.Logger.log("进入键盘操作");
				gameView.onKeyDown(keyCode);
			}

			// Keys are also forwarded to the day-match game view while that module's own state is
			// 20.
			if (dayMatchManager != null && 20 == dayMatchManager.clientState
					&& dayMatchManager.gameView != null) {
				com.util.Logger.log("进入竞技场键盘操作");
				dayMatchManager.gameView.onKeyDown(keyCode);
			}

			if (KeyEvent.KEYCODE_MENU == keyCode) {
				if (settingPopup != null) {
					if (!settingPopup.isShowing()) {
						settingPopup.showAtLocation(settingView,
								Gravity.CENTER, 0, 0);
					} else {
						settingPopup.dismiss();
					}
				}
			}

			else {

				// These D-pad moves link the promotion and shop buttons directly; each move
				// returns at once so the normal focus search does not run.
				if (50 == clientState) {
					if (ruleBg.getVisibility() == View.VISIBLE) {
						ruleBg.setVisibility(View.INVISIBLE);
						return handled;
					}
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
							&& extendButton.hasFocus()) {
						shopButton.setFocusable(true);
						shopButton.setFocusableInTouchMode(true);
						shopButton
								.setBackgroundResource(R.drawable.hall_shangcheng_select);
						shopButton.requestFocus();
						return handled;
					}
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
							&& shopButton.hasFocus()) {
						extendButton.setFocusable(true);
						extendButton.setFocusableInTouchMode(true);
						extendButton
								.setBackgroundResource(R.drawable.hall_tuiguang_select);
						extendButton.requestFocus();
						return handled;
					}
				}

				// 检测keycode是不是返回键
				if (KeyEvent.KEYCODE_BACK == keyCode) {

					// The day-match module gets the back key first. Only when it is absent or does
					// not consume the key does the lobby handle it.
					if (dayMatchManager == null
							|| !dayMatchManager.onBackKey()) {

						if (50 == clientState) {
							com.util.Logger.log("大厅返回：backType： " + backType);

							// At the top level, back asks before exiting; ConfirmGameExitListener
							// runs on confirm.
							if (backType == 1) {
								new AlertDialog.Builder(PhoneMajiongActivity.this).setTitle("提示")
										.setMessage("确认退出游戏？")
										.setNegativeButton("取消", new CancelLeaveListener(PhoneMajiongActivity.this))
										.setPositiveButton("确认", new ConfirmGameExitListener(PhoneMajiongActivity.this))
										.show();
							} else if (2 == backType) {
								com.util.Logger.log("普通游戏房间界面返回父游戏上一层");
								parentGrid.setVisibility(View.VISIBLE);
								childGrid.setVisibility(View.INVISIBLE);
								gameLogo.setImageResource(R.drawable.laizigame);
								backType = 1;

							} else if (3 == backType) {
								com.util.Logger.log("竞技游戏界面返回父游戏上一层");
								parentGrid.setVisibility(View.VISIBLE);
								dayMatchGrid.setVisibility(View.INVISIBLE);
								gameLogo.setImageResource(R.drawable.laizigame);
								backType = 1;

							} else
								com.util.Logger.log("onkeydown : client = 50 backtype: " + backType);


						} else if (60 == clientState) {
							// At a table, the first back press only closes an open settings popup;
							// the next one opens the leave dialog.
							if (settingPopup != null && settingPopup.isShowing()) {
								settingPopup.dismiss();
							}

							else {
								if (gameView.renderer.table.inGame) {
									new AlertDialog.Builder(PhoneMajiongActivity.this)
											.setTitle("提示")
											.setMessage("您正在游戏中,退出会扣除金币,确定要退出？")
											.setNegativeButton("取消", new CancelLeaveListener(PhoneMajiongActivity.this))
											.setPositiveButton("确认", new ConfirmLeaveListener(PhoneMajiongActivity.this))
											.show();
								} else {
									new AlertDialog.Builder(PhoneMajiongActivity.this)
											.setTitle("提示")
											.setMessage("确认退出游戏到大厅？")
											.setNegativeButton("取消", new CancelLeaveListener(PhoneMajiongActivity.this))
											.setPositiveButton("确认", new ConfirmLeaveListener(PhoneMajiongActivity.this))
											.show();
								}

							}

						}
					}

				} else {
					// Only keys other than menu and back reach the default handling here.
					handled = super.onKeyDown(keyCode, event);
				}
			}
		} catch (Exception e) {
			com.util.Logger.log("PhoneMajiongActivity onKeyDown err:" + e.toString());
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Reports the pause to the analytics agent and pauses the music through onPausedChanged.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		onPausedChanged(true);
	}

	/**
	 * Music resumes in onRestart, not onResume, so it restarts only after the activity was
	 * stopped, not after a short pause.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		onPausedChanged(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		// A game view that exists is asked to resync its renderer when the activity comes back to
		// the foreground.
		if (gameView != null) {
			gameView.syncRenderer();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Any touch the views leave unhandled closes both popups before the default handling runs.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		if (settingPopup != null)
			settingPopup.dismiss();

		if (extendPopup != null)
			extendPopup.dismiss();

		return super.onTouchEvent(event);
	}

	/**
	 * When the window regains focus (for example after a dialog closes), focus goes back to the
	 * grid that backType marks as current, so D-pad navigation resumes where it was.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasfocus)
	{
		com.util.Logger.log("onWindowFocusChanged: hasfocus: " + hasfocus);

		if (hasfocus) {
			com.util.Logger.log("onWindowFocusChanged: backType: " + (int) backType);
			if (3 == backType)
			{
				com.util.Logger.log("onWindowFocusChanged竞技场界面列表聚焦");
				if (dayMatchGrid != null) {
					dayMatchGrid.setFocusable(true);
					dayMatchGrid.setFocusableInTouchMode(true);
					dayMatchGrid.requestFocus();
				}
			} else if (2 == backType) {
				com.util.Logger.log("onWindowFocusChanged房间列表聚焦");
				if (childGrid != null) {
					childGrid.setFocusable(true);
					childGrid.setFocusableInTouchMode(true);
					childGrid.requestFocus();
				}
			} else if (1 == backType) {
				com.util.Logger.log("onWindowFocusChanged游戏种类聚焦");
				if (parentGrid != null) {
					parentGrid.setFocusable(true);
					parentGrid.setFocusableInTouchMode(true);
					parentGrid.requestFocus();
				}
			}
		}
	}


}
