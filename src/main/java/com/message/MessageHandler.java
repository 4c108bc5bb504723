/*
 * Turns server packets into changes on the shared table state, the per-seat Hand records, the
 * score-record view and the action-button controller. The static handlers take the packet plus the
 * objects they change, and index local seats through ResourceLookup.relativeSeat against
 * players[0].serverSeat, so index 0 is this client's own seat. Two GameState types are used:
 * readScore and readResultCards take com.game.GameState, the rest take
 * com.ixdato.mahjong.GameState. The instance handlers also need the Context kept by the
 * constructor for looking up resources by name. They call the listener without a null check, so
 * setListener must run before handleMultiple, dealCards or handleBanker.
 */
package com.message;

import android.content.Context;

import com.game.Packet;
import com.game.Hand;
import com.game.Tile;
import com.ixdato.mahjong.GameState;
import com.rendalix.ActionController;
import com.rendalix.ZhanJiView;
import app.render.RenderItem;
import app.config.GameConfig;
import com.util.Logger;
import com.util.ResourceLookup;

/**
 * 消息处理器
 * 负责处理服务器发送的各类指令，更新游戏状态
 */
public final class MessageHandler {
	
	/** 上下文 */
	Context context;

	/** 事件监听器 */
	PacketHandler listener;

	/** 构造函数 */
	public MessageHandler(final Context context){
		// The context is used only for ResourceLookup.getResourceId in handleSeatAssign,
		// setupPlayers and handleLaizi; release sets it back to null.
		this.context = context;
	}

	/** 排除零值，找出非零最小值，全为零时返回1 */
	private static int minNonZero(final int[] arr){
		byte len = (byte)arr.length;
		// The first pass seeds result with the last nonzero element, and the second pass lowers it
		// to the smallest one. For {0,4,2,0} the seed is 2 and the minimum stays 2; for {0,5,3}
		// the seed is 3, and 5 is not smaller, so 3 is returned. Negative entries count as nonzero
		// and can win.
		int result = 0;
		for(byte i = 0;i < len;i ++)
			if(arr[i] != 0)
				result = arr[i];
		for(byte i = 0;i < len;i ++)
			if(arr[i] != 0 && arr[i] < result)
				result = arr[i];
		// When every element is zero, or the array is empty, result is still 0 and 1 is returned
		// instead, so callers never get a zero.
		return (result == 0 ? 1 : result);
	}

	/** 处理换桌结果 - 根据服务器响应输出日志 */
	public static void reportSwapResult(final Packet packet){
		// Only valueA equal to 1 counts as success; every other value is logged as failure, and no
		// state is changed.
		if(1 == packet.valueA)
			Logger.log(new String("成功换桌且入座成功！"));
		else
			Logger.log(new String("换桌失败！"));
	}

	/** 读取得分信息 - 更新游戏状态中的分数数据 */
	public static void readScore(final Packet packet, final com.game.GameState gameState){
		// The low byte of valueB is logged as the base score and also stored in phase.
		Logger.log(new String("基础分:" + (byte)packet.valueB));
		gameState.phase = (byte)packet.valueB;
		// The round score is the 8-byte value at offset 0 of data. When the low byte of valueA is
		// 0 it is negated, so that byte carries the sign.
		gameState.roundScore = ResourceLookup.readLong(packet.data, (short)0);
		if((byte)packet.valueA == 0) gameState.roundScore = 0 - gameState.roundScore;
		long val1 = gameState.roundScore;
		// val2 and val3 both come from offset 16. val2 goes through readLong, while val3 builds
		// bytes 16..23 by hand, most significant first. Both are only logged next to the round
		// score and are not stored.
		long val2 = ResourceLookup.readLong(packet.data, (short)16);
		long val3 = (((long)(packet.data[16] & 0xff)) << 56) | (((long)(packet.data[17] & 0xff)) << 48) | (((long)(packet.data[18] & 0xff)) << 40) |
				(((long)(packet.data[19] & 0xff)) << 32) | (((long)(packet.data[20] & 0xff)) << 24) | (((long)(packet.data[21] & 0xff)) << 16) |
				(((long)(packet.data[22] & 0xff)) << 8) | ((long)(packet.data[23] & 0xff));
		Logger.log(new String("totalmoney = " + val1 + " totalmoney1 = " + val2 + " totalmoney2 = " + val3));
	}

