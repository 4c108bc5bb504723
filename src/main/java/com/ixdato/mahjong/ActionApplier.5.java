/*
 * Moves tiles out of a player's Hand inside GameState and into meld slots. removeKaiGang updates
 * an existing slot whose count matches a tile value and takes one tile out of the hand.
 * addGangMeld fills the next slot with three images and takes three tiles out. Both copy trailing
 * tiles into the vacated positions, mark the last entries inHand false and lower tileCount, so
 * live tiles stay below tileCount. Seat 0's hand is then re-sorted, with sortHandWild when
 * GameConfig.gameType is 2 and sortHandLaizi otherwise. hasPair is a standalone count check.
 */
package com.ixdato.mahjong;

import android.content.Context;
import com.game.RuleSet;
import com.tile.Hand;
import com.tile.Tile;
import app.config.GameConfig;
import com.util.Logger;
import com.util.ResourceLookup;

public final class ActionApplier {

	/**
	 * Android context passed to ResourceLookup.getResourceId when addGangMeld resolves the three
	 * slot images.
	 */
	private Context context = null;

	// 判断该牌是否是对子
	public static boolean hasPair(short tileValue, Hand ds) {
		// Counts the first tileCount tiles whose value equals tileValue, stopping at two; an empty
		// hand or a single match gives false, e.g. values 5,7,5 with tileValue 5 give true.
		boolean result = false;
		byte cc = 0;
		for (byte i = 0; i < ds.tileCount; i++) {
			if (tileValue == ds.tiles.get(i).value()) {
				cc++;
				if (2 == cc)
					break;
			}
		}
		if (cc > 1)
			result = true;

		return result;
	}

	private static void removeKaiGang(GameState gs, byte seatIndex,
			short tileValue) {
		// Seat 0 removes the exact matching tile, while other seats simply drop their last tile.
		Hand ds = gs.players[seatIndex];
		short mj_value = tileValue;
		byte i = 0, hit_index = -1;
		// Only seat 0 is searched, so for other seats hit_index stays -1; their branch below
		// breaks before reading it.
		for (i = 0; i < ds.tileCount && seatIndex == 0; i++) {
			if (mj_value == ds.tiles.get(i).value()) {
				hit_index = i;
				break;
			}
		}
		// Seat 0 must hold the tile; otherwise nothing in the hand or slots changes.
		if (seatIndex == 0 && -1 == hit_index) {
			Logger.log("showKaiGang出错，在用户手上没有找到要杠的牌!");
			return;
		}

		// Acts only on the first of the optCount slots whose count equals tileValue; with no match
		// the hand is left unchanged.
		for (byte slotIndex = 0; slotIndex < ds.optCount; slotIndex++) {
			if (ds.slots.get(slotIndex).count == tileValue) {
				Logger.log("找到碰杠的牌  牌值为:" + tileValue);
				// The fourth image takes the first one's image, and huSeat packs the slot index in
				// the low nibble and the seat in the high nibble, so seat 2 with slot 3 gives
				// 0x23, i.e. 35.
				ds.slots.get(slotIndex).fourth.imageId = ds.slots.get(slotIndex).first.imageId;
				// 低4位为牌槽序号，高4位为座位号
				gs.huSeat = (byte) ((slotIndex & 0x0f) | ((seatIndex << 4) & 0xf0));
				if (seatIndex != 0) {
					ds.tiles.get(ds.tileCount - 1).inHand = false;
					ds.tileCount--;
					break;
				}
				// The matched tile leaves the hand, and its position is then refilled from the
				// last tile.
				ds.tiles.get(hit_index).inHand = false;
				Tile tmp = new Tile();
				// 将ds最后一张牌拿出来放置到要被杠掉的牌的位置，将被杠掉的牌下流出来,此操作用于列表牌调整的情况
				// 将ds1_tiles_num - 1位置的牌转换到hit_index位置
				tmp.copyFrom(ds.tiles.get(ds.tileCount - 1).snapshot());
				tmp.imageId = ds.tiles.get(ds.tileCount - 1).imageId;
				// 如果杠的牌不是最后一张牌，则要把最后一张牌装到被杠的牌，否则仅仅恢复到最后一张牌合法
				if (hit_index != gs.players[seatIndex].tileCount - 1) {
					// When the hit was not the last tile, the last tile's snapshot and image move
					// onto hit_index, which is marked back in hand; e.g. with 11 tiles and a hit
					// at 4, tile 10 moves to 4 and tileCount becomes 10, then the hand is
					// re-sorted.
					ds.tiles.get(hit_index).copyFrom(tmp.snapshot());
					ds.tiles.get(hit_index).imageId = tmp.imageId;
					ds.tiles.get(ds.tileCount - 1).inHand = false;
					ds.tiles.get(hit_index).inHand = true;
					ds.tileCount--;
					// 牌的显示进行排序操作
					if (2 == GameConfig.gameType)
						ActionApplier.sortHandWild(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value(),gs.meldAnchor1.value(),gs.meldAnchor2.value());
					else
						ActionApplier.sortHandLaizi(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value());
				} else {
					// The hit was the last tile, so lowering tileCount alone removes it with no
					// copy or re-sort.
					ds.tileCount--;
				}

				break;
			}
		}
	}

