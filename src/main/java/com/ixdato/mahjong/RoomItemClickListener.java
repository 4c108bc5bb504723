/*
 * Handles a tap on a room by sending a join request for it, choosing the room list, game name and
 * a fixed number from GameConfig.mode 0, 1 or 2. A missing, unconnected or closed socket stops it
 * with a re-login message before anything is sent. Each join then points the heartbeat timer at
 * code 10 for 15 seconds. The tap position arg2 must be a valid index into the chosen list's
 * rooms.
 */
package com.ixdato.mahjong;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import app.config.GameConfig;
import com.game.TextRun;
import com.message.LobbyCommands;

/**
 * 房间点击事件
 */
final class RoomItemClickListener implements OnItemClickListener {

	final PhoneMajiongActivity activity;

	RoomItemClickListener(PhoneMajiongActivity activity) {

		this.activity = activity;

	}

	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		com.util.Logger.log("入座点击事件游戏类型判断：" + (int) GameConfig.mode);
		if ((activity.socketClient == null)
				|| (!activity.socketClient.isConnected())
				|| (activity.socketClient.closed)) {
			activity.showLoading("与服务器断开连接,请重新登陆!");
			return;
		}

		if (GameConfig.mode == 0) {
			if (activity.tjRoomList != null) {
				// 游戏名称
				GameConfig.gameName = "天津麻将";
				// Each room is a TextRun: color is saved as the entry minimum, and startIndex is
				// what both the log and the join request use as the room id.
				GameConfig.roomMinCoin = ((TextRun) activity.tjRoomList.rooms
						.get(arg2)).color;// 房间所需的下限
				// 更新界面
				activity.showLoading("正在进入游戏中,请稍等...");
				com.util.Logger.log("进入游戏  roomid = "
						+ ((TextRun) activity.tjRoomList.rooms.get(arg2)).startIndex
						+ " 房间名为: "
						+ ((TextRun) activity.tjRoomList.rooms.get(arg2)).text);
				byte[] temp = LobbyCommands
						.buildRoomJoin(((TextRun) activity.tjRoomList.rooms.get(arg2)).startIndex,
								7);
				activity.sendMsgToServer(temp);
				// 等待进入房间时,不进行心跳包
				activity.heartbeatTimer.callbackCode = 10;
				activity.heartbeatTimer.seconds = 15;
				activity.heartbeatTimer.startStepTimer();
			} else {
				com.util.Logger.log("房间信息为空!");
			}

		} else if (1 == GameConfig.mode) {
			if (activity.tgRoomList != null) {
				// 游戏名称
				GameConfig.gameName = "塘沽";
				GameConfig.roomMinCoin = ((TextRun) activity.tgRoomList.rooms
						.get(arg2)).color;// 房间所需的下限
				// 更新界面
				activity.showLoading("正在进入游戏中,请稍等...");
				com.util.Logger.log("进入游戏  roomid = "
						+ ((TextRun) activity.tgRoomList.rooms.get(arg2)).startIndex
						+ " 房间名为: "
						+ ((TextRun) activity.tgRoomList.rooms.get(arg2)).text);
				byte[] temp = LobbyCommands
						.buildRoomJoin(((TextRun) activity.tgRoomList.rooms
								.get(arg2)).startIndex, 12);
				activity.sendMsgToServer(temp);
				// 等待进入房间时,不进行心跳包
				activity.heartbeatTimer.callbackCode = 10;
				activity.heartbeatTimer.seconds = 15;
				activity.heartbeatTimer.startStepTimer();
			} else {
				com.util.Logger.log("房间信息为空!");
			}

		} else if (2 == GameConfig.mode) {
			// A mode other than 0, 1 or 2 matches no branch, so the tap sends nothing.
			if (activity.gdRoomList != null) {
				// 游戏名称
				GameConfig.gameName = "刮大风";
				GameConfig.roomMinCoin = ((TextRun) activity.gdRoomList.rooms
						.get(arg2)).color;// 房间所需的下限
				// 更新界面
				activity.showLoading("正在进入游戏中,请稍等...");
				com.util.Logger.log("进入游戏  roomid = "
						+ ((TextRun) activity.gdRoomList.rooms.get(arg2)).startIndex
						+ " 房间名为: "
						+ ((TextRun) activity.gdRoomList.rooms.get(arg2)).text);
				byte[] temp = LobbyCommands
						.buildRoomJoin(((TextRun) activity.gdRoomList.rooms
								.get(arg2)).startIndex, 44);
				activity.sendMsgToServer(temp);
				// 等待进入房间时,不进行心跳包
				activity.heartbeatTimer.callbackCode = 10;
				activity.heartbeatTimer.seconds = 15;
				activity.heartbeatTimer.startStepTimer();
			} else {
				com.util.Logger.log("房间信息为空!");
			}

		}

	}
}