	/** 读取战绩记录 - 处理玩家战绩和胡牌信息的显示 */
	public static void readSeatRecord(final Packet packet, final ZhanJiView zhanJiView, final GameState gameDesk){
		// The seat in the low four bits of packet.seat is turned into the local index that picks
		// both the view's seat and gameDesk.players.
		byte seatIndex = ResourceLookup.relativeSeat((byte)(packet.seat & 0xf), gameDesk.players[0].serverSeat);
		
		// 根据游戏类型处理基础分
		if(2 == GameConfig.mode)
			zhanJiView.baseScore = (short)ResourceLookup.readInt(packet.data, 74);
		else
			zhanJiView.baseScore = (short)(packet.valueA & 0xffff);
		
		// 处理得分
		if(zhanJiView.seats[seatIndex].roundScore > 0)
			zhanJiView.seats[seatIndex].elapsed = ResourceLookup.readLong(packet.data, (short)0);
		else
			zhanJiView.seats[seatIndex].elapsed = 0 - ResourceLookup.readLong(packet.data, (short)0);
		
		// 处理胡牌番数和杠番数
		zhanJiView.seats[seatIndex].scoreA = ResourceLookup.readShort(packet.data, 70);
		// scoreA and gangFan come from the shorts at offsets 70 and 72. scoreA may be negated
		// further down when no win kind is given.
		zhanJiView.seats[seatIndex].gangFan = ResourceLookup.readShort(packet.data, 72);
		
		// 处理胡牌类型
		int huPaiKind = ResourceLookup.readInt(packet.data, 78);
		// A positive kind from offset 78 appends the matching label to zhanJiView.label. The label
		// is appended to, not replaced, so it grows across calls until other code resets it. A
		// kind of zero or below takes the else branch and flips the sign of scoreA.
		if(huPaiKind > 0){
			switch(huPaiKind){
				case 16: zhanJiView.label += "捉5: "; break;
				case 256: zhanJiView.label += "提留龙： "; break;
				case 272: zhanJiView.label += "捉5龙："; break;
				case 4096: zhanJiView.label += "混吊："; break;
				case 4352: zhanJiView.label += "混吊龙："; break;
				case 8192: zhanJiView.label += "双混吊："; break;
				case 8208: zhanJiView.label += "双混捉5："; break;
				case 8448: zhanJiView.label += "双混吊龙："; break;
				case 8464: zhanJiView.label += "双混吊捉5龙："; break;
				case 65792: zhanJiView.label += "本混龙："; break;
				case 65808: zhanJiView.label += "本混捉5龙："; break;
				case 69888: zhanJiView.label += "混吊本混龙："; break;
				case 74000: zhanJiView.label += "双混吊本混捉5龙："; break;
				case 1048577: zhanJiView.label += "素的提溜："; break;
				case 1048592: zhanJiView.label += "素5: "; break;
				case 1048832: zhanJiView.label += "素龙："; break;
				case 1048848: zhanJiView.label += "素龙捉5："; break;
				case 16777217: zhanJiView.label += "有混明杠开提溜: "; break;
				case 16777232: zhanJiView.label += "有混明杠开捉5: "; break;
				case 16777473: zhanJiView.label += "明杠开龙："; break;
				case 16777488: zhanJiView.label += "明杠开捉5龙："; break;
				case 16781312: zhanJiView.label += "明杠开混吊："; break;
				case 16781568: zhanJiView.label += "明杠开混吊龙："; break;
				case 16785408: zhanJiView.label += "明杠开双混吊："; break;
				case 16785424: zhanJiView.label += "明杠开双混捉5："; break;
				case 16785664: zhanJiView.label += "明杠开双混吊龙："; break;
				case 16843008: zhanJiView.label += "明杠开本混龙："; break;
				case 16843024: zhanJiView.label += "明杠开本混捉5龙："; break;
				case 16847104: zhanJiView.label += "明杠开混吊本混龙："; break;
				case 17825793: zhanJiView.label += "明杠开素的提溜: "; break;
				case 17825808: zhanJiView.label += "明杠开素的捉5: "; break;
				case 17826048: zhanJiView.label += "明杠开素龙："; break;
				case 17826064: zhanJiView.label += "明杠开素龙捉5："; break;
				case 33554433: zhanJiView.label += "有混暗杠开提溜: "; break;
				case 33554448: zhanJiView.label += "有混暗杠开捉5: "; break;
				case 33554689: zhanJiView.label += "暗杠开龙："; break;
				case 33554704: zhanJiView.label += "暗杠开捉5龙："; break;
				case 33558528: zhanJiView.label += "暗杠开混吊："; break;
				case 33558784: zhanJiView.label += "暗杠开混吊龙："; break;
				case 33562624: zhanJiView.label += "暗杠开双混吊："; break;
				case 33562640: zhanJiView.label += "暗杠开双混捉5："; break;
				case 33562880: zhanJiView.label += "暗杠开双混吊龙："; break;
				case 33620224: zhanJiView.label += "暗杠开本混龙："; break;
				case 33620240: zhanJiView.label += "暗杠开本混捉5龙："; break;
				case 33624320: zhanJiView.label += "暗杠开混吊本混龙："; break;
				case 34603009: zhanJiView.label += "暗杠开素的提溜: "; break;
				case 34603024: zhanJiView.label += "暗杠开素的捉5: "; break;
				case 34603264: zhanJiView.label += "暗杠开素龙："; break;
				case 34603280: zhanJiView.label += "暗杠开素龙捉5："; break;
				// Any positive kind that no case lists appends a generic label and prints the raw
				// number to standard output.
				default:zhanJiView.label += "胡："; System.out.println("我也不晓得什么胡, hupaistyle = " + huPaiKind); break;
			}
		}
		else
			zhanJiView.seats[seatIndex].scoreA = (short)(0 - zhanJiView.seats[seatIndex].scoreA);
		Logger.log(new String("DealMsg17: seat=" + seatIndex + ",deskInfo.players[seat].coin=" + gameDesk.players[seatIndex].coin + ",drawZhanJi.zhanji[seat].isWiner=" + zhanJiView.seats[seatIndex].started + ",drawZhanJi.huPaiKind=" + zhanJiView.label + ",deskInfo.hupai_seat=" + gameDesk.huSeats + ",drawZhanJi.zhanji[seat].scoreA=" + zhanJiView.seats[seatIndex].scoreA + ",drawZhanJi.zhanji[seat].gangFan = " + zhanJiView.seats[seatIndex].gangFan + ",huPaiKind=" + huPaiKind + ",drawZhanJi.zhanji[seat].elapsed=" + zhanJiView.seats[seatIndex].elapsed));
	}

