/*
 * Fills the player-zero gang selection area with candidate tiles, and sets up the anchor tile
 * taken from the wall. markSpecialTiles resets gangArea and, when bit 0x20 of bankerX is set,
 * offers three kinds of candidates: tiles whose countTiles result is 3, a full set of values 17–20
 * in slot 0, and a full set of 21–23 in slot 1. It then offers tiles that match flipped meld
 * options, and it returns how many slots it filled. setDealPosition works out a wall index from
 * mjLast and turnSeat and copies that tile's size and a looked-up image into tileAnchor. Both
 * methods change the GameState passed in and resolve image names through context.
 */
package com.ixdato.mahjong;

import android.content.Context;
import com.game.SelectableSprite;
import com.fendatia.Hand;
import com.fendatia.Tile;
import com.util.Logger;
import com.util.ResourceLookup;

public final class ActionApplier {
	private Context context;

	/**
	 * Each branch writes a slot only while that slot's assigned flag is false, so a slot claimed
	 * earlier in this call is never overwritten later. The return value therefore equals the
	 * number of slots this call filled.
	 */
	public final byte markSpecialTiles(GameState gameState) {
		Hand hand = gameState.players[0];
		byte add_count = 0;
		gameState.gangArea.reset();
		// Only the hand scan, the dealX default and the 17–23 checks depend on this bit. The
		// meld-option loop at the end runs either way.
		if ((gameState.bankerX & 0x20) == 32) {
			// tiles held four times in hand fill the free gang slots 2..4
			for (byte card = 0; card < hand.tileCount; card++) {
				short sCard = ((Tile) hand.tiles.get(card)).value();
				// A tile counted 3 goes to the first free slot among 2, 3 and 4, with its image,
				// its value and priority 0x20. Once all three slots are taken, further candidates
				// are dropped and not counted.
				if (3 == countTiles(hand.tiles, sCard, hand.tileCount, card)) {
						if (!((SelectableSprite) gameState.gangArea.slots.get(2)).assigned) {
							((SelectableSprite) gameState.gangArea.slots.get(2)).imageId = ((Tile) hand.tiles.get(card)).imageId;
							((SelectableSprite) gameState.gangArea.slots.get(2)).setValue(((Tile) hand.tiles.get(card)).value());
							((SelectableSprite) gameState.gangArea.slots.get(2)).priority = 0x20;
							((SelectableSprite) gameState.gangArea.slots.get(2)).assigned = true;
							add_count++;
						} else if (!((SelectableSprite) gameState.gangArea.slots.get(3)).assigned) {
								((SelectableSprite) gameState.gangArea.slots.get(3)).imageId = ((Tile) hand.tiles.get(card)).imageId;
								((SelectableSprite) gameState.gangArea.slots.get(3)).setValue(((Tile) hand.tiles.get(card)).value());
								((SelectableSprite) gameState.gangArea.slots.get(3)).priority = 0x20;
								((SelectableSprite) gameState.gangArea.slots.get(3)).assigned = true;
								add_count++;
						} else if (!((SelectableSprite) gameState.gangArea.slots.get(4)).assigned) {
								((SelectableSprite) gameState.gangArea.slots.get(4)).imageId = ((Tile) hand.tiles.get(card)).imageId;
								((SelectableSprite) gameState.gangArea.slots.get(4)).setValue(((Tile) hand.tiles.get(card)).value());
								((SelectableSprite) gameState.gangArea.slots.get(4)).priority = 0x20;
								((SelectableSprite) gameState.gangArea.slots.get(4)).assigned = true;
								add_count++;
						}
					}
				}
			// dealX is filled from the last tile of player zero only while both dealX and dealDY
			// are still zero, so a value already set is kept.
			if ((gameState.dealDY == 0) && (gameState.dealX == 0)) {
				gameState.dealX = ((Tile) gameState.players[0].tiles
						.get(gameState.players[0].tileCount - 1)).value();
			}

			if (gameState.dealDX > 0) {
				int kong_east_flag = 0;
				int kong_south_flag = 0;
				int kong_west_flag = 0;
				int kong_north_flag = 0;
				int gong_zg_flag = 0;
				int gong_fc_flag = 0;
				int gong_fa_flag = 0;
				int discard_flag = 0;
				int discard2_flag = 0;
				int discard3_flag = 0;
				// Each of pointsDelta[1..3] takes only the first tile that matches it, and that
				// tile skips the switch. For example, if pointsDelta[1] is 17 and the hand holds a
				// single 17, kong_east_flag stays 0.
				for (byte card = 0; card < gameState.players[0].tileCount; card++) {
					short sCard = ((Tile) gameState.players[0].tiles.get(card)).value();
					if (sCard == gameState.pointsDelta[1] && discard_flag == 0) {
						discard_flag = 1;
					} else if (sCard == gameState.pointsDelta[2] && discard2_flag == 0) {
						discard2_flag = 1;
					} else if (sCard == gameState.pointsDelta[3] && discard3_flag == 0) {
						discard3_flag = 1;
					} else {
								// For values 17–20, the index of the first occurrence goes into
								// seatTurns[0..3]. For values 21–23, it goes into
								// meldCounts[0..2]. The flag test ignores later copies.
								switch(sCard)
								{
									case 17: if(0==kong_east_flag)
													{
														kong_east_flag=1;
														gameState.seatTurns[0]=card;
													}break;
									case 18: if(0==kong_south_flag)
												 {
													kong_south_flag=1;
												 	gameState.seatTurns[1]=card;
												  }break;
									case 19: if(0==kong_west_flag)
												 {
												 	 kong_west_flag=1;
													 gameState.seatTurns[2]=card;
												  }break;
									case 20: if(0==kong_north_flag)
												{
													kong_north_flag = 1;
													gameState.seatTurns[3]=card;
												}break;
									case 21: if(0==gong_zg_flag)
												 {
													 gong_zg_flag=1;
													 gameState.meldCounts[0]=card;
													 }break;
									case 22: if(0==gong_fc_flag)
												{
													gong_fc_flag=1;
													gameState.meldCounts[1]=card;
													}break;
									case 23: if(0==gong_fa_flag)
												{
													gong_fa_flag=1;
													gameState.meldCounts[2]=card;
													}break;
									default:
										break;
								}
							}
						}

					// The flags are only ever 0 or 1, so the bitwise AND is non-zero only when all
					// of 17–20 were seen. Slot 0 then gets image "fg1" and priority 0x20 but no
					// tile value.
					if (0 != (kong_east_flag & kong_south_flag & kong_west_flag & kong_north_flag)
							&& !((SelectableSprite) gameState.gangArea.slots.get(0)).assigned) {
						add_count++;
						int iii = ResourceLookup.getResourceId(context, "fg1");
						((SelectableSprite) gameState.gangArea.slots.get(0)).imageId=iii;
						((SelectableSprite) gameState.gangArea.slots.get(0)).priority=0x20;
						((SelectableSprite) gameState.gangArea.slots.get(0)).assigned = true;
					}
					// In the same way, slot 1 takes image "fg2" only when 21, 22 and 23 are all
					// present.
					if (0!=(gong_zg_flag & gong_fc_flag & gong_fa_flag))
							 {
									if(!((SelectableSprite) gameState.gangArea.slots.get(1)).assigned)
										{
											add_count++;
											 int ii = ResourceLookup.getResourceId(context,"fg2");
											 ((SelectableSprite) gameState.gangArea.slots.get(1)).imageId=ii;
											 ((SelectableSprite) gameState.gangArea.slots.get(1)).priority=0x20;
											 ((SelectableSprite) gameState.gangArea.slots.get(1)).assigned = true;
										}
								 }
				}
			}

			// Options that are flipped and have a count other than 0 and 145 offer every hand tile
			// whose value equals that count. Each such tile goes to the first free slot of 2–4
			// with priority 0x40, so two tiles of that value can take two slots.
			for (byte optIndex = 0; optIndex < hand.optionCount; optIndex++) {
					Logger.log("opt :draw = "+((MeldOption) hand.options.get(optIndex)).flipped+" mj_value = "+(int) ((MeldOption) hand.options.get(optIndex)).count);
					if (((MeldOption) hand.options.get(optIndex)).flipped && 0 != ((MeldOption) hand.options.get(optIndex)).count && 145 != ((MeldOption) hand.options.get(optIndex)).count)
						for (byte card = 0; card < hand.tileCount; card++) {
							if (((MeldOption) hand.options.get(optIndex)).count==((Tile) hand.tiles.get(card)).value()) {
									if (false == ((SelectableSprite) gameState.gangArea.slots.get(2)).assigned) {
										((SelectableSprite) gameState.gangArea.slots.get(2)).imageId = ((Tile) hand.tiles.get(card)).imageId;
										((SelectableSprite) gameState.gangArea.slots.get(2)).setValue(((Tile) hand.tiles.get(card)).value());
										((SelectableSprite) gameState.gangArea.slots.get(2)).priority = 0x40;
										((SelectableSprite) gameState.gangArea.slots.get(2)).assigned = true;
										add_count++;
									} else if (!((SelectableSprite) gameState.gangArea.slots.get(3)).assigned) {
											((SelectableSprite) gameState.gangArea.slots.get(3)).imageId = ((Tile) hand.tiles.get(card)).imageId;
											((SelectableSprite) gameState.gangArea.slots.get(3)).setValue(((Tile) hand.tiles.get(card)).value());
											((SelectableSprite) gameState.gangArea.slots.get(3)).priority = 0x40;
											((SelectableSprite) gameState.gangArea.slots.get(3)).assigned = true;
											add_count++;
									} else if (!((SelectableSprite) gameState.gangArea.slots.get(4)).assigned) {
											((SelectableSprite) gameState.gangArea.slots.get(4)).imageId = ((Tile) hand.tiles.get(card)).imageId;
											((SelectableSprite) gameState.gangArea.slots.get(4)).setValue(((Tile) hand.tiles.get(card)).value());
											((SelectableSprite) gameState.gangArea.slots.get(4)).priority = 0x40;
											((SelectableSprite) gameState.gangArea.slots.get(4)).assigned = true;
											add_count++;
									}
							}
					}
			}
		return add_count;
	}

