/*
 * Carries out UI work on PhoneMajiongActivity for numeric codes posted to this handler, so work
 * started elsewhere reaches the views on the handler's thread. Each case reads or changes state it
 * shares with the activity: dialogs, grids, room lists, the player, clientState and backType. It
 * also calls the activity's own helpers. Any exception thrown while a message is handled is caught
 * and logged with its code, so one bad message does not stop later ones.
 */
package com.ixdato.mahjong;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.daymatch.hall.HallView;
import com.message.LobbyCommands;

final class ControlHandler extends Handler {
	final PhoneMajiongActivity activity;

	ControlHandler(PhoneMajiongActivity activity) {
		// The no-argument Handler constructor binds to the Looper of the thread that creates it,
		// so this object must be built on a thread that has one, such as the main thread.
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			com.util.Logger.log("control_handler-->msg.what=" + msg.what
					+ " msg.arg1=" + msg.arg1);
			switch (msg.what) {
			// Code 1 switches to the game screen. The GameView is created only on the first call
			// and reused after that, but a new chat popup is built on every call.
			case 1:
				// Cancel, dismiss, then clearLoadingDialog: codes 122, 140, 1000 and 220 repeat
				// this same sequence before they show their own message.
				if (activity.loadingDialog != null) {
					activity.loadingDialog.cancel();
					activity.loadingDialog.dismiss();
					activity.clearLoadingDialog();
				}
				if (activity.gameView == null) {
					activity.gameView = new GameView(activity);
					// 游戏状态的回调
					activity.gameView
							.setCallback(activity);
				}
				activity.setContentView(activity.gameView);
				activity.gameDialog = new com.chat.ChatView(activity);
				// A focusable, outside-touchable popup with a non-null background lets a tap
				// outside close it, and no input method is requested for it.
				activity.gameDialog.getPopup().setFocusable(true);
				activity.gameDialog.getPopup().setOutsideTouchable(true);
				activity.gameDialog.getPopup().setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(activity.getResources()));
				activity.gameDialog.getPopup().setInputMethodMode(android.widget.PopupWindow.INPUT_METHOD_NOT_NEEDED);

				break;
			// Code 2 returns to the hall. Open settings and chat popups are closed first, so none
			// is left showing over the game view that is released afterwards.
			case 2:
				if (activity.settingPopup != null) {
					if (activity.settingPopup.isShowing()) {
						activity.settingPopup.dismiss();
					}
				}
				if (activity.gameDialog != null) {
					if (activity.gameDialog.getPopup().isShowing()) {
						activity.gameDialog.getPopup().dismiss();
					}
				}
				// 注销到大厅
				activity.logoutGame();
				activity.showHall();
				activity.releaseGameView();
				activity.resetGameState();

				break;
			case 122:

				if (activity.loadingDialog != null) {
					activity.loadingDialog.cancel();
					activity.loadingDialog.dismiss();
					activity.clearLoadingDialog();
				}
				// Code 122 takes the error text from obj and a code from arg2 narrowed to a byte,
				// so values outside -128..127 wrap; for example, 200 becomes -56.
				String errMsg = (String) msg.obj;
				byte code = (byte) msg.arg2;
				activity.showMessage(errMsg, code);

				break;
			case 123:
				String messageStr = (String) msg.obj;
				activity.showLoading(messageStr);
				break;

			// Codes 130, 131 and 132 follow the same steps for the tg, tj and gd room lists. A
			// positive count refreshes that list's adapter and binds it to the child grid with a
			// room click listener. A count of zero shows a toast, and a negative count does
			// neither.
			case 130:
				activity.delRoomLoading();
				com.util.Logger.log("roomInfo = " + (int) activity.tgRoomList.count);
				if (activity.tgRoomList.count > 0) {
					if (activity.childGrid != null) {
						activity.tgRoomAdapter.notifyDataSetChanged();
						activity.childGrid.setAdapter(activity.tgRoomAdapter);
						activity.childGrid
								.setOnItemClickListener(new RoomItemClickListener(activity));
						// The room grid replaces the parent grid, backType becomes 2 and the timer
						// starts only while loadingRooms is set. Otherwise only the adapter and
						// listener change.
						if (activity.loadingRooms) {
							activity.parentGrid.setVisibility(View.GONE);
							activity.childGrid.setVisibility(View.VISIBLE);
							activity.backType = 2;
							activity.startTimer();
						}
					}

				} else if (activity.tgRoomList.count == 0) {
					ToastUtil.makeText(activity, "没有获取到房间信息,请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 131:
				activity.delRoomLoading();
				com.util.Logger.log("roomTjInfo.roomNum = " + (int) activity.tjRoomList.count);
				if (activity.tjRoomList.count > 0) {
					if (activity.childGrid != null) {
						activity.tjRoomAdapter.notifyDataSetChanged();
						activity.childGrid.setAdapter(activity.tjRoomAdapter);
						activity.childGrid
								.setOnItemClickListener(new RoomItemClickListener(activity));
						if (activity.loadingRooms) {
							activity.parentGrid.setVisibility(View.GONE);
							activity.childGrid.setVisibility(View.VISIBLE);
							// Of the three room-list cases, only this one also changes the hall
							// logo.
							activity.gameLogo
									.setImageResource(R.drawable.hall_logo_pt);
							activity.backType = 2;
							activity.startTimer();
						}
					}

				} else if (activity.tjRoomList.count == 0) {
					ToastUtil.makeText(activity, "没有获取到房间信息,请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 132:
				activity.delRoomLoading();
				com.util.Logger.log("roomTjgdfInfo = " + (int) activity.gdRoomList.count);
				if (activity.gdRoomList.count > 0) {
					if (activity.childGrid != null) {
						activity.gdRoomAdapter.notifyDataSetChanged();
						activity.childGrid.setAdapter(activity.gdRoomAdapter);
						activity.childGrid
								.setOnItemClickListener(new RoomItemClickListener(activity));
						if (activity.loadingRooms) {
							activity.parentGrid.setVisibility(View.GONE);
							activity.childGrid.setVisibility(View.VISIBLE);
							activity.backType = 2;
							activity.startTimer();
						}
					}

				} else if (activity.gdRoomList.count == 0) {
					ToastUtil.makeText(activity, "没有获取到房间信息,请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 140:
				if (activity.loadingDialog != null) {
					activity.loadingDialog.cancel();
					activity.loadingDialog.dismiss();
					activity.clearLoadingDialog();
				}
				String toastText = (String) msg.obj;
				ToastUtil.makeText(activity, toastText, Toast.LENGTH_LONG).show();
				break;
			case 150:
				// arg1 is the kind: 1 subsidy, 2 coins collected.
				if (1 == msg.arg1) {
					// Client state 60 gets a long toast asking the player to go back and sit
					// again; any other state gets a short tip.
					if (60 == activity.clientState) {
						ToastUtil
								.makeText(
										activity,
										"系统已经帮您成功领取低保,请返回大厅重新入座!",
										Toast.LENGTH_LONG)
								.show();
					} else {
						activity.showTip("领取低保成功!");
					}
				} else if (2 == msg.arg1) {
					activity.showTip("领取金币成功!");
				}

				// This refresh runs for every arg1, including values other than 1 and 2.
				activity.moneyText.setText(Long
						.toString(activity.player.coin));

				break;
			// Code 180 refreshes the time only while clientState is 60.
			case 180:
				if (60 == activity.clientState) {
					activity.refreshTime();
				}

				break;

			// Code 201 exits the program. An exit command for the player's uid is sent first if a
			// player exists. Resources are released and the login activity is finished only while
			// its static instance is set, and exitProgram runs in every case.
			case 201:

				if (activity.player != null) {
					byte[] temp = LobbyCommands
							.buildExit(activity.player.uid);
					activity.sendMsgToServer(temp);
				}

				// ************退出*********
				com.util.Logger.log("退出整个程序!");
				if (LoginActivity.instance != null) {
					activity.releaseResources();

					LoginActivity.instance.finish();
				}
				activity.exitProgram();
				break;

			// Code 203 toggles the settings popup, showing it centred over settingView when it is
			// hidden.
			case 203:
				if (activity.settingPopup != null) {
					if (activity.settingPopup.isShowing()) {
						activity.settingPopup.dismiss();
					} else {
						activity.settingPopup.showAtLocation(
								activity.settingView, Gravity.CENTER, 0, 0);
					}
				}
				break;

			// Code 400 sends a chat line built as nickname + "说道：" + obj, tagged with lastStep and
			// arg1 as the chat index; for example, nickname A with obj "hi" gives "A说道：hi".
			case 400:
				int chatindex = msg.arg1;
				String message = new StringBuilder(
						String.valueOf(activity.player.nickName)).append("说道：")
						.append(msg.obj).toString();
				com.util.Logger.log("发送聊天消息 :消息为" + message + " chatindex=" + chatindex);
				byte[] temp = LobbyCommands.buildChatMsg(
						activity.lastStep, message, chatindex);
				activity.sendMsgToServer(temp);
				break;
			// Code 410 shows the competition grid and sets backType 3. The hall adapter is bound
			// only when both the manager and the adapter exist, but the grid is shown in either
			// case.
			case 410:
				activity.backType = 3;
				if (activity.dayMatchManager != null
						&& HallView.getInstance().adapter != null) {
					activity.dayMatchGrid.setAdapter(HallView.getInstance().adapter);
				}

				activity.dayMatchGrid.setVisibility(View.VISIBLE);
				activity.parentGrid.setVisibility(View.INVISIBLE);
				activity.gameLogo.setImageResource(R.drawable.hall_logo_jj);
				break;
			// Code 411 goes back from the competition grid to the parent grid with backType 1, and
			// does so only when dayMatchGrid exists.
			case 411:
				if (activity.dayMatchGrid != null) {
					activity.dayMatchGrid.setVisibility(View.INVISIBLE);
					activity.parentGrid.setVisibility(View.VISIBLE);
					activity.gameLogo.setImageResource(R.drawable.laizigame);
					activity.backType = 1;
				}

				break;
			// Code 412 binds the competition adapter together with the listener that forwards taps
			// to the day-match manager.
			case 412:
				if (activity.dayMatchGrid != null) {
					activity.dayMatchGrid.setAdapter(HallView.getInstance().adapter);
					activity.dayMatchGrid
							.setOnItemClickListener(new CompetitionItemClickListener(activity));
				}

				break;
			// Code 1000 reports a failed coin claim once the loading dialog is closed.
			case 1000:
				if (activity.loadingDialog != null) {
					activity.loadingDialog.cancel();
					activity.loadingDialog.dismiss();
					activity.clearLoadingDialog();
				}
				activity.showTip("领取金币失败,请重新登陆领取金币,如果未领取成功,请联系客服!");

				break;
			// Code 220 adds pendingCoin to the local balance and shows the new total; each
			// delivery of this code adds the amount again.
			case 220:
				if (activity.loadingDialog != null) {
					activity.loadingDialog.cancel();
					activity.loadingDialog.dismiss();
					activity.clearLoadingDialog();
				}
				activity.showTip("您购买的" + activity.pendingCoin
						+ "金币已经成功到账");
				activity.player.coin = activity.player.coin
						+ activity.pendingCoin;
				activity.moneyText.setText(Long
						.toString(activity.player.coin));
				break;
			}// main switch
		} catch (Exception e) {
			com.util.Logger.log("Exception in initHandler" + " err:"
					+ e.toString() + " " + "msg.what = " + msg.what);
		}
	}

}