	/** 处理操作提示标志 - 更新按钮显示状态 */
	public static void handleActionFlags(final Packet packet, final GameState gameDesk, final ActionController actionController){
		boolean hasAction = false;
		// The operation bits are the upper 16 bits of valueA; the lower 16 bits are read
		// separately as the hu flag word in the bit-7 case.
		short opt = (short)(packet.valueA >> 16);

		// Every listed button is first reset to state 2 and made visible, then the fixed set below
		// is hidden. The steps further down switch on only what this packet allows.
		for(byte i = 0;i < gameDesk.buttons.size();i ++)
		{
			((RenderItem)gameDesk.buttons.get(i)).setState((byte)2);
			((RenderItem)gameDesk.buttons.get(i)).setVisible(true);
		}

		gameDesk.beginButton.setVisible(false);
		gameDesk.continueButton.setVisible(false);
		gameDesk.backButton.setVisible(false);
		gameDesk.nohuanggangButton.setVisible(false);
		gameDesk.huanggangButton.setVisible(false);
		gameDesk.laizhuangButton.setVisible(false);
		gameDesk.zailaiButton.setVisible(false);
		gameDesk.zuozhuangButton.setVisible(false);
		gameDesk.guoButton.setVisible(false);
		Logger.log(new String("seat = " + (packet.seat & 0xf) + "opt = " + opt + " msg.valueA = " + packet.valueA + " time = " + System.currentTimeMillis()));
		boolean isCard = true;

		// Bits are decoded only when the packet names this client's own server seat. For other
		// seats only the countdown settings at the end are applied.
		if((packet.seat & 0xf) == gameDesk.players[0].serverSeat)
		{
			boolean op_peng = false;

			// 逐位解析操作码
			for(byte i = 0;i < 8;i ++)
			{
				// Bits are taken lowest first. For opt 0x89 (binary 10001001), bits 0, 3 and 7 are
				// set, giving pass, peng and hu. Bits 1 and 2 have no case and are ignored.
				short temp = (short)(opt % 2);
				opt /= 2;

				if(1 == temp)
				{
					switch(i)
					{
										case 3:
										gameDesk.pengButton.setState((byte)0);
										actionController.visibleCount ++;
										// Peng and gang set op_peng before bit 7 is reached in the
										// same loop, so the hu branch can see it and choose
										// dealerRecord 3.
										op_peng = true;
										hasAction = true;
										break;

										case 4:
										case 5:
										case 6:
										gameDesk.gangButton.setState((byte)0);
										actionController.visibleCount ++;
										isCard = false;
										// The gang option keeps bits 16..23 of valueA, the low
										// byte of opt before the loop shifts it.
										gameDesk.gangOption = (short)(packet.valueA >> 16 & 0xff);
										hasAction = true;
										op_peng = true;
										break;

										case 0:
										gameDesk.passButton.setState((byte)0);
										actionController.visibleCount ++;
										// A pass bit counts toward visibleCount but does not set
										// hasAction. A packet with only bit 0 set therefore shows
										// no buttons and leaves isChiPending false.
										break;

										case 7:
										if(GameConfig.mode == 0)
										{
											Logger.log(new String("case 7hu 我要胡了"));
											short zhahu = (short)packet.valueA;
											Logger.log(new String("zhahu = " + zhahu));
											// Bit 0 of the low half of valueA picks the kind of
											// hu. Clear gives dealerRecord 1; set gives 2, or 3
											// when peng or gang was seen earlier in this packet.
											boolean flag_hu = (1 == (zhahu & 0x01));

											if(!flag_hu)
											{
												Logger.log(new String("zhahu = 真正的胡" + zhahu));
												gameDesk.dealerRecord = 1;
												actionController.visibleCount ++;

												// In mode 0 the hu button is enabled only when
												// huResult is nonzero. The set-bit branch neither
												// enables it nor adds to visibleCount, yet hasAction
												// is still set in every path.
												if(0 != gameDesk.huResult)
												{
													Logger.log(new String("zhahu = 加条件以后，真正的胡" + zhahu));
													gameDesk.huButton.setState((byte)0);
													hasAction = true;
												}
												else
													hasAction = true;
											}
											else
											{
												Logger.log(new String("zhahu = 咋呼" + zhahu));
												gameDesk.dealerRecord = 2;
												hasAction = true;

												if(op_peng)
												{
													gameDesk.dealerRecord = 3;
													hasAction = true;
												}
											}
										}
										else
										{
											short zhahu = (short)packet.valueA;
											Logger.log(new String("zhahu = " + zhahu));
											boolean flag_hu = (1 == (zhahu & 0x01));

											if(!flag_hu)
												gameDesk.dealerRecord = 1;
											else
											{
												gameDesk.dealerRecord = 2;

												if(op_peng)
													gameDesk.dealerRecord = 3;
											}

											// Outside mode 0, every hu enables the hu button, adds
											// one visible button and clears isCard, whatever the
											// flag bit says.
											actionController.visibleCount ++;
											gameDesk.huButton.setState((byte)0);
											hasAction = true;
											isCard = false;
                                        }
										break;
					}
				}
			}

			if(GameConfig.mode == 0 || GameConfig.mode == 2)
			{
				gameDesk.shangtaiButton.setVisible(false);
				gameDesk.dubaoButton.setVisible(false);
			}

			// Discarding is allowed when the hand holds 3n+2 tiles. For 14 tiles, 12 % 3 is 0, so
			// isDrawing becomes true; for 13 tiles, 11 % 3 is 2, so it becomes false.
			if((gameDesk.players[0].tileCount - 2) % 3 == 0)
			{
				gameDesk.isDrawing = true;
				Logger.log(new String("can outmj"));
			}
			else
			{
				gameDesk.isDrawing = false;
				Logger.log("can't outmj");
			}

			if(GameConfig.mode == 1)
			{
				// In mode 1, dubao is the low byte of valueB and shangtai is bits 16..23. Each one
				// either enables its button or hides it.
				short dubao = (short)(packet.valueB & 0xff);
				short shangtai = (short)(packet.valueB >> 16 & 0xff);
				Logger.log(new String("case 6-->dubao=" + dubao + " shangtai=" + shangtai));

				if(1 == dubao)
				{
					actionController.visibleCount ++;
					gameDesk.dubaoButton.setState((byte)0);

					for(byte b_i = 0;b_i < 15;b_i ++)
						gameDesk.scoreSums[b_i] = (short)((packet.data[b_i] + 256) % 256);

					hasAction = true;
				}
				else
					gameDesk.dubaoButton.setVisible(false);

				if(1 == shangtai)
				{
					actionController.visibleCount ++;
					gameDesk.shangtaiButton.setState((byte)0);
					hasAction = true;
					isCard = false;
				}
				else
					gameDesk.shangtaiButton.setVisible(false);
			}

			if(hasAction)
			{
				// With an action pending, lastSeat becomes -1 and focus moves to the action
				// buttons before they are shown. Without one, isChiPending is cleared and lastSeat
				// is 0.
				gameDesk.isChiPending = true;
				gameDesk.lastSeat = -1;
				Logger.log(new String("有操作码需要重新定位焦点到操作按钮上面：" + actionController.locateFocus()));
				Logger.log(new String("有操作码且需要显示的个数：" + actionController.visibleCount));
				actionController.showButtons();
			}
			else
			{
				gameDesk.isChiPending = false;
				gameDesk.lastSeat = 0;
			}
		}

		// This runs for every seat. isCard starts true and is cleared by gang, shangtai and the
		// non-mode-0 hu, giving a value of 2 while a plain discard is expected and 15 otherwise.
		// When dealerSeat is 1 or less, 2 also requires isLaizhuangDone.
		if(gameDesk.dealerSeat > 1)
			gameDesk.tableLayout.seconds = (byte)(isCard ? 0x02 : 0x0f);
		else
			gameDesk.tableLayout.seconds = (byte)((gameDesk.isLaizhuangDone && isCard) ? 0x02 : 0x0f);

		if(!gameDesk.tableLayout.shown)
			gameDesk.tableLayout.shown = true;
	}

	/** 读取玩家座位信息 - 处理玩家信息的分配和显示 */
	public static void readPlayerSeats(final Packet packet, final Hand[] players, final GameState gameDesk){
		byte seat = (byte)(packet.seat & 0xf);
		Logger.log(new String("in DealMsg20  seat = " + seat));

		// Seat 0xf fills this client's own record at index 0. It leaves serverSeat, seat and
		// joinOrder untouched.
		if(0xf == seat)
		{
			// Fixed offsets in data: the 32-byte field at 0 goes to nickname, 48 to role, 80 to an
			// 8-byte coin, 152 to a 16-byte name, 192 to the ready flag, 193 to level and 218 to
			// the multiple. Every branch uses this same layout.
			players[0].nickname = ResourceLookup.readString(packet.data, 0, ResourceLookup.stringLength(packet.data, 0, 32));
			players[0].name = ResourceLookup.readString(packet.data, 152, ResourceLookup.stringLength(packet.data, 152, 16));
			players[0].coin = ResourceLookup.readLong(packet.data, (short)80);
			{
				players[0].role = packet.data[48];
				players[0].level = packet.data[193];
				Logger.log(new String("role 0 = " + players[0].role + " vip0 = " + players[0].level));
			}
			gameDesk.windTiles[0] = ResourceLookup.readMultiple(packet.data, 218);
			{
				players[0].visible = true;
			}
		}
		else if(0 == seat)
		{
			// gangCount works as a join counter here. Each seat-0 packet increments it and stores
			// it as joinOrder, and a packet with a numbered seat resets it to 0.
			gameDesk.gangCount ++;
			String nickname = ResourceLookup.readString(packet.data, 152, ResourceLookup.stringLength(packet.data, 152, 16));
			byte seatIndex = 1;

			// Seats 1..3 are tried in this order: first a slot whose name matches the 16-byte
			// field at offset 152, then the first slot with no name. If neither exists, the slot
			// with the smallest joinOrder is taken.
			for(;seatIndex < 4;seatIndex ++)
			{
				if(players[seatIndex].name != null && nickname.compareTo(players[seatIndex].name) == 0)
					break;
			}

			if(seatIndex > 3)
			{
				for(seatIndex = 1;seatIndex < 4;seatIndex ++)
				{
					if(players[seatIndex].name == null)
						break;
				}
			}

			// 没有空位时替换最早加入的玩家
			if(seatIndex > 3)
			{
				byte min = players[1].joinOrder;
				byte min_i = 1;

				// A strict less-than keeps the lowest index on ties. With joinOrders {_,2,1,1},
				// slot 2 is replaced.
				for(byte i = 2;i < 4;i ++)
				{
					if(players[i].joinOrder < min)
					{
						min = players[i].joinOrder;
						min_i = i;
					}
				}

				seatIndex = min_i;
			}

			if(seatIndex < 4)
			{
				players[seatIndex].nickname = ResourceLookup.readString(packet.data, 0, ResourceLookup.stringLength(packet.data, 0, 32));
				players[seatIndex].name = ResourceLookup.readString(packet.data, 152, ResourceLookup.stringLength(packet.data, 152, 16));
				players[seatIndex].coin = ResourceLookup.readLong(packet.data, (short)80);
				{
					players[seatIndex].role = packet.data[48];
					players[seatIndex].joinOrder = gameDesk.gangCount;
					players[seatIndex].level = packet.data[193];
					Logger.log(new String("role i= " + players[0].role + " vip i = " + players[seatIndex].level));
					players[seatIndex].visible = true;
				}
				gameDesk.windTiles[seatIndex] = ResourceLookup.readMultiple(packet.data, 218);

				// The ready sprite is only switched on here and never off; a flag value other than
				// 1 leaves it as it was.
				if(1 == packet.data[192])
				{
					gameDesk.readySprites[seatIndex].visible = true;
					Logger.log(new String("20号指令 ready标志 = " + packet.data[192]));
				}

				Logger.log(new String("20号指令 name = " + players[seatIndex].name));
			}
			else
				Logger.log(new String("error:20号指令没找到可用的位置提供给新来的用户!"));
		}
		else
		{
			// A numbered seat maps straight to its local index and records both the server seat
			// and the local seat on that Hand.
			byte seatIndex = ResourceLookup.relativeSeat(seat, players[0].serverSeat);
			players[seatIndex].nickname = ResourceLookup.readString(packet.data, 0, ResourceLookup.stringLength(packet.data, 0, 32));
			players[seatIndex].name = ResourceLookup.readString(packet.data, 152, ResourceLookup.stringLength(packet.data, 152, 16));
			players[seatIndex].coin = ResourceLookup.readLong(packet.data, (short)80);
			{
				players[seatIndex].role = packet.data[48];
				players[seatIndex].joinOrder = 0;
				players[seatIndex].serverSeat = seat;
				players[seatIndex].seat = seatIndex;
				players[seatIndex].level = packet.data[193];
				Logger.log(new String("role = " + players[0].role + "nickname = " + players[seatIndex].nickname + "seatIndex =" + seatIndex));
			}
			gameDesk.windTiles[seatIndex] = ResourceLookup.readMultiple(packet.data, 218);
			Logger.log(new String("mutiple[" + seatIndex + "]  = " + gameDesk.windTiles[seatIndex]));
			gameDesk.gangCount = 0;
		}
		// diceTotal is the smallest nonzero multiple across all four seats. With windTiles
		// {0,3,2,0} it is 2, and with every entry zero it is 1.
		gameDesk.diceTotal = minNonZero(gameDesk.windTiles);
		Logger.log(new String("curmutiple111 = " + gameDesk.diceTotal));
	}