	/**
	 * The position steps back two per seat beyond seat 1, wraps by adding 0x88 (136) when
	 * negative, and is rounded up to even. For example, mjLast 7 with turnSeat 2 gives 5, which
	 * rounds to 6. mjLast 2 with turnSeat 3 gives −2, which wraps to 134.
	 */
	public final void setDealPosition(GameState gameState) {
		Logger.log("deskInfo.mjLast ="+(int) gameState.mjLast);
		
		short tmpMjLast = (short) (gameState.mjLast 
						- (gameState.turnSeat - 1) * 2);
		if (tmpMjLast < 0) {
			tmpMjLast += 0x88;
			tmpMjLast = (short)tmpMjLast;
		}
		if (tmpMjLast % 2 == 1) {
			tmpMjLast ++;
			tmpMjLast = (short)tmpMjLast;
		}
		// The same position is stored as discardCount and indexes wallTiles below.
		gameState.discardCount  = (short) tmpMjLast;
		
		// Integer division groups positions in blocks of 34: 6 gives 0 and 134 gives 3. The group
		// picks the stateChars and scoreBase entries.
		final short halfWallDeal=(short)(tmpMjLast/34);

		Logger.log("mjFirst..position ="+tmpMjLast);
		
		// The image name is the stateChars entry followed by that group's scoreBase plus the
		// anchor's current value.
		String dealx = new StringBuilder(String.valueOf(gameState.stateChars[halfWallDeal]))
				.append(Short.toString((short) (gameState.scoreBase[halfWallDeal] + gameState.tileAnchor
						.value()))).toString();
		
		int iid=ResourceLookup.getResourceId(context, dealx);
		// The anchor takes the size of the wall tile at the computed position. It is then marked
		// assigned and isPengPending is raised.
		gameState.tileAnchor.width=gameState.wallTiles[tmpMjLast].width();
		gameState.tileAnchor.height=gameState.wallTiles[tmpMjLast].height();
		gameState.tileAnchor.imageId=iid;
		Logger.log("天津麻将墙上的赖子皮大小 ：width = "+(int) gameState.wallTiles[tmpMjLast].width());
		Logger.log("天津麻将墙上的赖子皮大小 ：height = "+(int) gameState.wallTiles[tmpMjLast].height());
		gameState.tileAnchor.assigned = true;
		gameState.isPengPending = true;
	}
}