	// 玩家暗杠的时候位置是不是不能发生变化？？？？
	private void addGangMeld(GameState gs, byte seatIndex, short tileValue,
			RuleSet ruleSet) {
		// Builds the slot at index optCount, removes three tiles from the hand, then advances
		// optCount; seat 0 takes tile positions from gs.meldCounts, other seats drop their last
		// three.
		Hand ds = gs.players[seatIndex];
		Tile t1 = new Tile();
		Tile t2 = new Tile();
		Tile t3 = new Tile();
		Tile tmp = new Tile();
		int[] uid = new int[3];
		// The three image ids come from names formed by the seat's stateChars followed by
		// scoreBase plus 21, 22 and 23.
		uid[0] = ResourceLookup.getResourceId(
				context,
				gs.stateChars[seatIndex]
						+ Short.toString((short) (gs.scoreBase[seatIndex] + 21)));
		uid[1] = ResourceLookup.getResourceId(
				context,
				gs.stateChars[seatIndex]
						+ Short.toString((short) (gs.scoreBase[seatIndex] + 22)));
		uid[2] = ResourceLookup.getResourceId(
				context,
				gs.stateChars[seatIndex]
						+ Short.toString((short) (gs.scoreBase[seatIndex] + 23)));

		ds.slots.get(ds.optCount).first.imageId = uid[0];
		ds.slots.get(ds.optCount).second.imageId = uid[1];
		ds.slots.get(ds.optCount).third.imageId = uid[2];
		ds.slots.get(ds.optCount).count = tileValue;
		// This second write replaces tileValue, so the slot's count ends as 145.
		ds.slots.get(ds.optCount).count = 145;
		switch (seatIndex) {
		case 0: {
			// Seat 0's remaining tiles shift right by three tile widths plus 8.
			for (byte i = 0; i < ds.tileCount; i++) {
				ds.tiles.get(i).offsetX += (3 * ruleSet.tileWidth + 8);
			}
			// 先判断这三张杠牌分别在什么位置
			byte[] temp = new byte[3];
			// The three hand indices in gs.meldCounts are copied and sorted ascending so that
			// index_1 < index_2 < index_3 can pick a branch below.
			byte present_type = -1;
			for (byte i = 0; i < 3; i++)
				temp[i] = gs.meldCounts[i];
			// 定义当前不存在的麻将值为-1
			for (byte i = 0; i < 3; i++)
				for (byte j = i; j < 3; j++)
					if (temp[i] > temp[j]) {
						present_type = temp[i];
						temp[i] = temp[j];
						temp[j] = present_type;
					}
			byte index_1 = temp[0], index_2 = temp[1], index_3 = temp[2];
			// A -1 index aborts before the hand changes; the slot images and count written above
			// stay, but optCount is not advanced and flipped is not set.
			if (-1 == index_1 || -1 == index_2 || -1 == index_3) {
				Logger.log("showAnGang出错,在用户手上没有找到相应的暗杠的牌!");
				return;
			} else {
				// 表示杠的牌就在自己当前这一轮要摸的这张牌
				if (index_1 == ds.tileCount - 3 && index_2 == ds.tileCount - 2
						&& index_3 == ds.tileCount - 1) {
					// The three tiles are already the last three, so lowering tileCount by 3
					// removes them with no copying.
					ds.tiles.get(index_1).inHand = false;
					ds.tiles.get(index_2).inHand = false;
					ds.tiles.get(index_3).inHand = false;
					ds.tileCount -= 3;
				} else if (index_2 == ds.tileCount - 3) {
					// 表示此时要杠的牌位置为：最后一张摸起来的牌中2张，另外一张放到杠牌位置
					if (index_3 == ds.tileCount - 2) {
						// Here index_2 and index_3 are n-3 and n-2 (n = tileCount), so tile n-1 is
						// the only one kept and moves into index_1.
						tmp.copyFrom(ds.tiles.get(ds.tileCount - 1).snapshot());
						tmp.imageId = ds.tiles.get(ds.tileCount - 1).imageId;
						ds.tiles.get(index_1).copyFrom(tmp.snapshot());
						ds.tiles.get(index_1).imageId = tmp.imageId;
						ds.tiles.get(ds.tileCount - 3).inHand = false;
						ds.tiles.get(ds.tileCount - 2).inHand = false;
						ds.tiles.get(ds.tileCount - 1).inHand = false;
						ds.tileCount -= 3;
						// 牌的显示进行排序操作
						if (2 == GameConfig.gameType)
							ActionApplier.sortHandWild(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value(),gs.meldAnchor1.value(),gs.meldAnchor2.value());
						else
							ActionApplier.sortHandLaizi(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value());
					} else {
						// Here index_3 is n-1, so tile n-2 is kept; e.g. indices 4, 11, 13 with n
						// = 14 move tile 12 into position 4 and leave 11 tiles.
						tmp.copyFrom(ds.tiles.get(ds.tileCount - 2).snapshot());
						tmp.imageId = ds.tiles.get(ds.tileCount - 2).imageId;
						ds.tiles.get(index_1).copyFrom(tmp.snapshot());
						ds.tiles.get(index_1).imageId = tmp.imageId;
						ds.tiles.get(ds.tileCount - 3).inHand = false;
						ds.tiles.get(ds.tileCount - 2).inHand = false;
						ds.tiles.get(ds.tileCount - 1).inHand = false;
						ds.tileCount -= 3;
						// 牌的显示进行排序操作
						if (2 == GameConfig.gameType)
							ActionApplier.sortHandWild(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value(),gs.meldAnchor1.value(),gs.meldAnchor2.value());
						else
							ActionApplier.sortHandLaizi(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value());
					}
				} else if (index_2 == ds.tileCount - 2) {
					// 表示杠牌位置为：第二张抓的牌和自己本轮摸的牌在一起
					tmp.copyFrom(ds.tiles.get(ds.tileCount - 3).snapshot());
					// index_2 == n-2 forces index_3 == n-1, so tile n-3 is the only one kept and
					// moves into index_1.
					tmp.imageId = ds.tiles.get(ds.tileCount - 3).imageId;
					ds.tiles.get(index_1).copyFrom(tmp.snapshot());
					ds.tiles.get(index_1).imageId = tmp.imageId;
					ds.tiles.get(ds.tileCount - 3).inHand = false;
					ds.tiles.get(ds.tileCount - 2).inHand = false;
					ds.tiles.get(ds.tileCount - 1).inHand = false;
					ds.tileCount -= 3;
					// 牌的显示进行排序操作
					if (2 == GameConfig.gameType)
						ActionApplier.sortHandWild(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value(),gs.meldAnchor1.value(),gs.meldAnchor2.value());
					else
						ActionApplier.sortHandLaizi(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value());
				} else if (index_3 >= ds.tileCount - 3) {
					// 第三张杠牌在最后三张之中，只需用其余两张补到前两张杠牌的位置
					if (index_3 == ds.tileCount - 3) {
						// index_1 and index_2 lie before n-3 and index_3 is one of the last three;
						// the other two of those three are saved in t1 and t2 to fill index_1 and
						// index_2.
						t1.copyFrom(ds.tiles.get(ds.tileCount - 2).snapshot());
						t1.imageId = ds.tiles.get(ds.tileCount - 2).imageId;
						t2.copyFrom(ds.tiles.get(ds.tileCount - 1).snapshot());
						t2.imageId = ds.tiles.get(ds.tileCount - 1).imageId;
					} else if (index_3 == ds.tileCount - 2) {
						t1.copyFrom(ds.tiles.get(ds.tileCount - 3).snapshot());
						t1.imageId = ds.tiles.get(ds.tileCount - 3).imageId;
						t2.copyFrom(ds.tiles.get(ds.tileCount - 1).snapshot());
						t2.imageId = ds.tiles.get(ds.tileCount - 1).imageId;
					} else {
						t1.copyFrom(ds.tiles.get(ds.tileCount - 3).snapshot());
						t1.imageId = ds.tiles.get(ds.tileCount - 3).imageId;
						t2.copyFrom(ds.tiles.get(ds.tileCount - 2).snapshot());
						t2.imageId = ds.tiles.get(ds.tileCount - 2).imageId;
					}

					ds.tiles.get(index_1).copyFrom(t1.snapshot());
					ds.tiles.get(index_1).imageId = t1.imageId;
					ds.tiles.get(index_2).copyFrom(t2.snapshot());
					ds.tiles.get(index_2).imageId = t2.imageId;
					ds.tiles.get(ds.tileCount - 3).inHand = false;
					ds.tiles.get(ds.tileCount - 2).inHand = false;
					ds.tiles.get(ds.tileCount - 1).inHand = false;
					ds.tileCount -= 3;
					// 牌的显示进行排序操作
					if (2 == GameConfig.gameType)
						ActionApplier.sortHandWild(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value(),gs.meldAnchor1.value(),gs.meldAnchor2.value());
					else
						ActionApplier.sortHandLaizi(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value());
				} else {
					// All three indices lie before n-3, so the last three tiles fill them in
					// order; e.g. indices 2, 5, 7 with n = 14 take tiles 11, 12 and 13.
					t1.copyFrom(ds.tiles.get(ds.tileCount - 3).snapshot());
					t1.imageId = ds.tiles.get(ds.tileCount - 3).imageId;
					t2.copyFrom(ds.tiles.get(ds.tileCount - 2).snapshot());
					t2.imageId = ds.tiles.get(ds.tileCount - 2).imageId;
					t3.copyFrom(ds.tiles.get(ds.tileCount - 1).snapshot());
					t3.imageId = ds.tiles.get(ds.tileCount - 1).imageId;
					// 依次将这三张牌放到前面要被杠的3张牌的位置
					ds.tiles.get(index_1).copyFrom(t1.snapshot());
					ds.tiles.get(index_1).imageId = t1.imageId;
					ds.tiles.get(index_2).copyFrom(t2.snapshot());
					ds.tiles.get(index_2).imageId = t2.imageId;
					ds.tiles.get(index_3).copyFrom(t3.snapshot());
					ds.tiles.get(index_3).imageId = t3.imageId;
					ds.tiles.get(ds.tileCount - 3).inHand = false;
					ds.tiles.get(ds.tileCount - 2).inHand = false;
					ds.tiles.get(ds.tileCount - 1).inHand = false;
					ds.tileCount -= 3;
					// 牌的显示进行排序操作
					if (2 == GameConfig.gameType)
						ActionApplier.sortHandWild(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value(),gs.meldAnchor1.value(),gs.meldAnchor2.value());
					else
						ActionApplier.sortHandLaizi(gs.players[0],gs.laiziAnchor.value(), gs.discardAnchor.value());
				}
			}
			break;
		}
		// Seats 1 to 3 look up no positions: their tiles shift by a fixed per-seat amount from
		// ruleSet and the last three entries are dropped.
		case 1:
			for (byte i = 0; i < ds.tileCount; i++) {
				ds.tiles.get(i).offsetY += (3) * (ruleSet.tileDepth - 4);
			}
			ds.tiles.get(ds.tileCount - 1).inHand = false;
			ds.tiles.get(ds.tileCount - 2).inHand = false;
			ds.tiles.get(ds.tileCount - 3).inHand = false;
			ds.tileCount -= 3;
			break;
		case 2:
			for (byte i = 0; i < ds.tileCount; i++) {
				ds.tiles.get(i).offsetX -= (ruleSet.gangSpacing * 3);
			}
			ds.tiles.get(ds.tileCount - 1).inHand = false;
			ds.tiles.get(ds.tileCount - 2).inHand = false;
			ds.tiles.get(ds.tileCount - 3).inHand = false;
			ds.tileCount -= 3;
			break;
		case 3:
			for (byte i = 0; i < ds.tileCount; i++) {
				ds.tiles.get(i).offsetY -= (3) * (ruleSet.gangOffset + 3);
			}
			ds.tiles.get(ds.tileCount - 1).inHand = false;
			ds.tiles.get(ds.tileCount - 2).inHand = false;
			ds.tiles.get(ds.tileCount - 3).inHand = false;
			ds.tileCount -= 3;
			break;
		}
		// The slot is flagged flipped and optCount advances, so the next meld uses the following
		// slot.
		ds.slots.get(ds.optCount).flipped = true;
		ds.optCount++;
		// Reads the filled slot at optCount - 1 because optCount has already been advanced.
		Logger.log("倒铺 风格2seatindex = " + seatIndex + " optCount = " + ds.optCount
				+ " draw = " + ds.slots.get(ds.optCount - 1).flipped);
		Logger.log("倒铺 draw = " + ds.slots.get(ds.optCount - 1).flipped);
		Logger.log("倒铺 x = " + ds.slots.get(ds.optCount - 1).width);
		Logger.log("倒铺 y = " + ds.slots.get(ds.optCount - 1).height);
		Logger.log("倒铺 mj_value = " + ds.slots.get(ds.optCount - 1).count);
	}
}