	/** 读取结算结果数据 */
	public static void readResultCards(final Packet packet, final com.game.GameState gameState){
		gameState.cardTable[0] = (short)((short)(packet.valueA << 16) * 256 + (short)packet.valueA);
		// Entry 1 holds the low 16 bits of valueB.
		gameState.cardTable[1] = (short)packet.valueB;

		// Data bytes 0..50 fill entries 2..52 as signed values, so cardTable needs at least 53
		// entries.
		for(byte i = 0;i < 51;i ++)
		{
			gameState.cardTable[i + 2] = packet.data[i];
			Logger.log(new String("zhanji.result[" + (i + 2) + "] = " + gameState.cardTable[i + 2]));
		}
		gameState.score = ResourceLookup.readLong(packet.data, (short)20);

		// Entry 30 comes from data[28]. When it equals 2, the 8-byte score read from offset 20 is
		// negated.
		if(2 == gameState.cardTable[30])
			gameState.score *= -1;
	}

	/** 处理特殊操作指令 - 处理拉庄、坐庄等特殊操作 */
    public static void handleSpecialAction(final Packet packet, final GameState gameDesk, final ActionController actionController){
		byte seatIndex = ResourceLookup.relativeSeat((byte)(packet.seat & 0xf), gameDesk.players[0].serverSeat);
		Logger.log(new String("dealmsg26-->seatindex=" + seatIndex + " msg.valueA=" + packet.valueA + " msg.valueB=" + packet.valueB));

		// valueA picks the operation: 0 handles a lazhuang count, 7 a zuozhuang result, 5 the
		// zuozhuang prompt, and 1 the lazhuang prompt. Any other value is only logged.
		switch(packet.valueA)
		{
												case 0:
												if(packet.valueB == 1)
													gameDesk.players[seatIndex].laZhuangCount ++;

												if(1 == packet.valueB)
												{
													Logger.log(new String("dealmsg26-->拉庄 指  seatindex = " + seatIndex + " la_value = " + gameDesk.seatScore[seatIndex]));

													// seatScore rises only while it is at most 1, so
													// repeated packets take it 0→1→2 and then hold it at
													// 2. laZhuangCount above has no such cap.
													if(gameDesk.seatScore[seatIndex] <= 1)
														gameDesk.seatScore[seatIndex] ++;

													// Marker updates apply only to seats 1..3. Row
													// seatIndex-1 maps these seats onto rows 0..2 of
													// openTiles and openCounts.
													if(seatIndex > 0 && seatIndex < 4)
														if(1 == gameDesk.seatScore[seatIndex])
														{
															Logger.log(new String("dealmsg26-->拉庄seatindex: " + seatIndex + " paopaoLaSeat.size: " + gameDesk.paopaoSeats.size()));

															if(gameDesk.paopaoSeats.size() > 0)
															{
																byte iSeat = 0;

																// paopaoSeats holds each seat at most once; the seat
																// is added only if the scan reaches the end without
																// finding it.
																for(;iSeat < gameDesk.paopaoSeats.size();iSeat ++)
																{
																if(seatIndex == ((Byte)gameDesk.paopaoSeats.get(iSeat)).byteValue())
																{
																	Logger.log(new String("dealmsg26-->拉庄2次，是由拉庄按钮2次而成，而非再拉一次组成，应该是错的"));
																	break;
																}
																}

																if(iSeat == gameDesk.paopaoSeats.size())
																	gameDesk.paopaoSeats.add(seatIndex);
															}
															else
																gameDesk.paopaoSeats.add(seatIndex);

															// If the marker is already visible, its count is
															// reset to 0 instead of being shown again.
															if(!gameDesk.openTiles[seatIndex - 1][0].visible)
																gameDesk.openTiles[seatIndex - 1][0].visible = true;
															else
																gameDesk.openCounts[seatIndex - 1][0] = 0;
														}
														else if(2 == gameDesk.seatScore[seatIndex])
														{
															// At level 2 the first marker is hidden, but only
															// when the seat is in paopaoSeats. The second marker
															// is then shown, or its count is reset.
															byte iSeat = 0;

															for(;iSeat < gameDesk.paopaoSeats.size();iSeat ++)
															{
																Logger.log(new String("deskInfo.paopaoLaSeat: " + gameDesk.paopaoSeats.get(iSeat)));

																if(seatIndex == ((Byte)gameDesk.paopaoSeats.get(iSeat)).byteValue())
																{
																	gameDesk.openTiles[seatIndex - 1][0].visible = false;
																	gameDesk.openCounts[seatIndex - 1][0] = 0;
																	break;
																}
															}

															if(!gameDesk.openTiles[seatIndex - 1][1].visible)
																gameDesk.openTiles[seatIndex - 1][1].visible = true;
															else
																gameDesk.openCounts[seatIndex - 1][1] = 0;
														}
												}

												break;

												case 7:
												if(1 == packet.valueB)
												{
													// valueB 1 sets both counts to 2 and, for seats
													// 1..3, raises seatScore to 3 with the third marker.
													// Any other valueB sets both counts to 1.
													gameDesk.players[seatIndex].laZhuangCount = 2;
													gameDesk.players[seatIndex].formerLaZhuangCount = 2;

													if(seatIndex > 0 && seatIndex < 4)
														if(gameDesk.seatScore[seatIndex] != 3)
														{
															gameDesk.seatScore[seatIndex] = 3;

															if(!gameDesk.openTiles[seatIndex - 1][2].visible)
																gameDesk.openTiles[seatIndex - 1][2].visible = true;
															else
																gameDesk.openCounts[seatIndex - 1][2] = 0;
														}
												}
												else
												{
													Logger.log(new String("代表点坐庄发的过的消息"));
													gameDesk.players[seatIndex].laZhuangCount = 1;
													gameDesk.players[seatIndex].formerLaZhuangCount = 1;
												}
												Logger.log(new String("dealMsg26 case7:收到庄家坐庄消息，deskInfo.players[" + seatIndex + "].formerlzc: " + gameDesk.players[seatIndex].formerLaZhuangCount));
												Logger.log(new String("dealMsg26 case7:收到庄家坐庄消息，坐庄人的serverseat=" + packet.seat + ",seatindex=" + seatIndex + ",nickName=" + gameDesk.players[seatIndex].nickname + "，deskInfo.players[seat].laZhuangCount=" + gameDesk.players[seatIndex].laZhuangCount + ", msg.valueB = " + packet.valueB));
												break;

												case 5:
												// In mode 0 the prompt shows only when it is for us
												// and we are the dealer. Other modes check
												// seatScore[0] instead.
												if(GameConfig.mode == 0)
												{
												if(seatIndex == 0)
												{
													if(gameDesk.players[0].isBanker)
													{
														gameDesk.isChiPending = true;
														actionController.resetButtons();
														gameDesk.zuozhuangButton.setState((byte)0);
														gameDesk.zuozhuangButton.setVisible(true);
														gameDesk.guoButton.setState((byte)0);
														gameDesk.guoButton.setVisible(true);
														actionController.showing = true;
														actionController.visibleCount = 2;
														actionController.focusZuoZhuang();
														gameDesk.players[seatIndex].laZhuangCount = 1;
														Logger.log(new String("dealmsg26-->case5:  接受到坐庄指令"));
													}
													else
														Logger.log(new String("dealmsg26-->case5: 自己不是庄家，接受到坐庄指令，错误！"));
												}
												else
													Logger.log(new String("dealmsg26-->case5: 接受到别人的坐庄信息有问题，不是自己记错seat，就是服务器的处理跟现有代码不同"));
												}
												else
												{
												if(seatIndex == 0)
												{
													// Outside mode 0, isChiPending is set even when
													// seatScore[0] is nonzero and no prompt appears.
													gameDesk.isChiPending = true;

													if(gameDesk.seatScore[0] == 0)
													{
														actionController.resetButtons();
														gameDesk.zuozhuangButton.setState((byte)0);
														gameDesk.zuozhuangButton.setVisible(true);
														gameDesk.guoButton.setState((byte)0);
														gameDesk.guoButton.setVisible(true);
														actionController.showing = true;
														actionController.visibleCount = 2;
														actionController.focusZuoZhuang();
														gameDesk.players[seatIndex].laZhuangCount = 1;
														Logger.log(new String("dealMsg26 case5:  接受到坐庄指令"));
													}
													else
														Logger.log(new String("dealMsg26 case5: 自己不是庄家，接受到坐庄指令，错误！"));
												}
												}
												break;	

												case 1:
												if(seatIndex == 0)
												{
													if(gameDesk.players[0].isBanker)
													{
														Logger.log(new String("dealmsg26-->case1: 自己是庄家，接受到拉庄指令，错误！"));
													}
													else
													{
														gameDesk.isChiPending = true;
														// Buttons are reset before the level is checked. A
														// seatScore other than 0 or 1 leaves no prompt while
														// isChiPending stays true.
														actionController.resetButtons();
														if(gameDesk.seatScore[seatIndex] == 0)
														{
														gameDesk.laizhuangButton.setState((byte)0);
														gameDesk.laizhuangButton.setVisible(true);
														gameDesk.guoButton.setState((byte)0);
														gameDesk.guoButton.setVisible(true);
														actionController.showing = true;
														actionController.visibleCount = 2;
														actionController.focusLaZhuang();
														Logger.log(new String("dealmsg26-->case1:  lavalue[" + seatIndex + "]=" + gameDesk.seatScore[seatIndex] + " 接收到拉庄指令"));
														}
														else if(gameDesk.seatScore[seatIndex] == 1)
														{
														gameDesk.zailaiButton.setState((byte)0);
														gameDesk.zailaiButton.setVisible(true);
														gameDesk.guoButton.setState((byte)0);
														gameDesk.guoButton.setVisible(true);
														actionController.showing = true;
														actionController.visibleCount = 2;
														actionController.focusZaiLa();
														Logger.log(new String("dealMsg26 case1:  lavalue[" + seatIndex + "]=" + gameDesk.seatScore[seatIndex] + "接受到再拉庄指令"));
														}
													}
												}
												break;
												default:
												Logger.log(new String("dealMsg26 default： 没有找到对应的处理值！"));
				
												break;

		}
    }

