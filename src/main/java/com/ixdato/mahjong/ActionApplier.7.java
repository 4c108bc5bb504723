/*
 * Two desk-update steps for a four-seat tile game, both writing into the shared GameState
 * state. showLeftMj collects each seat's remaining tile values into rows of scoreTable, where slot
 * 14 of each row counts how many are filled. Only once every seat's count equals its inHandCount
 * does it sort each hand, lay all four hands out on screen, then null scoreTable. addPlayedTile
 * puts one tile into the next free slot of a seat's hand, computes where it is drawn, and may
 * append a pending sprite to the seat stored in gangSeat. Both catch every exception, log it and
 * return, so a failure can leave the desk partly updated.
 */
package com.ixdato.mahjong;

import android.content.Context;
import com.game.OutCardBitmaps;
import com.game.RuleSet;
import com.rendalix.ActionController;
import app.config.GameConfig;
import com.util.Logger;
import com.util.ResourceLookup;

public final class ActionApplier {

	/**
	 * Only read when building image names for ResourceLookup.lookupId; nothing shown here assigns
	 * it.
	 */
	private Context context;

	/**
	 * Expected to run once per call for each seat that reports its tiles; the layout pass only
	 * starts on the call that completes the last seat's row.
	 */
	public final void showLeftMj(byte seat, int regeange, int regedyal,
			GameState desk, char[] desssdaopumj,
			short[] desstagopumj, RuleSet rs) {
		try {
			byte i = 0, j = 0, over_count = 0;
			short index = 0;
			byte seatindex = seat;
			short value[] = new short[4];
			// Four candidate values are taken from bits 0-7 and 16-23 of each int; for example
			// regedyal 0x00050003 gives value[0]=3 and value[1]=5.
			value[0] = (short) (regedyal & 0xff);
			value[1] = (short) ((regedyal >> 16) & 0xff);
			value[2] = (short) (regeange & 0xff);
			value[3] = (short) ((regeange >> 16) & 0xff);

			// The next write position is the first zero among slots 0-13, so a row resumes where
			// an earlier call stopped filling it.
			while (index < 14) {// 数组前14位的最后几位为空则为需要填充的空位
				if (desk.scoreTable[seatindex][index] == 0)
					break;
				index++;
			}
			if (index >= 14)// 没有空位时从头开始填充
				index = 0;
			Logger.log("showLeftMj inHandCount = "
					+ desk.players[seatindex].inHandCount);

			j = 0;
			// Zero entries of value are skipped, and at most four values are added per call;
			// filling stops as soon as the count in slot 14 reaches inHandCount.
			while (desk.scoreTable[seatindex][14] < desk.players[seatindex].inHandCount) {
				if ((value[j] != 0) && ((index >= 0) && (index < 15))) {
					Logger.log("in showLeftMJ seatindex = " + seatindex
							+ "  index = " + index
							+ " players[seatindex].inHandCount = "
							+ desk.players[seatindex].inHandCount
							+ " deskInfo.daopumj[seatindex][14] = "
							+ desk.scoreTable[seatindex][14]);
					desk.scoreTable[seatindex][index] = value[j];
					desk.scoreTable[seatindex][14]++;
					index++;
				}
				j++;
				if (j > 3)
					break;
			}
			Logger.log("daopumj0 = "
					+ desk.scoreTable[0][14]
					+ "daopumj1 = "
					+ desk.scoreTable[1][14]
					+ "daopumj2 = "
					+ desk.scoreTable[2][14]
					+ "daopumj3 = "
					+ desk.scoreTable[3][14]);

			// Counts the seats whose stored tiles already match their hand size; anything short of
			// all four returns and waits for a later call.
			for (i = 0; i < 4; i++) {
				if (desk.scoreTable[i][14] == desk.players[i].inHandCount) {
					over_count++;
					Logger.log("over_count = " + over_count);
				}
			}
			if (over_count != 4) {
				return;
			}

			for (i = 0; i < 4; i++) {
				Logger.log("showleftMj.hu..i..0..." + desk.players[i].winMask
						+ "..." + desk.drawRecord + "..."
						+ (desk.players[i].winMask & desk.drawRecord) + "..."
						+ desk.players[i].inHandCount);
				// The true flag goes to a seat whose winMask shares a bit with drawRecord and
				// whose hand size leaves remainder 2 when divided by 3, such as 14 or 11.
				if (((desk.players[i].winMask & desk.drawRecord) != 0)
						&& (((desk.players[i].inHandCount - 2) % 3) == 0)) {
					Logger.log("showleftMj.hu...1");
					// Mode 2 sorts with two extra anchor values (meldAnchor1 and meldAnchor2);
					// other modes pass only laiziAnchor and discardAnchor.
					if (2 == GameConfig.gameType)
						sortHandWithFourWilds(desk.scoreTable[i], true,
								desk.laiziAnchor.getValue(),
								desk.discardAnchor.getValue(),
								desk.meldAnchor1.getValue(),
								desk.meldAnchor2.getValue());
					else
						sortHandWithOneWild(desk.scoreTable[i], true,
								desk.laiziAnchor.getValue(),
								desk.discardAnchor.getValue());
				} else {
					Logger.log("showleftMj.hu...2");
					if (2 == GameConfig.gameType)
						sortHandWithFourWilds(desk.scoreTable[i], false,
								desk.laiziAnchor.getValue(),
								desk.discardAnchor.getValue(),
								desk.meldAnchor1.getValue(),
								desk.meldAnchor2.getValue());
					else
						sortHandWithOneWild(desk.scoreTable[i], false,
								desk.laiziAnchor.getValue(),
								desk.discardAnchor.getValue());
				}
			}
			desk.isPengPending = false;
			desk.isRoundStart = false;
			Logger.log("over_count =" + over_count + " hupai_seat = "
					+ desk.drawRecord);
			if (4 == over_count) {
				// Seats are laid out from 3 down to 0, so seat 0's hand appears last, after a
				// three-second pause on this thread.
				for (i = 3; i >= 0; i--) {
					if (i == 0) {
						Thread.sleep(3000);
						desk.players[0].tiles.get(0).posY = rs.baseY;//全手牌显示时，需要单独调整第一张牌的位置
						desk.players[0].tiles.get(0).posX = (short)(desk.players[0].tiles.get(0).posX + 200);//全手牌显示时，需要单独调整第一张牌的位置
					}
					
					// Each tile's image name is the seat's character from desssdaopumj followed by
					// the decimal form of the tile value plus that seat's desstagopumj offset.
					for (j = 0; j < desk.scoreTable[i][14]; j++) {
						String name = (new StringBuilder())
								.append(Character.toString(desssdaopumj[i]))
								.append(Short
										.toString((short) (desk.scoreTable[i][j] + desstagopumj[i])))
								.toString();
						int resId = ResourceLookup.getResourceId(context, name);
						desk.players[i].tiles.get(j).anchorX = 0;
						desk.players[i].tiles.get(j).anchorY = 0;
						desk.players[i].tiles.get(j).resId = resId;
						desk.players[i].tiles.get(j).setValue(desk.scoreTable[i][j]);
						desk.players[i].tiles.get(j).visible = true;

						// Every tile after the first is placed relative to the one before it. Seat
						// 0 runs rightward at the first tile's height, seat 1 steps down and left,
						// seat 2 steps left only, and seat 3 steps up and left.
						if (j > 0) {
							switch (i) {
							case 0:
								desk.players[i].tiles.get(j).posX = (short) (desk.players[i].tiles
												.get(j - 1).posX + rs.stepX);
								desk.players[i].tiles.get(j).posY = desk.players[i].tiles.get(0).posY;
								// 最后一张牌单独调整显示位置
								if (j == desk.scoreTable[i][14] - 1) {
									if ((0 != desk.drawRecord)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].inHandCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).posX += 20;
										}
									} else if ((0 == desk.drawRecord)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].inHandCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).posX += 20;
										}
									}
								}
								break;
							case 1:
								// Seat 1's first tile moves 30 left once, when the second tile is
								// placed, before that second tile is positioned from it.
								if (j == 1) {
									desk.players[i].tiles.get(0).posX -= 30;// 第一张牌调整一下显示位置
								}
								desk.players[i].tiles.get(j).posY = (short) (desk.players[i].tiles.get(j - 1).posY + rs.stepY);
								desk.players[i].tiles.get(j).posX = (short) (desk.players[i].tiles.get(j - 1).posX - rs.stepX1);
								// 最后一张牌单独调整显示位置
								if (j == desk.scoreTable[i][14] - 1) {
									if ((0 != desk.drawRecord)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].inHandCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).posY += 20;
											desk.players[i].tiles.get(j).posX -= 5;
										}
									} else if ((0 == desk.drawRecord)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].inHandCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).posY += 20;
											desk.players[i].tiles.get(j).posX -= 5;
										}
									}
								}
								break;
							case 2:
								desk.players[i].tiles.get(j).posX = (short) (desk.players[i].tiles.get(j - 1).posX - rs.stepX2);
								// 最后一张牌单独调整显示位置
								if (j == desk.scoreTable[i][14] - 1) {
									if ((0 != desk.drawRecord)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].inHandCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).posX -= 10;
										}
									} else if ((0 == desk.drawRecord)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].inHandCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).posX -= 10;
										}
									}
								}
								break;
							case 3:
								desk.players[i].tiles.get(j).posY = (short) (desk.players[i].tiles.get(j - 1).posY - rs.stepY3);
								desk.players[i].tiles.get(j).posX = (short) (desk.players[i].tiles.get(j - 1).posX - rs.stepX3);
								// 最后一张牌单独调整显示位置
								if (j == desk.scoreTable[i][14] - 1) {
									if (0 != desk.drawRecord
											&& 0 == desk.winTiles) {
										if (((desk.players[i].inHandCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).posY -= 20;
											desk.players[i].tiles.get(j).posX += 5;
										}
									} else if (0 == desk.drawRecord
											&& 0 == desk.winTiles) {
										if (((desk.players[i].inHandCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).posY -= 20;
											desk.players[i].tiles.get(j).posX += 5;
										}
									}
								}
								break;
							default:
								break;
							}
						}
						// 胡的牌每个方向的位置不一样，需要进行调整位置
						if (j == desk.scoreTable[i][14] - 1
								&& 0 != desk.drawRecord
								&& 0 != desk.winTiles
								&& (0 != (desk.drawRecord & desk.players[i].winMask))
								&& ((desk.players[i].inHandCount - 2) % 3) != 0) {
							name = (new StringBuilder())
									.append(Character.toString(desssdaopumj[i]))
									.append(Short
											.toString((short) (desstagopumj[i] + desk.winTiles)))
									.toString();
							resId = ResourceLookup.getResourceId(context, name);
							desk.players[i].tiles.get(j+1).anchorX = 0;
							desk.players[i].tiles.get(j+1).anchorY = 0;
							desk.players[i].tiles.get(j+1).resId = resId;
							desk.players[i].tiles.get(j+1).setValue(desk.winTiles);
							desk.players[i].tiles.get(j+1).visible = true;
							desk.players[i].inHandCount++;
							// 处理胡的那张牌的显示位置调整
							switch (i) {
							case 0:
								desk.players[i].tiles.get(j+1).posX = (short) (desk.players[i].tiles
										.get(j).posX + rs.stepX + 20);
								desk.players[i].tiles.get(j+1).posY = desk.players[i].tiles.get(0).posY;
								break;
							case 1:
								// Seats 1 and 3 leave a double step before the winning tile; seats
								// 0 and 2 leave one step plus 20.
								desk.players[i].tiles.get(j+1).posY = (short) (desk.players[i].tiles.get(j).posY + rs.stepY * 2);
								desk.players[i].tiles.get(j+1).posX = (short) (desk.players[i].tiles.get(j).posX - rs.stepX1 * 2);
								break;
							case 2:
								desk.players[i].tiles.get(j+1).posX = (short) (desk.players[i].tiles.get(j).posX - rs.stepX2 - 20);
								break;
							case 3:
								desk.players[i].tiles.get(j+1).posY = (short) (desk.players[i].tiles.get(j).posY - rs.stepY3 * 2);
								desk.players[i].tiles.get(j+1).posX = (short) (desk.players[i].tiles.get(j).posX - rs.stepX3 * 2);
								break;
							default:
								break;
							}

						}
					}
				}
				// scoreTable is nulled after a completed layout and also in the catch block below,
				// so any later call that reads it throws and is caught there.
				desk.scoreTable = null;
			}
		} catch (Exception err) {
			// If the fill or layout fails partway, the partly collected rows are thrown away too.
			desk.scoreTable = null;
			Logger.log("Exception in showLeftMj err:" + err.toString());
		}

	}

	// 给座位加一张牌，并计算这张牌的显示位置
	public final void addPlayedTile(byte ajieseat, GameState desk,
			int user_screensize, RuleSet rs, ActionController sn,
			OutCardBitmaps ob) {
		try {
			byte seat = 0;
			// The tile value is the low 16 bits of user_screensize, and the seat index is the low
			// 4 bits of ajieseat, remapped through lookupSeat using player 0's winMask.
			short value = (short) (user_screensize & 0x0000ffff);
			seat = ajieseat;
			seat &= 0xf;
			seat = ResourceLookup.relativeSeat(seat, desk.players[0].winMask);
			if ((GameConfig.gameType == 0 || 2 == GameConfig.gameType)
					&& seat == 0)
				desk.pendingCount = (short) (value & 0x00ff);

			short posx = 0;
			short posy = 0;
			String name = null;
			// 手牌剩 12 张时直接使用下一个空位的位置
			if (12 == desk.players[seat].inHandCount) {
				posx = desk.players[seat].tiles.get(desk.players[seat].inHandCount).posX;
				posy = desk.players[seat].tiles.get(desk.players[seat].inHandCount).posY;
				sn.handled = true;
			} else {

				switch (seat) {
				case 0:
					// Other hand sizes offset the tile from the first tile by inHandCount spacings
					// plus a 20 gap. For example, seat 0 with 4 tiles, first tile at x=100 and
					// spacing0=50 is placed at 100+200+20=320.
					posx = (short) (desk.players[seat].tiles.get(0).posX
							+ (desk.players[seat].inHandCount) * rs.spacing0 + 20);
					posy = (short) (rs.baseY0 + 6);// 手牌出牌和摸牌的时候显示的上下位置要保持一致
					break;
				case 1:
					posx = (short) (desk.players[seat].tiles.get(0).posX - desk.players[seat].inHandCount
							* rs.spacingX1);
					posy = (short) (desk.players[seat].tiles.get(0).posY
							+ (desk.players[seat].inHandCount) * rs.spacingY1 + 20);
					break;
				case 2:
					posx = (short) (desk.players[seat].tiles.get(0).posX
							- (desk.players[seat].inHandCount) * rs.spacingX2 - 20);
					// Seat 2 reuses the y already stored in the target slot, so that slot must
					// exist in the tiles list.
					posy = desk.players[seat].tiles.get(desk.players[seat].inHandCount).posY;
					break;
				case 3:
					posx = (short) (desk.players[seat].tiles.get(0).posX - (desk.players[seat].inHandCount)
							* rs.spacingX3);
					posy = (short) (desk.players[seat].tiles.get(0).posY
							- (desk.players[seat].inHandCount) * rs.spacingY3 - 20);
					break;
				default:
					break;
				}

				// Setting every seat's frameIndex to -1 and startTime to 0 resets all four discard
				// animations.
				ob.selfAnim.frameIndex = -1;
				ob.leftAnim.frameIndex = -1;
				ob.oppositeAnim.frameIndex = -1;
				ob.rightAnim.frameIndex = -1;
				ob.selfAnim.startTime = 0;
				ob.leftAnim.startTime = 0;
				ob.oppositeAnim.startTime = 0;
				ob.rightAnim.startTime = 0;
				desk.lastSeat = seat;
			}

			// The tile always goes into slot inHandCount; the count is raised only after it is
			// filled, so the next call writes to the following slot.
			desk.players[seat].tiles.get(desk.players[seat].inHandCount).anchorX = (short) desk.seatPoints[seat].x;
			desk.players[seat].tiles.get(desk.players[seat].inHandCount).anchorY = (short) desk.seatPoints[seat].y;
			desk.players[seat].tiles.get(desk.players[seat].inHandCount).resId = desk.handinRes[seat];
			desk.players[seat].tiles.get(desk.players[seat].inHandCount).setValue(value);
			desk.players[seat].tiles.get(desk.players[seat].inHandCount).posX = posx;
			desk.players[seat].tiles.get(desk.players[seat].inHandCount).posY = posy;

			if (seat == 0) {
				// Seat 0 replaces the default handinRes image with one looked up from
				// stateChars[0] followed by the tile value plus 100.
				name = (new StringBuilder())
						.append(Character.toString(desk.stateChars[seat]))
						.append(Short.toString((short) (desk.players[0].tiles
								.get(desk.players[0].inHandCount).getValue() + 100)))
						.toString();
				Logger.log("name = "
						+ name
						+ " cardvalue = "
						+ desk.players[0].tiles.get(desk.players[0].inHandCount)
								.getValue());
				int resId = ResourceLookup.getResourceId(context, name);
				desk.players[0].tiles.get(desk.players[0].inHandCount).resId = resId;
				desk.players[0].tiles.get(desk.players[0].inHandCount).visible = true;
			} else {
				desk.players[seat].tiles.get(desk.players[seat].inHandCount).visible = true;
			}

			desk.players[seat].inHandCount++;
			// A pending sprite is appended to gangSeat's sprites only when both gangSeat and
			// screenSize.pending are set. Both are then cleared so the sprite is added once.
			if (-1 != desk.gangSeat) {
				if (desk.screenSize.pending) {
					desk.players[desk.gangSeat].sprites
							.get(desk.players[desk.gangSeat].spriteCount).resId = desk.screenSize.value;
					desk.players[desk.gangSeat].sprites
							.get(desk.players[desk.gangSeat].spriteCount).visible = true;
					desk.players[desk.gangSeat].spriteCount++;
					desk.screenSize.pending = false;
					desk.gangSeat = -1;
				}
			}
			// huSeat is cleared after every successful tile addition.
			desk.huSeat = -1;
		} catch (Exception err) {
			Logger.log("in jiepai Exception err:" + err.toString());
		}

	}

}