	/** 处理出牌指令 - 更新游戏状态和按钮状态 */
    public static void handleDiscard(final Packet packet, final GameState gameDesk){
		// The full low 16 bits of valueB go to outCard, while the anchor checks below compare only
		// its low byte.
		short mj = (short)packet.valueB;
		gameDesk.outCard.setValue(mj);
		gameDesk.gangSeat = ResourceLookup.relativeSeat((byte)(packet.seat & 0xf), gameDesk.players[0].serverSeat);
		Logger.log(new String("处理出牌指令:牌值为 "  + packet.valueB + " mj = " + (short)packet.valueB + "  座位号为:" + (packet.seat & 0xf)));

		// Modes 0 and 2 clear sceneState and the just-peng and just-gang flags. Mode 1 skips
		// straight to the common resets.
		if(GameConfig.mode == 0)
		{
		if(gameDesk.sceneState != 0)
		{
		    Logger.log(new String("outHun.....1"));
		    gameDesk.sceneState = 0;
		}

		gameDesk.justPeng = false;
		gameDesk.justGang = false;

		// isReady is set only for this client's own discard that matches the laizi or discard
		// anchor. Mode 2 also accepts either meld anchor.
		if(gameDesk.gangSeat == 0 && ((packet.valueB & 0xff) == gameDesk.laiziAnchor.getValue() || (packet.valueB & 0xff) == gameDesk.discardAnchor.getValue()))
		{
		    Logger.log(new String("outHun.....2"));
		    gameDesk.isReady = true;
		}
		}
		else if (GameConfig.mode == 2)
		{
		if(gameDesk.sceneState != 0)
		{
                    Logger.log(new String("outHun.....1"));
                    gameDesk.sceneState = 0;
		}

		gameDesk.justPeng = false;
		gameDesk.justGang = false;

		if(gameDesk.gangSeat == 0 && ((packet.valueB & 0xff) == gameDesk.laiziAnchor.getValue() || (packet.valueB & 0xff) == gameDesk.discardAnchor.getValue() || (packet.valueB & 0xff) == gameDesk.meldAnchor1.getValue() || (packet.valueB & 0xff) == gameDesk.meldAnchor2.getValue()))
		{
                    Logger.log(new String("outHun.....2"));
                    gameDesk.isReady = true;
		}
		}
		// Whatever the mode, the turn moves to local seat 1 and both pending flags are cleared.
		gameDesk.currentSeat = 1;
		gameDesk.isDrawing = false;
		gameDesk.isChiPending = false;
    }

	/** 标记玩家准备状态 - 更新玩家准备显示 */
	public static void markPlayerReady(final Packet packet, final GameState gameDesk){
		String name = ResourceLookup.readString(packet.data, 0, ResourceLookup.stringLength(packet.data, 0, 16));
		byte onlineFlag = (byte)packet.valueB;
		Logger.log(new String("23号指令    name = " + name + "  msg.vlaueB = " + packet.valueB));

		// Only an onlineFlag of 1 marks a seat. The search covers seats 1..3, so the own seat is
		// never marked here, and a name with no match changes nothing.
		if(1 == onlineFlag)		
			for(byte seatIndex = 1;seatIndex < 4;seatIndex ++)
			{
				if(gameDesk.players[seatIndex].name != null && name.compareTo(gameDesk.players[seatIndex].name) == 0)
				{
					gameDesk.readySprites[seatIndex].visible = true;
					return;
				}
			}
	}

	/** 处理玩家退出 - 清理玩家相关数据和显示 */
	public static void handlePlayerLeave(final Packet packet, final GameState gameDesk){
		String name = ResourceLookup.readString(packet.data, 0, ResourceLookup.stringLength(packet.data, 0, 16));

		// All four seats, including this client's own, are searched, and only the first match is
		// cleared.
		for(byte seatIndex = 0;seatIndex < 4;seatIndex ++)
		{
			if(gameDesk.players[seatIndex].name != null && name.compareTo(gameDesk.players[seatIndex].name) == 0)
			{
				gameDesk.players[seatIndex].visible = false;
				gameDesk.players[seatIndex].name = null;
				gameDesk.players[seatIndex].onlineState = 0;
				// String.valueOf turns a null nickname into the text "null" in this message.
				gameDesk.ownerName = new StringBuilder(String.valueOf(gameDesk.players[seatIndex].nickname)).append("退出了游戏").toString();
				
				if(GameConfig.mode == 0 || GameConfig.mode == 2)
				{
					// A lastZhuangSeat of -1 is what handleBanker reads as a freshly opened table,
					// so a player leaving resets the dealer tracking for modes 0 and 2.
					gameDesk.lastZhuangSeat = -1;
					for(byte i = 0;i < 4;i ++)
						gameDesk.players[i].formerLaZhuangCount = 0;
				}

				gameDesk.readySprites[seatIndex].visible = false;		
				gameDesk.drawSeat = -1;
				gameDesk.isAnimating = false;
				gameDesk.isMusicOn = false;
				break;
			}
		}
	}

	/** 处理荒庄指令 - 处理荒庄和黄杠选择逻辑 */
	public static void handleHuangZhuang(final Packet packet, final GameState gameDesk, final ActionController actionController){
		// The type is the low four bits of valueB. 0 prompts this client to choose, 1 records
		// huanggang, and any value from 2 to 15 records no huanggang.
		byte type = (byte)(packet.valueB & 0xf);
		byte seat = ResourceLookup.relativeSeat((byte)(packet.seat & 0xf), gameDesk.players[0].serverSeat);

		if(type == 0)
		{
			// The choice prompt is shown only when the packet names this client's own seat; for
			// other seats type 0 does nothing.
			if(seat == 0)
			{
				gameDesk.isChiPending = true;
				actionController.resetButtons();
				gameDesk.huanggangButton.setState((byte)0);
				gameDesk.huanggangButton.setVisible(true);
				gameDesk.nohuanggangButton.setState((byte)0);
				gameDesk.nohuanggangButton.setVisible(true);
				actionController.focusPrompt(gameDesk.huanggangButton);
			}
		}
		else if(type == 1)
		{
			gameDesk.roundNo = 1;
			gameDesk.tipText = "本桌黄庄黄杠";
			gameDesk.chiPanel.visible = true;
		}
		else
		{
			gameDesk.roundNo = 2;
			gameDesk.tipText = "本桌黄庄不黄杠";
			gameDesk.chiPanel.visible = true;
		}
	}

	/** 处理玩家状态变化 - 更新玩家在线状态 */
	public static void handlePlayerStatus(final Packet packet, final GameState gameDesk){
		String name = ResourceLookup.readString(packet.data, 0, ResourceLookup.stringLength(packet.data, 0, 16));
		// Status 2 marks the player offline (0); 1, 3 and 4 mark them online (1). Any other status
		// leaves onlineState as it was.
		byte status = (byte)packet.valueA;
		byte seatIndex = 1;

		for(;seatIndex < 4;seatIndex ++)
		{
			if(gameDesk.players[seatIndex].name != null && name.compareTo(gameDesk.players[seatIndex].name) == 0)
			{
				if(2 == status)
					gameDesk.players[seatIndex].onlineState = 0;
				else if(1 == status || 3 == status || 4 == status)
					gameDesk.players[seatIndex].onlineState = 1;
				break;
			}
		}
	}

	/** 释放资源 */
	public final void release(){
		// Once this runs, handleMultiple, dealCards and handleBanker throw NullPointerException
		// until setListener is called again.
		this.listener = null;
		this.context = null;
	}

	/** 处理倍率信息 - 通知监听器 */
	public final void handleMultiple(final Packet packet, final GameState gameDesk){
		// The low byte of valueB selects the event. Status 2 is sent as event 3 and status 3 as
		// event 2; any other value sends nothing.
		byte valueB = (byte)packet.valueB;
		byte seat = packet.seat;
		Logger.log(new String("in DealMsg16: seat = " + seat + " valueB = " + valueB));

		if(valueB == 0)
		{
			// Only status 0 reads a new multiple, taken from offset 0 of data, before notifying
			// the listener.
			gameDesk.diceTotal = ResourceLookup.readMultiple(packet.data, 0);
			this.listener.handleEvent((byte)0, seat);
			Logger.log(new String("curmutiple222 = " + gameDesk.diceTotal));
		}
		else if(1 == valueB)
		{
			// seat is the raw packet byte without the 0xf mask, and event 1 is sent only when it
			// is below 15.
			if(seat < 15)
				this.listener.handleEvent((byte)1, seat);
		}
		else if(2 == valueB)
			this.listener.handleEvent((byte)3, seat);
		else if(3 == valueB)
			this.listener.handleEvent((byte)2, seat);
	}

	/** 发牌 - 设置自己的手牌并通知监听器 */
	public final void dealCards(final Packet packet, final Hand[] playerHands){
		byte cardCount = (byte)packet.valueA;
		Logger.log(new String("card count = " + cardCount));

		// Each tile takes two bytes. Modes 0 and 2 read the low byte first, mode 1 the high byte
		// first. Bytes 0x12,0x01 give 274 in mode 0 and 4609 in mode 1. The own hand's tile list
		// must already hold cardCount tiles.
		for(byte i = 0;i < cardCount;i ++)
		{
			short card;

			if(GameConfig.mode == 0 || GameConfig.mode == 2)
				card = (short)((packet.data[i * 2] & 0xff) | ((short)packet.data[i * 2 + 1] << 8));
			else
				card = (short)((short)packet.data[i * 2] << 8 | (packet.data[i * 2 + 1] & 0xff));

			Logger.log(new String("i = " + i + " card = " + card));
			((Tile)playerHands[0].tiles.get(i)).setValue(card);
		}

		// All four hands get the same tile count and become visible before the listener is told to
		// reset.
		for(byte seatIndex = 0;seatIndex < 4;seatIndex ++)
		{
			playerHands[seatIndex].tileCount = cardCount;
			playerHands[seatIndex].visible = true;
		}

		this.listener.handleReset();
	}

	/** 设置事件监听器 */
	public final void setListener(final PacketHandler listener){
		this.listener = listener;
	}

	/** 处理座位分配 */
	public final void handleSeatAssign(final Packet packet, final GameState gameDesk){
		Hand[] playerHands = gameDesk.players;
		byte serverSeat = (byte)(packet.seat & 0xf);
		String name = ResourceLookup.readString(packet.data, 0, ResourceLookup.stringLength(packet.data, 0, 16));
		Logger.log(new String("3号指令name = " + name));
		byte playerCount = (byte)playerHands.length;
		byte i = 0;

		// The first slot that has no name or has a matching name wins, so an empty slot before the
		// matching one takes the server seat.
		for(;i < playerCount;i ++)
		{
			if(playerHands[i].name == null || name.compareTo(playerHands[i].name) == 0)
			{
				playerHands[i].serverSeat = serverSeat;
				Logger.log(new String("i = " + i + " serverseat = " + playerHands[i].serverSeat));
				break;
			}
		}

		// When no slot matches, the error is logged and i equals playerCount, so the tile setup
		// below is skipped.
		if(i == playerCount)
			Logger.log(new String("error:3号摸风指令,没找到对应的用户!"));
		
		if(i == 0 && playerHands[0].serverSeat != 0)
		{
			String gangName = "east" + Byte.toString(ResourceLookup.bitIndex(playerHands[0].serverSeat));
			int gangResId = ResourceLookup.getResourceId(context, gangName);
			gameDesk.flowerTile.resId = gangResId;

			// Server seats 1, 2, 4 and 8 choose the east0..east3 image sets. Suffixes _0.._3 fill
			// gangTiles slots 0, 3, 2, 1 in that order. Any other value leaves the old resIds in
			// place, but the tiles are still made visible.
			switch(playerHands[0].serverSeat)
			{
				case 1:
				gameDesk.gangTiles[0].resId = ResourceLookup.getResourceId(context, "east0_0");
				gameDesk.gangTiles[3].resId = ResourceLookup.getResourceId(context, "east0_1");
				gameDesk.gangTiles[2].resId = ResourceLookup.getResourceId(context, "east0_2");
				gameDesk.gangTiles[1].resId = ResourceLookup.getResourceId(context, "east0_3");
				break;

				case 2:
				gameDesk.gangTiles[0].resId = ResourceLookup.getResourceId(context, "east1_0");
				gameDesk.gangTiles[3].resId = ResourceLookup.getResourceId(context, "east1_1");
				gameDesk.gangTiles[2].resId = ResourceLookup.getResourceId(context, "east1_2");
				gameDesk.gangTiles[1].resId = ResourceLookup.getResourceId(context, "east1_3");
				break;

				case 4:
				gameDesk.gangTiles[0].resId = ResourceLookup.getResourceId(context, "east2_0");
				gameDesk.gangTiles[3].resId = ResourceLookup.getResourceId(context, "east2_1");
				gameDesk.gangTiles[2].resId = ResourceLookup.getResourceId(context, "east2_2");
				gameDesk.gangTiles[1].resId = ResourceLookup.getResourceId(context, "east2_3");
				break;

				case 8:
				gameDesk.gangTiles[0].resId = ResourceLookup.getResourceId(context, "east3_0");
				gameDesk.gangTiles[3].resId = ResourceLookup.getResourceId(context, "east3_1");
				gameDesk.gangTiles[2].resId = ResourceLookup.getResourceId(context, "east3_2");
				gameDesk.gangTiles[1].resId = ResourceLookup.getResourceId(context, "east3_3");
				break;

				default:
				break;
			}

			for(i = 0;i < 4;i ++)
				gameDesk.gangTiles[i].visible = true;

			gameDesk.flowerTile.visible = true;
		}
	}

	/** 处理庄家指令 - 通知监听器庄家信息 */
	public final void handleBanker(final Packet packet, final GameState gameDesk){
		byte serverSeat = (byte)(packet.seat & 0xf);
		byte playerCount = (byte)gameDesk.players.length;
		int valueA = packet.valueA;
		int valueB = packet.valueB;
		byte i = 0;
		boolean found = false;

		// Every player whose serverSeat matches is marked banker and all others are cleared. If
		// none match, no one is banker after this call.
		for(;i < playerCount;i ++)
		{
			if(serverSeat == gameDesk.players[i].serverSeat)
			{
				gameDesk.players[i].isBanker = true;
				found = true;
				Logger.log(new String("deskInfo.players[ " + i + "].isBanker: " + gameDesk.players[i].isBanker));
			}
			else
				gameDesk.players[i].isBanker = false;
		}

		if(!found)
			Logger.log(new String("error:4号指令里面没有找到庄家"));

		if(GameConfig.mode == 0 || GameConfig.mode == 2)
		{
			// A lastZhuangSeat of -1 marks a freshly opened table. When the dealer has changed, the
			// previous dealer's laZhuangCount is reset here, but lastZhuangSeat itself is left
			// unchanged.
			if(gameDesk.lastZhuangSeat == -1)
			{
				Logger.log(new String("DealMsg4: 桌子重新开桌子了，初始第一个庄家对象,庄家对象的seat=" + serverSeat + ",deskInfo.players[0].seat=" + gameDesk.players[0].seat + ",deskInfo.lastZhuangSeat=" + gameDesk.lastZhuangSeat));
			}
			else if(gameDesk.lastZhuangSeat != ResourceLookup.relativeSeat(serverSeat, gameDesk.players[0].serverSeat))
			{
				Logger.log(new String("DealMsg4...." + gameDesk.lastZhuangSeat));
				// The previous dealer's laZhuangCount is cleared only when lastZhuangSeat is a
				// valid local index different from the new dealer's local seat.
				gameDesk.players[gameDesk.lastZhuangSeat].laZhuangCount = 0;
				Logger.log(new String("DealMsg4: 玩家meiemeiyou连庄了，庄家的坐庄信息要清零" + "seat=" + serverSeat + ",deskInfo.players[0].seat=" + gameDesk.players[0].seat + ",deskInfo.lastZhuangSeat=" + gameDesk.lastZhuangSeat + ",deskInfo.players[deskInfo.lastZhuangSeat].laZhuangCount=" + gameDesk.players[gameDesk.lastZhuangSeat].laZhuangCount + ",deskInfo.lastZhuangSeat=" + gameDesk.lastZhuangSeat));
			}
		}

		// The code packs four bytes: bits 0..7 of valueA, bits 16..23 of valueA, bits 0..7 of
		// valueB and bits 16..23 of valueB, lowest first. For valueA 0x00050003 and valueB
		// 0x00020001 the result is 0x02010503.
		int code = (valueA & 0xff) + (((valueA >> 16) & 0xff) << 8) + ((valueB & 0xff) << 16) + (((valueB >> 16) & 0xff) << 24);
		this.listener.handleCode(code);
	}

	/** 设置混牌及相关牌的显示 */
	public final void setupPlayers(final Packet packet, final GameState gameDesk){
		short meldTile1 = 0;
		short meldTile2 = 0;
		short meldTile3 = 0;
		short laizi = (short)(packet.valueB & 0xff);

		// When bit 4 of valueB is set, the low nibble (1..4) builds three meld tiles from valueB &
		// 0xff10 plus fixed offsets. For valueB 0x13 the base is 16 and the tiles are 20, 17 and
		// 18. A nibble of 0 zeroes the first two.
		if((packet.valueB & 16) == 16 && (short)(packet.valueB & 0xf) <= 4)
			if((packet.valueB & 0xf) == 1)
			{
				meldTile1 = (short)((packet.valueB & 0xff10) + 2);
				meldTile2 = (short)((packet.valueB & 0xff10) + 3);
				meldTile3 = (short)((packet.valueB & 0xff10) + 4);
			}
			else if((packet.valueB & 0xf) == 2)
			{
				meldTile1 = (short)((packet.valueB & 0xff10) + 3);
				meldTile2 = (short)((packet.valueB & 0xff10) + 1);
				meldTile3 = (short)((packet.valueB & 0xff10) + 4);
			}
			else if((packet.valueB & 0xf) == 3)
			{
				meldTile1 = (short)((packet.valueB & 0xff10) + 4);
				meldTile2 = (short)((packet.valueB & 0xff10) + 1);
				meldTile3 = (short)((packet.valueB & 0xff10) + 2);
			}
			else if((packet.valueB & 0xf) == 4)
			{
				meldTile1 = (short)((packet.valueB & 0xff10) + 3);
				meldTile2 = (short)((packet.valueB & 0xff10) + 1);
				meldTile3 = (short)((packet.valueB & 0xff10) + 2);
			}
			else
			{
				meldTile1 = 0;
				meldTile2 = 0;
			}
		else
		{
			// Without bit 4, the first meld tile is the low byte of valueA and the second is the
			// upper 16 bits of valueB; the third stays 0.
			meldTile1 = (short)(packet.valueA & 0xff);
			meldTile2 = (short)(packet.valueB >> 16);
		}

		// The discard count is bits 16..23 of valueA and the meld count is bits 24..31. Their sum
		// goes to both cursorY and turnSeat.
		byte str_discard_count = (byte)(packet.valueA >> 16);
		byte str_meld_count = (byte)(packet.valueA >> 24);
		gameDesk.cursorY = str_discard_count + str_meld_count;
		gameDesk.tileAnchor.setValue(laizi);
		gameDesk.laiziAnchor.setValue(laizi);
		gameDesk.discardAnchor.setValue(meldTile1);
		gameDesk.meldAnchor1.setValue(meldTile2);

		// meldAnchor2 gets a new value and image only when a third tile exists. It is still made
		// visible further down, showing whatever it held before.
		if(meldTile3 > 0)
		{
			gameDesk.meldAnchor2.setValue(meldTile3);
		}

		// Image names are "o" followed by the tile value plus 100. A tile value of 17 gives
		// "o117".
		String laiziName = "o" + Short.toString((short)(gameDesk.laiziAnchor.getValue() + 100));
		int laiziResId = ResourceLookup.getResourceId(context, laiziName);
		gameDesk.laiziAnchor.width = 40;
		gameDesk.laiziAnchor.height = 64;
		gameDesk.laiziAnchor.resId = laiziResId;
		String discardName = "o" + Short.toString((short)(gameDesk.discardAnchor.getValue() + 100));
		int discardResId = ResourceLookup.getResourceId(context, discardName);
		gameDesk.discardAnchor.width = 40;
		gameDesk.discardAnchor.height = 64;
		gameDesk.discardAnchor.resId = discardResId;
		String meld1Name = "o" + Short.toString((short)(gameDesk.meldAnchor1.getValue() + 100));
		int meld1ResId = ResourceLookup.getResourceId(context, meld1Name);
		gameDesk.meldAnchor1.width = 40;
		gameDesk.meldAnchor1.height = 64;
		gameDesk.meldAnchor1.resId = meld1ResId;

		if(meldTile3 > 0)
		{
			String meld2Name = "o" + Short.toString((short)(gameDesk.meldAnchor2.getValue() + 100));
			int meld2ResId = ResourceLookup.getResourceId(context, meld2Name);
			gameDesk.meldAnchor2.width = 40;
			gameDesk.meldAnchor2.height = 64;
			gameDesk.meldAnchor2.resId = meld2ResId;
		}

		gameDesk.laiziBox.visible = true;
		gameDesk.laiziAnchor.visible = true;
		gameDesk.discardAnchor.visible = true;
		gameDesk.meldAnchor1.visible = true;
		gameDesk.meldAnchor2.visible = true;
		gameDesk.turnSeat = (byte)(str_discard_count + str_meld_count);
	}

	/** 处理赖子指令 - 设置赖子和皮子 */
	public final void handleLaizi(final Packet packet, final GameState gameDesk){
		short laizi = (short)(packet.valueB & 0xff);
		// This packing differs from setupPlayers: the pi tile is the upper 16 bits of valueB, the
		// discard count is the upper 16 bits of valueA and the meld count its low byte.
		short laiziPi1 = (short)(packet.valueB >> 16);
		short str_discard_count = (short)(packet.valueA >> 16);
		short str_meld_count = (short)(packet.valueA & 0xff);
		Logger.log(new String("DealMsg14 laizi : " + laizi + " laizipi1: " + laiziPi1));
		gameDesk.cursorY = str_discard_count + str_meld_count;
		gameDesk.tileAnchor.setValue(laizi);
		gameDesk.laiziAnchor.setValue(laizi);
		gameDesk.discardAnchor.setValue(laiziPi1);
		String laiziName = "o" + Short.toString((short)(gameDesk.laiziAnchor.getValue() + 100));
		Logger.log(new String("DealMsg14 laizi name: " + laiziName));
		int laiziResId = ResourceLookup.getResourceId(context, laiziName);
		// Only the laizi and its pi anchor are set here, each at 65x98, larger than the 40x64 used
		// by setupPlayers.
		gameDesk.laiziAnchor.width = 65;
		gameDesk.laiziAnchor.height = 98;
		gameDesk.laiziAnchor.resId = laiziResId;
		String laiziPi1Name = "o" + Short.toString((short)(gameDesk.discardAnchor.getValue() + 100));
		int laiziPi1ResId = ResourceLookup.getResourceId(context, laiziPi1Name);
		gameDesk.discardAnchor.width = 65;
		gameDesk.discardAnchor.height = 98;
		gameDesk.discardAnchor.resId = laiziPi1ResId;
		gameDesk.laiziBox.visible = true;
		gameDesk.laiziAnchor.visible = true;
		gameDesk.discardAnchor.visible = true;
		gameDesk.turnSeat = (byte)(str_discard_count + str_meld_count);
	}
}
