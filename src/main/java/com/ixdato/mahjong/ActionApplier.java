/*
 * Reorders a hand's tiles and moves the wall cursors kept in GameState. layoutWall turns
 * four packed dice values and a turn byte into the starting wallCursor, sideCursor and winCursor
 * on a ring of 136 positions. refreshTiles then reads from wallCursor and steps it forward one
 * position at a time, so it picks up where layoutWall left the cursor. The two sort methods
 * work on a Hand in place: they put the requested wild kinds at the front in a fixed order and
 * bubble-sort the remaining tiles. They reorder by exchanging the resId and value of the Tile
 * objects, not by moving objects in the list.
 */
package com.ixdato.mahjong;

import android.content.Context;

import com.game.Hand;
import com.game.OutCardBitmaps;
import com.game.RuleSet;
import com.game.SelectableSprite;
import com.game.Tile;
import com.rendalix.ActionController;
import app.config.GameConfig;
import com.util.Logger;
import com.util.ResourceLookup;

import java.util.List;

public final class ActionApplier {

    /**
     * Read only by the image lookups (loadTileImageId and the names built in place), which pass it
     * to ResourceLookup.
     */
    private Context context;

    public ActionApplier(Context context) {
        this.context = context;
    }

    /**
     * Counts tiles of kind card at positions after fromIndex and before count. It stops at three
     * matches, so the result is always in 0..3.
     */
    private static short countTiles(List tiles, short card,
                                    byte count, byte fromIndex) {
        byte matches = 0;
        for (byte i = (byte) (fromIndex + 1); i < count; i++) {
            // The pre-increment makes the third match end the loop. A hand with four matching
            // tiles after fromIndex still returns 3.
            if (((Tile) tiles.get(i)).getValue() == card
                    && ++matches > 2)
                break;
        }

        return matches;
    }

    /**
     * Derives the wall cursors from the dice. diceBytes holds four values packed from the low byte
     * up. The first pair chooses both an offset and a seat side, and the second pair adds a
     * further offset.
     */
    public static void layoutWall(byte turnByte, int diceBytes,
                                        GameState state) {
        // Each cast keeps only the low eight bits after the shift, so dice1 is bits 0-7 and dice4
        // is bits 24-31.
        byte dice1 = (byte) diceBytes;
        byte dice2 = (byte) (diceBytes >> 8);
        byte dice3 = (byte) (diceBytes >> 16);
        byte dice4 = (byte) (diceBytes >> 24);
        byte firstPair = (byte) (dice1 + dice2);

        // Worked example with turnByte 0 and dice 3,4,2,5: firstPair is 7, giving 14, plus
        // (0+13-7)%4 = 2 times 34 = 68, plus (2+5)*2 = 14, for 96. Each side step moves 34
        // positions, so four steps cover the full 136 ring.
        state.wallCursor = (short) (firstPair * 2
                + (turnByte + 13 - firstPair) % 4 * 17 * 2
                + (byte) (dice3 + dice4) * 2);
        // Java's % keeps the sign of the left operand. The cursor lands in 0..135 only when the
        // sum above is not negative, which needs turnByte + 13 to be at least firstPair.
        state.wallCursor %= 136;
        // Two positions behind the start, wrapping, so a start of 0 gives 134 and the example's 96
        // gives 94.
        state.sideCursor = (short) ((state.wallCursor + 136 - 2) % 136);
        // Captured before the advance below, so winCursor keeps the unadvanced start.
        state.winCursor = state.wallCursor;
        // Moves the draw cursor 48 positions past the start. In the example, (96 + 48) % 136 = 8.
        state.wallCursor = (short) ((state.wallCursor + 17 * 2 + 14) % 136);
    }

    /**
     * Moves tiles of kind laiziId to the front, then tiles of kind laiziPi1Id right after them,
     * then bubble-sorts the rest. Only hand.tileCount is used as the bound, not the list's own size.
     */
    public static void applyLaiziSingle(Hand hand, short laiziId,
                                     short laiziPi1Id) {
        byte laiziCount = 0;
        byte[] laiziSwappedIndex = new byte[4];
        byte laiziPi1Count = 0;
        byte[] laiziPi1SwappedIndex = new byte[4];
        boolean swapped;

        for (byte i = 0; i < hand.tileCount; i++) {
            if (((Tile) hand.tiles.get(i)).getValue() == laiziId)// have found a laizi
            {
                Logger.log("have laizi");
                laiziSwappedIndex[laiziCount++] = i;
                // The index arrays hold four entries, so the scan stops at the fourth match. Any
                // further copies stay in the sorted part.
                if (laiziCount > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort laizi_count = " + laiziCount);
        // Matches were recorded in ascending order, so laiziSwappedIndex[i] is never below i. When
        // it equals i, that tile is already in place and the swap is skipped.
        for (byte i = 0; i < laiziCount; i++) {
            if (laiziSwappedIndex[i] <= i) {
                continue;
            }
            int temp;
            short temp_id;
            // The swap exchanges the resId and value between the two Tile objects. The list
            // keeps the same objects in the same positions.
            temp = ((Tile) hand.tiles.get(i)).resId;
            temp_id = ((Tile) hand.tiles.get(i)).getValue();
            ((Tile) hand.tiles.get(i)).resId = ((Tile) hand.tiles
                    .get(laiziSwappedIndex[i])).resId;
            ((Tile) hand.tiles.get(i)).setValue(((Tile) hand.tiles
                    .get(laiziSwappedIndex[i])).getValue());
            ((Tile) hand.tiles.get(laiziSwappedIndex[i])).resId = temp;
            ((Tile) hand.tiles.get(laiziSwappedIndex[i])).setValue(temp_id);
        }

        // The scan starts after the wild block, so tiles already moved to the front are not
        // counted again.
        for (byte i = laiziCount; i < hand.tileCount; i++) {
            if (((Tile) hand.tiles.get(i)).getValue() == laiziPi1Id)// have found a laizi
            {
                Logger.log("have laizipi1");
                laiziPi1SwappedIndex[laiziPi1Count++] = i;
                if (laiziPi1Count > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort pizi1_count = " + laiziPi1Count);
        // Positions are offset by laiziCount, so entry i - laiziCount of the second index array
        // belongs at list position i.
        for (byte i = laiziCount; i < laiziCount + laiziPi1Count; i++) {
            if (laiziPi1SwappedIndex[i - laiziCount] <= i) {
                continue;
            }
            int temp;
            short temp_id;
            temp = ((Tile) hand.tiles.get(i)).resId;
            temp_id = ((Tile) hand.tiles.get(i)).getValue();
            ((Tile) hand.tiles.get(i)).resId = ((Tile) hand.tiles
                    .get(laiziPi1SwappedIndex[i - laiziCount])).resId;
            ((Tile) hand.tiles.get(i)).setValue(((Tile) hand.tiles
                    .get(laiziPi1SwappedIndex[i - laiziCount])).getValue());
            ((Tile) hand.tiles.get(laiziPi1SwappedIndex[i - laiziCount])).resId = temp;
            ((Tile) hand.tiles.get(laiziPi1SwappedIndex[i - laiziCount]))
                    .setValue(temp_id);
        }

        // Bubble sort over the tiles after both wild blocks. The outer index only counts passes,
        // and each pass scans the whole remaining range.
        for (byte i = (byte) (laiziCount + laiziPi1Count); i < hand.tileCount; i++) {
            swapped = false;
            byte j = (byte) (laiziCount + laiziPi1Count);
            for (; j < hand.tileCount - 1; j++) {
                byte adjacentGroup1 = ((Tile) hand.tiles.get(j)).getGroup();
                byte adjacentRank1 = ((Tile) hand.tiles.get(j)).getRank();
                byte adjacentGroup2 = ((Tile) hand.tiles.get(j + 1)).getGroup();
                byte adjacentRank2 = ((Tile) hand.tiles.get(j + 1)).getRank();
                // A higher group goes first, and ranks run upward within a group. For example,
                // group 2 rank 5 sits before group 1 rank 1, and group 1 rank 3 sits before group
                // 1 rank 7.
                if (adjacentGroup1 < adjacentGroup2
                        || (adjacentGroup1 == adjacentGroup2 && adjacentRank1 > adjacentRank2)) {
                    int temp;
                    short temp_id;
                    temp = ((Tile) hand.tiles.get(j)).resId;
                    temp_id = ((Tile) hand.tiles.get(j)).getValue();
                    ((Tile) hand.tiles.get(j)).resId = ((Tile) hand.tiles
                            .get(j + 1)).resId;
                    ((Tile) hand.tiles.get(j)).setValue(((Tile) hand.tiles
                            .get(j + 1)).getValue());
                    ((Tile) hand.tiles.get(j + 1)).resId = temp;
                    ((Tile) hand.tiles.get(j + 1)).setValue(temp_id);
                    swapped = true;
                }
            }
            // A pass with no exchange means the range is already ordered, so the remaining passes
            // are skipped.
            if (!swapped) {
                break;
            }
        }
        Logger.log("in sort over ");
    }

    /**
     * Same as applyLaiziSingle but with four wild kinds. The blocks are ordered by kind value, not by
     * argument position.
     */
    public static void applyLaiziMelds(Hand hand, short laiziId,
                                    short laiziPi1Id, short laiziPi2Id, short laiziPi3Id) {
        short current_laizi_id;
        byte laiziCount = 0;
        byte[] laiziSwappedIndex = new byte[4];
        byte laiziPi1Count = 0;
        byte[] laiziPi1SwappedIndex = new byte[4];
        byte laiziPi2Count = 0;
        byte[] laiziPi2SwappedIndex = new byte[4];
        byte laiziPi3Count = 0;
        byte[] laiziPi3SwappedIndex = new byte[4];
        boolean swapped;
        short temp;
        short[] inWild = new short[4];
        inWild[0] = laiziId;
        inWild[1] = laiziPi1Id;
        inWild[2] = laiziPi2Id;
        inWild[3] = laiziPi3Id;
        // Exchange sort into ascending order, so the arguments 9, 2, 7, 4 become 2, 4, 7, 9. The
        // smallest kind value forms the first block.
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                if (inWild[i] > inWild[j]) {
                    temp = inWild[i];
                    inWild[i] = inWild[j];
                    inWild[j] = temp;
                }
            }
        }

        byte i;
        byte j;
        // Each later scan starts after the blocks already placed. If two wild ids are equal, the
        // later scan only finds copies beyond the first block's four.
        current_laizi_id = inWild[0];

        for (i = 0; i < hand.tileCount; i++) {
            if (((Tile) hand.tiles.get(i)).getValue() == current_laizi_id)// have found a laizi
            {
                Logger.log("have laizi");
                laiziSwappedIndex[laiziCount++] = i;
                if (laiziCount > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort laizi_count = " + laiziCount);
        for (i = 0; i < laiziCount; i++) {
            if (laiziSwappedIndex[i] <= i) {
                continue;
            }
            int temp1;
            short temp_id;
            temp1 = ((Tile) hand.tiles.get(i)).resId;
            temp_id = ((Tile) hand.tiles.get(i)).getValue();
            ((Tile) hand.tiles.get(i)).resId = ((Tile) hand.tiles
                    .get(laiziSwappedIndex[i])).resId;
            ((Tile) hand.tiles.get(i)).setValue(((Tile) hand.tiles
                    .get(laiziSwappedIndex[i])).getValue());
            ((Tile) hand.tiles.get(laiziSwappedIndex[i])).resId = temp1;
            ((Tile) hand.tiles.get(laiziSwappedIndex[i])).setValue(temp_id);
        }

        // Second-smallest kind. Its indices are offset by laiziCount in the same way as in
        // applyLaiziSingle.
        current_laizi_id = inWild[1];
        for (i = laiziCount; i < hand.tileCount; i++) {
            if (((Tile) hand.tiles.get(i)).getValue() == current_laizi_id)// have found a laizi
            {
                Logger.log("have laizipi1");
                laiziPi1SwappedIndex[laiziPi1Count++] = i;
                if (laiziPi1Count > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort pizi1_count = " + laiziPi1Count);
        for (i = laiziCount; i < laiziCount + laiziPi1Count; i++) {
            if (laiziPi1SwappedIndex[i - laiziCount] <= i) {
                continue;
            }
            int temp1;
            short temp_id;
            temp1 = ((Tile) hand.tiles.get(i)).resId;
            temp_id = ((Tile) hand.tiles.get(i)).getValue();
            ((Tile) hand.tiles.get(i)).resId = ((Tile) hand.tiles
                    .get(laiziPi1SwappedIndex[i - laiziCount])).resId;
            ((Tile) hand.tiles.get(i)).setValue(((Tile) hand.tiles
                    .get(laiziPi1SwappedIndex[i - laiziCount])).getValue());
            ((Tile) hand.tiles.get(laiziPi1SwappedIndex[i - laiziCount])).resId = temp1;
            ((Tile) hand.tiles.get(laiziPi1SwappedIndex[i - laiziCount]))
                    .setValue(temp_id);
        }

        // Third block, starting after the first two blocks.
        current_laizi_id = inWild[2];
        for (i = (byte) (laiziCount + laiziPi1Count); i < hand.tileCount; i++) {
            if (((Tile) hand.tiles.get(i)).getValue() == current_laizi_id)// have found a laizi
            {
                Logger.log("have laizipi2");
                laiziPi2SwappedIndex[laiziPi2Count++] = i;
                if (laiziPi2Count > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort pizi2_count = " + laiziPi2Count);
        for (i = (byte) (laiziCount + laiziPi1Count); i < laiziCount + laiziPi1Count + laiziPi2Count; i++) {
            if (laiziPi2SwappedIndex[i - laiziCount - laiziPi1Count] <= i) {
                continue;
            }
            int temp1;
            short temp_id;
            temp1 = ((Tile) hand.tiles.get(i)).resId;
            temp_id = ((Tile) hand.tiles.get(i)).getValue();
            ((Tile) hand.tiles.get(i)).resId = ((Tile) hand.tiles
                    .get(laiziPi2SwappedIndex[i
                    - laiziCount - laiziPi1Count])).resId;
            ((Tile) hand.tiles.get(i)).setValue(((Tile) hand.tiles
                    .get(laiziPi2SwappedIndex[i
                    - laiziCount - laiziPi1Count])).getValue());
            ((Tile) hand.tiles.get(laiziPi2SwappedIndex[i - laiziCount
                    - laiziPi1Count])).resId = temp1;
            ((Tile) hand.tiles.get(laiziPi2SwappedIndex[i - laiziCount
                    - laiziPi1Count])).setValue(temp_id);
        }

        // Fourth block, starting after the first three blocks.
        current_laizi_id = inWild[3];
        for (i = (byte) (laiziCount + laiziPi1Count + laiziPi2Count); i < hand.tileCount; i++) {
            if (((Tile) hand.tiles.get(i)).getValue() == current_laizi_id)// have found a laizi
            {
                Logger.log("have laizipi3");
                laiziPi3SwappedIndex[laiziPi3Count++] = i;
                if (laiziPi3Count > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort pizi3_count = " + laiziPi3Count);
        for (i = (byte) (laiziCount + laiziPi1Count + laiziPi2Count); i < laiziCount
                + laiziPi1Count + laiziPi2Count + laiziPi3Count; i++) {
            if (laiziPi3SwappedIndex[i - laiziCount - laiziPi1Count
                    - laiziPi2Count] <= i) {
                continue;
            }
            int temp1;
            short temp_id;
            temp1 = ((Tile) hand.tiles.get(i)).resId;
            temp_id = ((Tile) hand.tiles.get(i)).getValue();
            ((Tile) hand.tiles.get(i)).resId = ((Tile) hand.tiles
                    .get(laiziPi3SwappedIndex[i - laiziCount
                    - laiziPi1Count - laiziPi2Count])).resId;
            ((Tile) hand.tiles.get(i)).setValue(((Tile) hand.tiles
                    .get(laiziPi3SwappedIndex[i - laiziCount
                    - laiziPi1Count - laiziPi2Count])).getValue());
            ((Tile) hand.tiles.get(
                    laiziPi3SwappedIndex[i - laiziCount - laiziPi1Count
                    - laiziPi2Count])).resId = temp1;
            ((Tile) hand.tiles.get(
                    laiziPi3SwappedIndex[i - laiziCount - laiziPi1Count
                    - laiziPi2Count])).setValue(temp_id);
        }

        // m fixes the start of the unsorted range so every pass begins there, while i only counts
        // passes.
        byte m = i = (byte) (laiziCount + laiziPi1Count + laiziPi2Count + laiziPi3Count);
        for (; i < hand.tileCount; i++) {
            swapped = false;
            j = m;
            for (; j < hand.tileCount - 1; j++) {
                byte adjacentGroup1 = ((Tile) hand.tiles.get(j)).getGroup();
                byte adjacentRank1 = ((Tile) hand.tiles.get(j)).getRank();
                byte adjacentGroup2 = ((Tile) hand.tiles.get(j + 1)).getGroup();
                byte adjacentRank2 = ((Tile) hand.tiles.get(j + 1)).getRank();
                // Same ordering as applyLaiziSingle: descending group, then ascending rank within a
                // group.
                if (adjacentGroup1 < adjacentGroup2
                        || (adjacentGroup1 == adjacentGroup2 && adjacentRank1 > adjacentRank2)) {
                    int temp1;
                    short temp_id;
                    temp1 = ((Tile) hand.tiles.get(j)).resId;
                    temp_id = ((Tile) hand.tiles.get(j)).getValue();
                    ((Tile) hand.tiles.get(j)).resId = ((Tile) hand.tiles
                            .get(j + 1)).resId;
                    ((Tile) hand.tiles.get(j)).setValue(((Tile) hand.tiles
                            .get(j + 1)).getValue());
                    ((Tile) hand.tiles.get(j + 1)).resId = temp1;
                    ((Tile) hand.tiles.get(j + 1)).setValue(temp_id);
                    swapped = true;
                }
            }
            if (!swapped) {
                break;
            }
        }
        Logger.log("in sort over ");
    }

    /**
     * Clears the revealed flag on the tile under wallCursor, then steps the cursor.
     */
    public static void refreshTiles(GameState gameState) {
        Logger.log("jiepai_front开始");
        (gameState.wallTiles[gameState.wallCursor]).visible = false;
        // Wraps at 136, so after position 135 the next draw reads position 0.
        gameState.wallCursor = (short) ((gameState.wallCursor + 1) % 136);
    }

    /**
     * Called after the deal: sorts the own hand and gives each dealt tile its face, the image
     * named tilePrefixes[0] followed by the tile value plus 100, as addPlayedTile does for a drawn
     * tile.
     */
    public final void arrangeHand(GameState state) {
        Hand hand = state.players[0];
        applyLaiziSingle(hand, state.laiziAnchor.getValue(), state.discardAnchor.getValue());
        for (byte i = 0; i < hand.tileCount; i++) {
            Tile tile = hand.tiles.get(i);
            tile.resId = ResourceLookup.getResourceId(context, state.tilePrefixes[0] + Short.toString((short) (tile.getValue() + 100)));
            tile.visible = true;
        }
    }

    /*
     * Applies a concealed kong to one seat's hand. First the meld slot at the hand's meldCount gets
     * its pile images, and the hand tiles are moved on screen to make room for it. Then four tiles
     * leave the hand. For seat 0, the four tiles of the kong kind are found, and the trailing
     * non-matching tiles' payload and image are copied into their positions. The last four list
     * entries are then marked out of hand, tileCount drops by four, and the hand is re-sorted. For the
     * other seats the last four tiles are simply dropped. Everything works on shared desk state, and
     * meldCount advances at the end, so each kong must be applied exactly once.
     */
    /*
    * Holds the kong-applying step; all of its work is done in place on the desk passed in, and it
    * returns nothing.
    */
	
	/**
	 * Seat 0 is handled by tile kind; seats 1 to 3 only by count. The tile list is treated as
	 * fixed screen positions: tiles keep their x and y, and only payload and resId move between
	 * them, so removal always ends by hiding the last four entries.
	 */
	private void applyKong(GameState state, byte seat, short kind, RuleSet rules) {
		Hand hand = state.players[seat];
		// Scratch holders for the payload and resId of up to four tail tiles. They are copied out
		// before any write, because a target index can lie in the tail that is about to be hidden.
		Tile moved1 = new Tile(), moved2 = new Tile(), moved3 = new Tile(), moved4 = new Tile();

        // 首先处理新增加的暗杠牌堆
        (hand.melds.get(hand.meldCount)).handPile.resId = state.backRes[seat];
        (hand.melds.get(hand.meldCount)).discardPile.resId = state.backRes[seat];
        (hand.melds.get(hand.meldCount)).meldPile.resId = state.backRes[seat];
        (hand.melds.get(hand.meldCount)).count = kind;
        // The result goes into wallPile's image. The other three piles use the seat's back image
        // set just above.
        int kindRes = loadTileImageId(state, seat, kind);
        (hand.melds.get(hand.meldCount)).wallPile.resId = kindRes;
        (hand.melds.get(hand.meldCount)).count = 145;
        
        // j and k serve as loop counters for the x and y shifts and as match indices in case 0.
        int j, k;
        switch (seat) {
	        // 处理原有牌堆的更新重设
        	case 0:
	            // Every tile still counted in the hand moves right by three tile widths plus 8.
	            // This happens before the search and before tileCount shrinks, so the four kong
	            // tiles move too.
	            int width = rules.tileWidth;
	            for (k = 0; k < hand.tileCount; k++)
	            	((Tile) hand.tiles.get(k)).x += width * 3 + 8;
	            
	            // 依次找出手牌中与暗杠相同的四张牌的位置
	            j = -1;
	            // Each of the four searches starts just past the previous match, so the indices
	            // come out strictly ascending: j < k < a < b. The n != j style checks can never
	            // fail because of this.
	            for (int n = 0; n < hand.tileCount; n++) {
	            	if (kind == ((Tile) hand.tiles.get(n)).getValue()) {
	            		j = n;
	            		break;
	            	}
	            }
	            k = -1;
	            for (int n = j + 1; n < hand.tileCount; n++) {
	            	if (n != j && kind == ((Tile) hand.tiles.get(n)).getValue()) {
	            		k = n;
	            		break;
	            	}
	            }
	            int a = -1;
	            for (int n = k + 1; n < hand.tileCount; n++) {
	            	if (n != j && n != k && kind == ((Tile) hand.tiles.get(n)).getValue()) {
	            		a = n;
	            		break;
	            	}
	            }
	            int b = -1;
	            for (int n = a + 1; n < hand.tileCount; n++) {
	            	if (n != j && n != k && n != a && kind == ((Tile) hand.tiles.get(n)).getValue()) {
	            		b = n;
	            		break;
	            	}
	            }
	            
	            // The early return happens after the slot images and the x shift above have
	            // already been applied. It skips the flipped flag and the meldCount increment at
	            // the end.
	            if (-1 == j || -1 == k || -1 == a || -1 == b) {
	            	Logger.error("showAnGang出错,在用户手上没有找到相应的暗杠的牌!");
	            	return;
	            }
	            
	            // Because the indices ascend, j at tileCount-4 forces all four matches into the
	            // tail. Nothing needs copying, and no re-sort is done on this path.
	            if (j == hand.tileCount - 4 && k == hand.tileCount - 3 && a == hand.tileCount - 2 && b == hand.tileCount - 1) {
	                ((Tile) hand.tiles.get(j)).visible = false;
	                ((Tile) hand.tiles.get(k)).visible = false;
	                ((Tile) hand.tiles.get(a)).visible = false;
	                ((Tile) hand.tiles.get(b)).visible = false;
	                hand.tileCount -= 4;
	                break;
	            }

	            // Here j lies before the tail and k, a, b are three of the last four. The one
	            // non-matching tail tile is copied into j. For example, with tileCount 14 and
	            // matches at 3, 10, 11, 13, the tile at 12 is copied into 3.
	            if (k == hand.tileCount - 4) {
	                // a, b都大于k
	                if (a == hand.tileCount-3) {
	                    // a sits right after k, so b can only be tileCount-2 or tileCount-1. The
	                    // remaining tail slot holds the non-matching tile.
	                    if (b == hand.tileCount-2) {
	                        moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-1)).getValue());
	                        moved1.resId = ((Tile) hand.tiles.get(hand.tileCount-1)).resId;
	                    }
	                    else if (b == hand.tileCount-1) {
	                        moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-2)).getValue());
	                        moved1.resId = ((Tile) hand.tiles.get(hand.tileCount-2)).resId;
	                    }

	                    ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	                    ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                    ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;
	                    hand.tileCount -= 4;

	                    // Only player 0's hand is sorted. That is the same hand here because this
	                    // branch runs only for seat 0. With two players applyLaiziMelds also takes
	                    // the two meld anchor kinds; otherwise applyLaiziSingle takes only the laizi
	                    // and discard anchors.
	                    if (2 == GameConfig.mode)
	                    	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	                    else
	                    	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());

	                    break;
	                }
	                // With a at tileCount-2, b must be tileCount-1, so the non-matching tail tile
	                // is at tileCount-3.
	                if (a == hand.tileCount - 2) {
	                    if (b == hand.tileCount-1) {
	                        moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-3)).getValue());
	                        moved1.resId = ((Tile) hand.tiles.get(hand.tileCount-3)).resId;

	                        ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	                        ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                        ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	                        ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	                        ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	                        ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;
	                        hand.tileCount -= 4;

	                        if (2 == GameConfig.mode)
	                        	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	                        else
	                        	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
	                        break;
	                    }
	                    // This line is reached only when b is neither tail slot after a. The
	                    // method then falls through to the break without removing anything, but it
	                    // still flips the slot and advances meldCount.
	                    Logger.error("error in showAnGang!");
	                }

	                break;
	            }

	            // j cannot also be in the tail here, because that case returned earlier. So a and
	            // b must fill the last two slots, and tileCount-4 holds the one tile to move into
	            // j.
	            if (k == hand.tileCount - 3) {
	                if (a == hand.tileCount-2 && b == hand.tileCount-1) {
	                    moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-4)).getValue());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                    ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	                    ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                    ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;
	                    hand.tileCount -= 4;

	                    if (2 == GameConfig.mode)
	                    	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	                    else
	                    	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
	                    break;
	                }
	                // This break skips removal, but the slot flip and meldCount increment still
	                // run.
	                Logger.error("err in AnGang1111");
	                break;
	            }

	            // j and k are outside the tail, and a, b are two of the last four. The two tail
	            // positions that are not b are copied into j and k; their order does not matter
	            // since the hand is re-sorted afterwards.
	            if (a == hand.tileCount - 4) {
	                // b > (a, k)
	                if (b == hand.tileCount - 3) {
	                    // b at tileCount-3 leaves tileCount-2 and tileCount-1 as the non-matching
	                    // pair.
	                    moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-2)).getValue());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	                    moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-1)).getValue());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;
	                }
	                else if (b == hand.tileCount - 2) {
	                    moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-3)).getValue());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;

	                    moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-1)).getValue());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;
	                }
	                else if (b == hand.tileCount - 1) {
	                    moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-2)).getValue());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	                    moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-3)).getValue());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;
	                }
	                else {
	                    // In this branch moved1 and moved2 keep whatever the fresh Tile objects
	                    // hold, and that is still written into j and k below.
	                    Logger.error("err in AnGang222");
	                }

	                ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setValue(moved2.getValue());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;
	                hand.tileCount -= 4;

	                if (2 == GameConfig.mode)
	                	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	                else
	                	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
	                break;
	            }

	            // k is below tileCount-4 here, so tileCount-4 is always non-matching. The second
	            // non-matching tail tile is whichever of the last two b does not occupy.
	            if (a == hand.tileCount - 3) {
	                if (b == hand.tileCount-2) {
	                    moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-4)).getValue());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                    moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-1)).getValue());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;
	                }
	                else if (b == hand.tileCount-1) {
	                    moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-4)).getValue());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                    moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-2)).getValue());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;
	                }
	                else {
	                    // As above, the empty scratch tiles are still written into j and k on this
	                    // path.
	                    Logger.error("err in AnGang3333!");
	                }

	                ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setValue(moved2.getValue());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;

	                hand.tileCount -= 4;
	                if (2 == GameConfig.mode)
	                	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	                else
	                	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
	                break;
	            }

	            // a at tileCount-2 forces b to tileCount-1, leaving tileCount-4 and tileCount-3 to
	            // fill j and k.
	            if (a == hand.tileCount - 2) {
	                if (b == hand.tileCount-1) {
	                    moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-4)).getValue());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                    moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-3)).getValue());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;
	                }
	                else {
	                    Logger.error("err in AnGang444!");
	                }

	                ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setValue(moved2.getValue());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;

	                hand.tileCount -= 4;
	                if (2 == GameConfig.mode)
	                	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	                else
	                	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
	                break;
	            }

	            // From here on only b is in the tail, so three non-matching tail tiles are copied
	            // into j, k and a. With b at tileCount-4 those are the last three.
	            if (b == hand.tileCount-4) {
	                moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-3)).getValue());
	                moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;

	                moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-2)).getValue());
	                moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	                moved3.setValue(((Tile) hand.tiles.get(hand.tileCount-1)).getValue());
	                moved3.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;

	                ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setValue(moved2.getValue());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(a)).setValue(moved3.getValue());
	                ((Tile) hand.tiles.get(a)).resId = moved3.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;

	                hand.tileCount -= 4;

	                if (2 == GameConfig.mode)
	                	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	                else
	                	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
	                break;
	            }

	            // b at tileCount-3 means tileCount-4, tileCount-2 and tileCount-1 are the three
	            // non-matching tiles.
	            if (b == hand.tileCount-3) {
	                moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-4)).getValue());
	                moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-2)).getValue());
	                moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	                moved3.setValue(((Tile) hand.tiles.get(hand.tileCount-1)).getValue());
	                moved3.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;

	                ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setValue(moved2.getValue());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(a)).setValue(moved3.getValue());
	                ((Tile) hand.tiles.get(a)).resId = moved3.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;

	                hand.tileCount -= 4;

	                if (2 == GameConfig.mode)
	                	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	                else
	                	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
	                break;
	            }

	            // b at tileCount-2 means the non-matching tiles are tileCount-3, tileCount-4 and
	            // tileCount-1.
	            if (b == hand.tileCount-2) {
	                moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-3)).getValue());
	                moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;

	                moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-4)).getValue());
	                moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                moved3.setValue(((Tile) hand.tiles.get(hand.tileCount-1)).getValue());
	                moved3.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;

	                ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setValue(moved2.getValue());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(a)).setValue(moved3.getValue());
	                ((Tile) hand.tiles.get(a)).resId = moved3.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;

	                hand.tileCount -= 4;

	                if (2 == GameConfig.mode)
	                	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	                else
	                	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
	                break;
	            }

	            // Example: tileCount 14 and matches at 2, 5, 9, 13. The tiles at 11, 12 and 10 go
	            // to 2, 5 and 9, then entries 10 to 13 are hidden and tileCount becomes 10.
	            if (b == hand.tileCount-1) {
	                moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-3)).getValue());
	                moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;

	                moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-2)).getValue());
	                moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	                moved3.setValue(((Tile) hand.tiles.get(hand.tileCount-4)).getValue());
	                moved3.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setValue(moved2.getValue());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(a)).setValue(moved3.getValue());
	                ((Tile) hand.tiles.get(a)).resId = moved3.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;

	                hand.tileCount -= 4;

	                if (2 == GameConfig.mode)
	                	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	                else
	                	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
	                break;
	            }

	            // 四张牌都不在末尾，末尾四张依次填入它们的位置
	            moved1.setValue(((Tile) hand.tiles.get(hand.tileCount-3)).getValue());
	            // Example: matches at 0, 1, 2, 3 with tileCount 14. The tiles at 11, 12, 10 and 13
	            // are copied into 0, 1, 2 and 3, then entries 10 to 13 are hidden.
	            moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;

	            moved2.setValue(((Tile) hand.tiles.get(hand.tileCount-2)).getValue());
	            moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	            moved3.setValue(((Tile) hand.tiles.get(hand.tileCount-4)).getValue());
	            moved3.resId = ((Tile) hand.tiles.get(hand.tileCount-4)).resId;

	            moved4.setValue(((Tile) hand.tiles.get(hand.tileCount-1)).getValue());
	            moved4.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;

	            ((Tile) hand.tiles.get(j)).setValue(moved1.getValue());
	            ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	            ((Tile) hand.tiles.get(k)).setValue(moved2.getValue());
	            ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	            ((Tile) hand.tiles.get(a)).setValue(moved3.getValue());
	            ((Tile) hand.tiles.get(a)).resId = moved3.resId;

	            ((Tile) hand.tiles.get(b)).setValue(moved4.getValue());
	            ((Tile) hand.tiles.get(b)).resId = moved4.resId;

	            ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;

	            // After the decrement, every index below the new tileCount holds a non-kong tile.
	            // This holds in every non-error branch of case 0.
	            hand.tileCount -= 4;

	            if (2 == GameConfig.mode)
	            	applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
	            else
	            	applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
	            break;

        	// Seats 1 to 3 do not search by kind. They hide the last four counted tiles, whatever
        	// those tiles are, and no re-sort is done.
        	case 1:
	            // Tiles move down by three times (tileHeight - 4). For example, a tileHeight of 30
	            // shifts each tile by 78. The shift covers all tiles, including the four about to
	            // be hidden.
	            int height = rules.tileHeight;
	            for (j = 0; j < hand.tileCount; j++)
	            	((Tile) hand.tiles.get(j)).y += (height - 4)*3;

	            ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	            // The four hidden entries stay in the list but fall outside tileCount. tileCount
	            // must be at least 4 here, or the get calls above index below zero.
	            hand.tileCount -= 4;
	            break;
        	// This seat moves left by three times altWidth plus 8, the mirror of seat 0's
        	// rightward shift, but based on altWidth.
        	case 2:
	            int widthAl = rules.altWidth;
	            for (j = 0; j < hand.tileCount; j++)
	            	((Tile) hand.tiles.get(j)).x -= (widthAl * 3 + 8);

	            ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	            hand.tileCount -= 4;
	            break;
        	// Tiles move up by three times (altHeight + 3). For example, an altHeight of 20 shifts
        	// each tile by 69.
        	case 3:
	            int heightAL = rules.altHeight;
	            for (j = 0; j < hand.tileCount; j++)
	            	((Tile) hand.tiles.get(j)).y -= (heightAL + 3) * 3;

	            ((Tile) hand.tiles.get(hand.tileCount-1)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-2)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-3)).visible = false;
	            ((Tile) hand.tiles.get(hand.tileCount-4)).visible = false;
	            hand.tileCount -= 4;
	            break;
        }

        // 将槽位坐标索引下移一位
        (hand.melds.get(hand.meldCount)).flipped = true;
        // Advancing meldCount makes the next meld use the next slot. It runs after every case
        // except the missing-tile return in seat 0.
        hand.meldCount++;
	}

    /*
     * Applies tile actions to a four-seat table: it moves two tiles out of a hand into a meld, maps
     * server seats to client seats, sorts encoded hands, hit-tests touches and finds kong candidates.
     * The only instance state is the Android context used for image lookups. applyMeld updates a Hand
     * in the shared GameState. It fills the meld at index meldCount, stores the tile value in that
     * meld's count field for a pong, marks it flipped and then advances meldCount. markQuadCandidates
     * and hasOptionTile later read those same meld fields, so a meld is only seen after applyMeld has
     * finished. The sort helpers work on a raw short array whose slot 14 holds the tile count.
     */
    // ===== 倒玩家手上的碰过吃 =====
    private void applyMeld(GameState gameState, byte seatIndex, short targetTile, short drawnTile,
                           RuleSet ruleSet, short optionMode) {
        // Precondition: melds must already hold an entry at index meldCount, because the image,
        // count and flipped updates all write to it before meldCount is incremented. For seats 1
        // to 3 tileCount must be at least 2.
        Hand activePlayer = gameState.players[seatIndex];
        Tile holeCard = new Tile();
        Tile modTargetTile = new Tile();
        byte firstMatchIndex = -1;
        byte secondMatchIndex = -1;

        // Find matching tiles in user's hand (for CHI/PENG)
        if (seatIndex == 0) {
            // Only seat 0 looks up real tile positions. It takes the first slot holding
            // targetTile, then the first other slot holding drawnTile. For a pong both values are
            // equal, so the second search skips firstMatchIndex to find a distinct copy.
            byte idx = 0;
            while (idx < activePlayer.tileCount) {
                if (targetTile == activePlayer.tiles.get(idx).getValue()) {
                    firstMatchIndex = idx;
                    break;
                }
                idx++;
            }
            byte idx2 = 0;
            while (idx2 < activePlayer.tileCount) {
                if ((idx2 != firstMatchIndex) && (drawnTile == activePlayer.tiles.get(idx2).getValue())) {
                    secondMatchIndex = idx2;
                    break;
                }
                idx2++;
            }
            // Returns before anything is changed, so a failed search leaves the hand, the melds
            // and meldCount as they were.
            if ((-1 == firstMatchIndex) || (-1 == secondMatchIndex)) {
                Logger.log("showChi_Peng：出错,在用户手上没有找到要吃碰的牌");
                return;
            }
        }

        // Update pile images when optionMode is 8
        if (8 == optionMode) {
            // Images are written into the meld that is about to be filled, not the last filled
            // one, since meldCount has not been incremented yet.
            int imageId = loadTileImageId(gameState, seatIndex, targetTile);
            activePlayer.melds.get(activePlayer.meldCount).handPile.resId = imageId;
            activePlayer.melds.get(activePlayer.meldCount).discardPile.resId = imageId;
            activePlayer.melds.get(activePlayer.meldCount).meldPile.resId = imageId;
        }
        // 碰牌倒铺的情况
        if (targetTile == drawnTile) {
            Logger.log("碰牌倒铺!");
            // The pong tile's value is kept in count. hasOptionTile and markQuadCandidates later
            // compare hand tiles against it to offer an added kong.
            activePlayer.melds.get(activePlayer.meldCount).count = targetTile;
        }

        // Any seat value other than 0 to 3 skips the hand changes but still registers the meld
        // below.
        switch (seatIndex) {
            case 0:
                // 用户游戏座位,判断吃碰之后本方有几张坎，坎的X方向要增加，
                for (byte i = 0; i < activePlayer.tileCount; i++) {
                    // Shifts every slot right by three tile widths plus 8 px to make room for the
                    // new meld. For example, with tileWidth 40 each tile moves 128 px.
                    activePlayer.tiles.get(i).x += 3 * ruleSet.tileWidth + 8;
                }
                // 如果摸到的牌与要碰吃的牌相连，就从后面先减

                if ((firstMatchIndex == activePlayer.tileCount - 2) && (secondMatchIndex == activePlayer.tileCount - 1)) {
                    // Both matched tiles are already the last two slots, so hiding them and
                    // shrinking tileCount is enough. The branches below copy only code and resId
                    // between slots, never x or y, so each slot keeps its screen position and the
                    // slots emptied are always the last two.
                    activePlayer.tiles.get(firstMatchIndex).visible = false;
                    activePlayer.tiles.get(secondMatchIndex).visible = false;
                    activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);

                } else {
                    // The second match is the last slot, so the tile at tileCount-2 is copied into
                    // the first match's slot before the tail is hidden.
                    if (secondMatchIndex == activePlayer.tileCount - 1) {
                        // 如果摸到的牌与要铺出去的不连续
                        holeCard.setValue(activePlayer.tiles.get(activePlayer.tileCount - 2)
                                .getValue());
                        holeCard.resId = activePlayer.tiles
                                .get(activePlayer.tileCount - 2).resId;
                        activePlayer.tiles.get(firstMatchIndex).setValue(
                                holeCard.getValue());
                        activePlayer.tiles.get(firstMatchIndex).resId = holeCard.resId;
                        activePlayer.tiles.get(activePlayer.tileCount - 1).visible = false;
                        activePlayer.tiles.get(activePlayer.tileCount - 2).visible = false;
                        activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);

                    } else if (secondMatchIndex == activePlayer.tileCount - 2) {

                        // Mirror case: the second match is at tileCount-2, so the last tile is
                        // copied into the first match's slot. This also covers a first match at
                        // tileCount-1, which is then overwritten with its own value.
                        holeCard.setValue(activePlayer.tiles.get(activePlayer.tileCount - 1)
                                .getValue());
                        holeCard.resId = activePlayer.tiles
                                .get(activePlayer.tileCount - 1).resId;
                        activePlayer.tiles.get(firstMatchIndex).setValue(
                                holeCard.getValue());
                        activePlayer.tiles.get(firstMatchIndex).resId = holeCard.resId;
                        activePlayer.tiles.get(activePlayer.tileCount - 1).visible = false;
                        activePlayer.tiles.get(activePlayer.tileCount - 2).visible = false;
                        activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);

                    } else {
                        // Neither case applies, so both gaps are filled from the tail. The tile at
                        // tileCount-2 goes to the first match and the last tile goes to the
                        // second, unless the first match is the last tile, in which case the tile
                        // at tileCount-2 goes to the second; then both tail slots are hidden.
                        byte holeIndex = (byte) (firstMatchIndex == activePlayer.tileCount - 1
                                ? activePlayer.tileCount - 2 : activePlayer.tileCount - 1);
                        holeCard
                                .setValue(activePlayer.tiles.get(holeIndex).getValue());
                        holeCard.resId = activePlayer.tiles.get(holeIndex).resId;
                        modTargetTile.setValue(activePlayer.tiles.get(activePlayer.tileCount - 2).getValue());
                        modTargetTile.resId = activePlayer.tiles.get(activePlayer.tileCount - 2).resId;
                        activePlayer.tiles.get(firstMatchIndex).setValue(
                                modTargetTile.getValue());
                        activePlayer.tiles.get(firstMatchIndex).resId = modTargetTile.resId;
                        activePlayer.tiles.get(secondMatchIndex).setValue(
                                holeCard.getValue());
                        activePlayer.tiles.get(secondMatchIndex).resId = holeCard.resId;
                        activePlayer.tiles.get(activePlayer.tileCount - 1).visible = false;
                        activePlayer.tiles.get(activePlayer.tileCount - 2).visible = false;

                        // These flags are set after the tail is hidden, so if a filled slot is
                        // also a tail slot it ends up shown.
                        activePlayer.tiles.get(firstMatchIndex).visible = true;
                        activePlayer.tiles.get(secondMatchIndex).visible = true;

                        activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);
                    }
                }
                // 手牌中间空出位置后重新排列
                if (2 == GameConfig.mode) {
                    // The layout is redone after every branch, because a tail tile copied into a
                    // gap sits out of order. The layout call depends on the game mode.
                    applyLaiziMelds(gameState.players[0], gameState.laiziAnchor.getValue(), gameState.discardAnchor.getValue(), gameState.meldAnchor1.getValue(), gameState.meldAnchor2.getValue());
                } else {
                    applyLaiziSingle(gameState.players[0], gameState.laiziAnchor.getValue(), gameState.discardAnchor.getValue());
                }
                break;
            case 1:
                // 吃碰之后手牌沿Y方向下移
                for (byte i = 0; i < activePlayer.tileCount; i++) {
                    // Other seats have no tile search, so they always drop their last two slots.
                    // This hand moves down by three tile heights less 1 px each. For example, with
                    // tileHeight 30 it moves 87 px.
                    activePlayer.tiles.get(i).y += (ruleSet.tileHeight - 1) * 3;
                }

                activePlayer.tiles.get(activePlayer.tileCount - 1).visible = false;
                activePlayer.tiles.get(activePlayer.tileCount - 2).visible = false;
                activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);
                break;
            case 2:
                // 吃碰之后手牌沿X方向左移
                for (byte i = 0; i < activePlayer.tileCount; i++) {
                    // Moves left by three opposite-tile widths plus 8 px. For example, a width of
                    // 30 gives a shift of 98 px.
                    activePlayer.tiles.get(i).x -= 3 * ruleSet.altWidth + 8;
                }

                activePlayer.tiles.get(activePlayer.tileCount - 1).visible = false;
                activePlayer.tiles.get(activePlayer.tileCount - 2).visible = false;
                activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);
                break;
            case 3:
                // 吃碰之后手牌沿Y方向上移
                for (byte i = 0; i < activePlayer.tileCount; i++) {
                    // Moves up by three times the tile height plus 3. For example,
                    // altHeight 30 gives a shift of 99 px.
                    activePlayer.tiles.get(i).y -= 3 * (ruleSet.altHeight + 3);
                }

                activePlayer.tiles.get(activePlayer.tileCount - 1).visible = false;
                activePlayer.tiles.get(activePlayer.tileCount - 2).visible = false;
                activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);
                break;
        }

        // A meld is only treated as laid down once flipped is true; markQuadCandidates requires
        // this flag. Incrementing meldCount afterwards makes the next call fill the next meld
        // entry.
        activePlayer.melds.get(activePlayer.meldCount).flipped = true;
        activePlayer.meldCount++;
        gameState.outCard.visible = false;
        // The logs read index meldCount-1, so they must stay after the increment to show the meld
        // that was just filled.
        Logger.log("倒铺 碰seatindex = " + seatIndex
                + " optCount = " + activePlayer.meldCount + " draw = "
                + activePlayer.melds.get(activePlayer.meldCount - 1).flipped);
        Logger.log("倒铺 draw = "
                + activePlayer.melds.get(activePlayer.meldCount - 1).flipped);
        Logger.log("倒铺 x = "
                + (int) activePlayer.melds.get(activePlayer.meldCount - 1).width);
        Logger.log("倒铺 y = "
                + (int) activePlayer.melds.get(activePlayer.meldCount - 1).height);
        Logger.log("倒铺 mj_value = "
                + (int) activePlayer.melds.get(activePlayer.meldCount - 1).count);
    }

    /**
     * Seat 0 is always client seat 0. The other three players' server seats are derived from seat
     * 0's value in the set 1, 2, 4, 8. Its clientSeat is the only one written here. Any other
     * starting value leaves players 1 to 3 unchanged. The array must have at least four entries.
     */
    public static void mapSeatsToClient(Hand[] players) {
        byte playerStarts = players[0].serverSeat;
        players[0].clientSeat = 0;
        // Each following player takes the previous value shifted right by one, and 1 wraps round
        // to 8. For example, a start of 4 gives 2, 1, 8.
        switch (playerStarts) {

            case 2:
                players[1].serverSeat = 1;
                players[2].serverSeat = 8;
                players[3].serverSeat = 4;

                break;
            case 4:
                players[1].serverSeat = 2;
                players[2].serverSeat = 1;
                players[3].serverSeat = 8;

                break;
            case 8:
                players[1].serverSeat = 4;
                players[2].serverSeat = 2;
                players[3].serverSeat = 1;

                break;
            case 1:
                players[1].serverSeat = 8;
                players[2].serverSeat = 4;
                players[3].serverSeat = 2;

                break;
        }
        // Logs all four seats, so fewer than four players would fail here.
        for (byte i = 0; i < 4; i++) {
            Logger.log("flictServeSeatToClientSeat i = " + i
                    + "serverseat = " + players[i].serverSeat);
        }

    }

    // 把两种癞子依次排到手牌前面，其余按花色和点数排序
    private static void sortHandWithOneWild(short[] hand, boolean flag, short wild1,
                                            short wild2) {
        // hand[14] holds the tile count. When flag is set, the last tile is left out of the whole
        // sort and stays where it is.
        byte len = (byte) hand[14];
        if (flag) {
            len--;
        }
        short[] laiziPosition = new short[4];

        // Records the positions of at most four copies of wild1, in ascending order.
        byte count = 0;
        for (byte i = 0; i < len; i++) {
            if (hand[i] == wild1) {
                laiziPosition[count] = i;
                count++;
                if (count > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort laizi_count = " + count);
        short temp;
        // Swaps each recorded copy into slot i. Because positions ascend and each is at least i, a
        // copy already in place is left alone. For example, copies found at 3 and 7 end up in
        // slots 0 and 1.
        for (byte i = 0; i < count; i++) {
            if (laiziPosition[i] > i) {
                temp = hand[i];
                hand[i] = hand[laiziPosition[i]];
                hand[laiziPosition[i]] = temp;
            }
        }
        // piziCount is the end of the wild block. Each later group starts after it, so wild2
        // copies are never taken from among the wild1 copies.
        byte piziCount = count;

        count = 0;
        for (byte i = piziCount; i < len; i++) {
            if (hand[i] == wild2) {
                Logger.log("have laizipi1");
                laiziPosition[count] = i;
                count++;
                if (count > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort pizi1_count = " + count);
        // Same swap as above, offset by the wild1 block, so wild2 copies follow directly after the
        // wild1 copies.
        for (byte i = piziCount; i < (piziCount + count); i++) {
            if (laiziPosition[i - piziCount] > i) {
                temp = hand[i];
                hand[i] = hand[laiziPosition[i - piziCount]];
                hand[laiziPosition[i - piziCount]] = temp;
            }
        }

        piziCount += count;

        // Bubble sort over the non-wild tail. The outer loop only limits the number of passes.
        for (byte i = piziCount; i < len; i++) {
            byte woxiacount = 0;
            for (byte j = piziCount; j < (len - 1); j++) {
                // The high nibble is compared as the suit and the low nibble as the rank. A higher
                // suit moves forward and ranks ascend within a suit. For example, 0x21 sorts
                // before 0x12, and 0x13 before 0x15.
                final byte color1 = (byte) ((hand[j] >> 4) & 0xf);
                final byte number1 = (byte) (hand[j] & 0xf);
                final byte color2 = (byte) ((hand[j + 1] >> 4) & 0xf);
                final byte number2 = (byte) (hand[j + 1] & 0xf);
                if (color1 < color2) {
                    woxiacount++;
                    temp = hand[j];
                    hand[j] = hand[j + 1];
                    hand[j + 1] = temp;
                } else if (color1 == color2) {
                    if (number1 > number2) {
                        woxiacount++;
                        temp = hand[j];
                        hand[j] = hand[j + 1];
                        hand[j + 1] = temp;
                    }
                }
            }
            // A pass with no swaps means the tail is ordered, so the method returns early.
            if (0 == woxiacount) {
                return;
            }
        }

    }

    // 把四种癞子按大小依次排到手牌前面，其余按花色和点数排序
    private static void sortHandWithFourWilds(short[] hand, boolean flag, short wild1,
                                              short wild2, short wild3, short wild4) {
        // Same layout as sortHandWithOneWild: the count is in hand[14], and flag excludes the last
        // tile.
        byte len = (byte) hand[14];
        if (flag) {
            len--;
        }
        short[] laiziPosition = new short[4];
        short[] laiziTemp = new short[4];
        laiziTemp[0] = wild1;
        laiziTemp[1] = wild2;
        laiziTemp[2] = wild3;
        laiziTemp[3] = wild4;
        short temp;
        // Orders the four wild values ascending, so the groups are laid out from smallest to
        // largest value. For example, 0x35, 0x11, 0x24 and 0x12 give the groups 0x11, 0x12, 0x24
        // and 0x35.
        for (byte i = 0; i < 4; i++) {
            for (byte j = (byte) (i + 1); j < 4; j++) {
                if ((laiziTemp[i]) > (laiziTemp[j])) {
                    temp = laiziTemp[i];
                    laiziTemp[i] = laiziTemp[j];
                    laiziTemp[j] = temp;
                }
            }
        }
        // If a wild value appears twice among the four, its later search starts after the copies
        // already moved. At most four copies are moved per search, so a repeated value adds
        // nothing unless more copies remain.
        byte count = 0;
        for (byte i = 0; i < len; i++) {
            if (hand[i] == laiziTemp[0]) {
                laiziPosition[count] = i;
                count++;
                if (count > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort laizi_count = " + count);
        for (byte i = 0; i < count; i++) {
            if (laiziPosition[i] > i) {
                temp = hand[i];
                hand[i] = hand[laiziPosition[i]];
                hand[laiziPosition[i]] = temp;
            }
        }
        byte laiziCount = count;

        count = 0;
        // Each later group repeats the search and swap starting from the current end of the wild
        // block, laiziCount, so earlier groups are never disturbed.
        for (byte i = laiziCount; i < len; i++) {
            if (hand[i] == laiziTemp[1]) {
                Logger.log("have laizi");
                laiziPosition[count] = i;
                count++;
                if (count > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort pizi1_count = " + count);
        for (byte i = laiziCount; i < (laiziCount + count); i++) {
            if (laiziPosition[i - laiziCount] > i) {
                temp = hand[i];
                hand[i] = hand[laiziPosition[i - laiziCount]];
                hand[laiziPosition[i - laiziCount]] = temp;
            }
        }
        laiziCount += count;

        count = 0;
        for (byte i = laiziCount; i < len; i++) {
            if (hand[i] == laiziTemp[2]) {
                Logger.log("have laizipi1");
                laiziPosition[count] = i;
                count++;
                if (count > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort pizi1_count = " + count);
        for (byte i = laiziCount; i < (laiziCount + count); i++) {
            if (laiziPosition[i - laiziCount] > i) {
                temp = hand[i];
                hand[i] = hand[laiziPosition[i - laiziCount]];
                hand[laiziPosition[i - laiziCount]] = temp;
            }
        }
        laiziCount += count;

        count = 0;
        for (byte i = laiziCount; i < len; i++) {
            if (hand[i] == laiziTemp[3]) {
                Logger.log("have laizipi1");
                laiziPosition[count] = i;
                count++;
                if (count > 3) {
                    break;
                }
            }
        }
        Logger.log("in sort pizi1_count = " + count);
        for (byte i = laiziCount; i < (laiziCount + count); i++) {
            if (laiziPosition[i - laiziCount] > i) {
                temp = hand[i];
                hand[i] = hand[laiziPosition[i - laiziCount]];
                hand[laiziPosition[i - laiziCount]] = temp;

            }
        }
        laiziCount += count;

        // Sorts the remaining tiles with the same suit-descending, rank-ascending bubble sort and
        // early exit as sortHandWithOneWild.
        for (byte i = laiziCount; i < len; i++) {
            byte woxiacount = 0;
            for (byte j = laiziCount; j < (len - 1); j++) {
                final byte color1 = (byte) ((hand[j] >> 4) & 0xf);
                final byte number1 = (byte) (hand[j] & 0xf);
                final byte color2 = (byte) ((hand[j + 1] >> 4) & 0xf);
                final byte number2 = (byte) (hand[j + 1] & 0xf);
                if (color1 < color2) {
                    woxiacount++;
                    temp = hand[j];
                    hand[j] = hand[j + 1];
                    hand[j + 1] = temp;
                } else if (color1 == color2) {
                    if (number1 > number2) {
                        woxiacount++;
                        temp = hand[j];
                        hand[j] = hand[j + 1];
                        hand[j + 1] = temp;
                    }
                }
            }
            if (0 == woxiacount) {
                return;
            }
        }

    }

    // is point in the rect ?
    public static boolean isPointInRect(float rectLeft, float rectTop, int width, int height,
                                        float pointX, float pointY) {
        // All four edges count as inside. A point exactly at rectLeft + width is a hit.
        return pointX >= rectLeft && pointX <= rectLeft + width && pointY >= rectTop
                && pointY <= rectTop + height;
    }

    public static boolean hasOptionTile(Hand player) {
        // Returns true if any tile in hand has a value equal to any meld's count, which for a pong
        // holds the pong tile. A hand with no melds or no tiles returns false.
        for (int i = 0; i < player.meldCount; i++) {
            for (int j = 0; j < player.tileCount; j++) {
                if (player.tiles.get(j).getValue() == player.melds.get(i).count) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTileHit(Tile tile, float touchX,
                                    float touchY) {
        // The tile's own x and y are used as its top-left corner. The edges are inclusive, as in
        // isPointInRect.
        float left = tile.x;
        float top = tile.y;
        final float width = tile.getWidth();
        final float height = tile.getHeight();
        return touchX >= left && touchX <= left + width && touchY >= top
                && touchY <= top + height;
    }

    public static boolean hasTripletOf(short mj_value, Hand player) {
        // Only the first tileCount slots are counted, so tiles hidden past the end are ignored.
        // The method returns as soon as the third copy is found.
        byte count = 0;
        for (byte i = 0; i < player.tileCount; i++) {
            if (mj_value == player.tiles.get(i).getValue()) {
                count++;
                if (3 == count) {
                    return true;
                }
            }
        }
        if (3 == count) {
            return true;
        }
        return false;
    }

    public static byte markQuadCandidates(GameState gameState) {
        // Returns how many of the three kong option slots, 4 to 6, this call filled, so the result
        // is never more than 3.
        byte numOfGang = 0;
        Hand player0 = gameState.players[0];
        // Must run first, because each candidate below takes the first option slot whose visible
        // flag is false.
        gameState.gangArea.reset();
        for (byte i = 0; i < player0.tileCount; i++) {
            short tile_value = player0.tiles.get(i).getValue();
            // 能补杠的判断手上的坎牌是否有与摸起的牌相同的，都可以补杠，多次有效
            if (3 == countTiles(player0.tiles, tile_value, player0.tileCount, i)) {
                if (!gameState.gangArea.tiles.get(4).visible) {
                    gameState.gangArea.tiles.get(4).resId = player0.tiles
                            .get(i).resId;
                    gameState.gangArea.tiles.get(4)
                            .setValue(player0.tiles.get(i).getValue());
                    gameState.gangArea.tiles.get(4).priority = 32;
                    gameState.gangArea.tiles.get(4).visible = true;
                    numOfGang++;
                } else {
                    // Once slots 4, 5 and 6 are all visible, further candidates are dropped and
                    // not counted.
                    if (!gameState.gangArea.tiles.get(5).visible) {
                        gameState.gangArea.tiles.get(5).resId = player0.tiles.get(i).resId;
                        gameState.gangArea.tiles.get(5).setValue(
                                player0.tiles.get(i).getValue());
                        gameState.gangArea.tiles.get(5).priority = 32;
                        gameState.gangArea.tiles.get(5).visible = true;
                        numOfGang++;
                    } else if (!gameState.gangArea.tiles.get(6).visible) {
                        gameState.gangArea.tiles.get(6).resId = player0.tiles.get(i).resId;
                        gameState.gangArea.tiles.get(6).setValue(
                                player0.tiles.get(i).getValue());
                        gameState.gangArea.tiles.get(6).priority = 32;
                        gameState.gangArea.tiles.get(6).visible = true;
                        numOfGang++;
                    }
                }

            }
        }

        for (byte j = 0; j < player0.meldCount; j++) {
            Logger.log("opt :draw = " + player0.melds.get(j).flipped
                    + " mj_value = "
                    + (int) player0.melds.get(j).count);

            // Only flipped melds with a nonzero count are checked, and the value 0x91 is excluded.
            // Each hand tile equal to that count fills a free slot.
            if ((player0.melds.get(j).flipped)
                    && player0.melds.get(j).count != 0
                    && player0.melds.get(j).count != 0x91) {

                for (byte i = 0; i < player0.tileCount; i++) {
                    if (player0.melds.get(j).count == player0.tiles.get(i)
                            .getValue()) {

                        if (!gameState.gangArea.tiles.get(4).visible) {
                            gameState.gangArea.tiles.get(4).resId = player0.tiles
                                    .get(i).resId;
                            gameState.gangArea.tiles.get(4).setValue(
                                    player0.tiles.get(i).getValue());
                            gameState.gangArea.tiles.get(4).priority = 64;
                            gameState.gangArea.tiles.get(4).visible = true;

                            numOfGang++;

                        } else if (!gameState.gangArea.tiles.get(5).visible) {
                            gameState.gangArea.tiles.get(5).resId = player0.tiles.get(i).resId;
                            gameState.gangArea.tiles.get(5).setValue(
                                    player0.tiles.get(i).getValue());
                            gameState.gangArea.tiles.get(5).priority = 64;
                            gameState.gangArea.tiles.get(5).visible = true;

                            numOfGang++;

                        } else if (!gameState.gangArea.tiles.get(6).visible) {
                            gameState.gangArea.tiles.get(6).resId = player0.tiles.get(i).resId;
                            gameState.gangArea.tiles.get(6).setValue(
                                    player0.tiles.get(i).getValue());
                            gameState.gangArea.tiles.get(6).priority = 64;
                            gameState.gangArea.tiles.get(6).visible = true;

                            numOfGang++;

                        }
                    }
                }
            }
        }
        // A result of 0 means no kong option was shown.
        return numOfGang;
    }

    // 由座位的图片前缀和编号拼出资源名，查出图片资源id
    private int loadTileImageId(GameState gameState, byte seatIndex,
                                final short mj_value) {
        int imageId = 0;

        // The name is the seat's prefix followed by the decimal value of tileOffsets plus the tile
        // value, cast to short. For example, with prefix p, base 100 and tile value 17, the name
        // is p117.
        String simileyName = (new StringBuilder(
                String.valueOf(gameState.tilePrefixes[seatIndex]))).append(
                (Short.toString((short) (gameState.tileOffsets[seatIndex] + mj_value))))
                .toString();
        // The resource id comes from ResourceLookup using the context field, and is returned
        // without any check.
        imageId = ResourceLookup.getResourceId(context, simileyName);
        return imageId;
    }

    /*
     * Applies a concealed gang to one seat's hand and its next meld panel. The single method first
     * fills the panel at index meldCount with pile heights and a looked-up tile resource. For seat 0 it
     * then reads the four gang positions from game.seatTurns, moves the non-gang tiles out of the last
     * four hand slots into those positions, hides the last four slots and re-sorts the hand. Seats 1
     * to 3 only shift their row and hide the last four slots. Finally it marks the panel flipped and
     * advances meldCount, so successive calls fill successive panels.
     */
    /*
    * Keeps no game state of its own: each call reads and writes the GameState, Hand and RuleSet
    * passed in, and the context field serves only the resource lookup.
    */
    /**
     * Shows a concealed gang (暗杠) of the given seat: fills the current meld panel
     * and takes the four gang tiles out of the hand.
     */
    private void applyGangOption(GameState game, byte p, short mj, RuleSet ruleSet) {
        // h is the hand being changed; when p is 0 it is the same object as game.players[0], which
        // is the hand the seat 0 branches re-sort.
        Hand h = game.players[p];
        // Scratch tiles that stage the id and value of tail tiles being moved, so every source
        // slot is read before the target slots are written; only the seat 0 branches fill them.
        Tile newtile = new Tile();
        Tile newtile2 = new Tile();
        Tile newtile3 = new Tile();
        Tile newtile4 = new Tile();
        // The panel at index meldCount is the next unused meld slot and must already exist in
        // h.melds, since get is called on it directly; its hand, discard and meld piles all take
        // the seat's backRes value.
        int backRes = game.backRes[p];
        h.melds.get(h.meldCount).handPile.resId = backRes;
        h.melds.get(h.meldCount).discardPile.resId = backRes;
        h.melds.get(h.meldCount).meldPile.resId = backRes;
        h.melds.get(h.meldCount).count = mj;
        
        
        // The resource name is the seat's tilePrefixes entry followed by the decimal text of
        // tileOffsets[p] + mj cast to short; for example an entry 'b', tileOffsets 20 and mj 7 give
        // the name "b27".
        int mResourceXX = ResourceLookup.getResourceId(context,
				new StringBuilder(String.valueOf(game.tilePrefixes[p]))
						.append(Short.toString((short) (game.tileOffsets[p]+mj)))
						.toString());
        
        // The wall pile's height field receives the looked-up resource id, not a size.
        h.melds.get(h.meldCount).wallPile.resId = mResourceXX;

        h.melds.get(h.meldCount).count=145;
        // Only seats 0 to 3 change the hand; any other p leaves the hand untouched, yet the panel
        // is still flipped and meldCount still advanced after the switch.
        switch (p) {
        case 0:
            // Seat 0's row shifts right by three tile widths plus 8, so tileWidth 40 moves every
            // tile by 128; the loop covers all tileCount tiles, including the four that are hidden
            // just after.
            for (byte i = 0; i < h.tileCount; i++) {
                h.tiles.get(i).x += ruleSet.tileWidth * 3 + 8;
            }
            
            // The four seatTurns entries are used as indices into h.tiles for the gang tiles; they
            // are copied into temp0 so the sort below does not reorder game.seatTurns itself.
            byte[] temp0 = new byte[4];
            for(byte i=0;i<4;i++)
        		temp0[i] = game.seatTurns[i]; //赋初值
        	
            // sort the positions of the gang tiles in ascending order
            for(byte i=0;i<4;i++){
            	// A plain exchange sort over four entries: each pass moves the smallest remaining
            	// value to index i, leaving temp0[0] <= temp0[1] <= temp0[2] <= temp0[3] so the
            	// branches can test positions from lowest to highest.
            	for(byte j=(byte)(i+1);j<4;j++){
            		if(temp0[i]>temp0[j]){
            			byte temp1 = temp0[i];
            			temp0[i] = temp0[j];
            			temp0[j] = temp1;
            		}
            		
            	}
            }
            
            // With n = tileCount, the branches below choose a case by how many of these ascending
            // gang positions already lie in the tail slots n-4 to n-1, and then by which tail
            // slots they occupy.
            byte gangSeat3 = temp0[0];
            byte gangSeat4 = temp0[1];
            byte gangSeat5 = temp0[2];
            byte gangSeat6 = temp0[3];
            // All four positions must be set, meaning none is -1; otherwise the method logs and
            // returns at once, before the panel is flipped or meldCount advanced, so the panel
            // filled above keeps the same index for the next call.
            if((-1!=gangSeat3) && (-1!=gangSeat4) && (-1!=gangSeat5) && (-1!=gangSeat6)){
            	
            // All four gang tiles already fill the tail, so they are only hidden and cut off; this
            // path leaves the switch through its own break without re-sorting, because the
            // remaining tiles keep their order.
            if (gangSeat3 == h.tileCount - 4 && gangSeat4 == h.tileCount - 3
					&& gangSeat5 == h.tileCount - 2
					&& gangSeat6 == h.tileCount - 1) {
					h.tiles.get(gangSeat3).visible = false;
					h.tiles.get(gangSeat4).visible = false;
					h.tiles.get(gangSeat5).visible = false;
					h.tiles.get(gangSeat6).visible = false;
					h.tileCount -= 4;
					break;                	
				}else if(gangSeat4 == h.tileCount - 4){

                    // gangSeat4 at n-4 means only gangSeat3 lies before the tail, so exactly one
                    // tail slot holds a non-gang tile; which slot it is follows from gangSeat5 and
                    // gangSeat6. Example: n = 14 with positions 5, 10, 11, 12 leaves slot 13,
                    // which is copied into slot 5.
                    if (gangSeat5 == h.tileCount - 3) {
                        if (gangSeat6 == h.tileCount - 2) {
                            newtile.setValue(h.tiles.get(h.tileCount - 1).getValue());
                            newtile.resId = h.tiles.get(h.tileCount - 1).resId;
                        } else if (gangSeat6 == h.tileCount - 1) {
                            newtile.setValue(h.tiles.get(h.tileCount - 2).getValue());
                            newtile.resId = h.tiles.get(h.tileCount - 2).resId;
                        }
                        // Only id and value are copied; the tail Tile objects are not rewritten
                        // but hidden and cut off by lowering tileCount, so the gang tiles' own ids
                        // do not remain in the visible hand.
                        h.tiles.get(gangSeat3).setValue(newtile.getValue());
                        h.tiles.get(gangSeat3).resId = newtile.resId;
                        h.tiles.get(h.tileCount - 4).visible = false;
                        h.tiles.get(h.tileCount - 3).visible = false;
                        h.tiles.get(h.tileCount - 2).visible = false;
                        h.tiles.get(h.tileCount - 1).visible = false;
                        h.tileCount -= 4;
                        
                        // Mode 2 sorts with applyLaiziMelds and passes the laizi, discard and both
                        // meld anchors; every other mode uses applyLaiziSingle with only the laizi
                        // and discard anchors. A sort is needed because the copied tile now sits
                        // at the old gang position, out of order.
                        if(2 == GameConfig.mode){ //杠之后的排序
                            applyLaiziMelds(game.players[0],
                    				game.laiziAnchor.getValue(),
                    				game.discardAnchor.getValue(),                
                    				game.meldAnchor1.getValue(),  
                    				game.meldAnchor2.getValue());                    	
                        }else{
                            applyLaiziSingle(game.players[0],
                    				game.laiziAnchor.getValue(),
                    				game.discardAnchor.getValue());                    	
                        }
                    } else if (gangSeat5 == h.tileCount - 2) {
                        // gangSeat5 at n-2 and gangSeat6 at n-1 leave slot n-3 as the one non-gang
                        // tail tile, which replaces gangSeat3.
                        if (gangSeat6 == h.tileCount - 1) {
                            newtile.setValue(h.tiles.get(h.tileCount - 3).getValue());
                            newtile.resId = h.tiles.get(h.tileCount - 3).resId;
                            h.tiles.get(gangSeat3).setValue(newtile.getValue());
                            h.tiles.get(gangSeat3).resId = newtile.resId;
                            h.tiles.get(h.tileCount - 4).visible = false;
                            h.tiles.get(h.tileCount - 3).visible = false;
                            h.tiles.get(h.tileCount - 2).visible = false;
                            h.tiles.get(h.tileCount - 1).visible = false;
                            h.tileCount -= 4;
                            
                            if(2 == GameConfig.mode){ //杠之后的排序
                                applyLaiziMelds(game.players[0],
                        				game.laiziAnchor.getValue(),
                        				game.discardAnchor.getValue(),                
                        				game.meldAnchor1.getValue(),  
                        				game.meldAnchor2.getValue());                    	
                            }else{
                                applyLaiziSingle(game.players[0],
                        				game.laiziAnchor.getValue(),
                        				game.discardAnchor.getValue());                    	
                            }
                        } else {
                            // On this path nothing is moved or hidden and tileCount stays the
                            // same, but control still reaches the end of the switch, so the panel
                            // is flipped and meldCount advanced.
                            Logger.log("error in showAnGang!");
                        }
                    }

                }else if(gangSeat4 == h.tileCount - 3){
                	
                	// gangSeat4 at n-3 requires gangSeat5 and gangSeat6 at n-2 and n-1, so slot
                	// n-4 holds the only non-gang tail tile and moves into gangSeat3; any other
                	// layout is only logged.
                	if((gangSeat5 == h.tileCount - 2)&&(gangSeat6 == h.tileCount - 1)){
                        newtile.setValue(h.tiles.get(h.tileCount - 4).getValue());
                        newtile.resId = h.tiles.get(h.tileCount - 4).resId;
                		
                		h.tiles.get(gangSeat3).setValue(newtile.getValue());
                        h.tiles.get(gangSeat3).resId = newtile.resId;
                        h.tiles.get(h.tileCount - 4).visible = false;
                        h.tiles.get(h.tileCount - 3).visible = false;
                        h.tiles.get(h.tileCount - 2).visible = false;
                        h.tiles.get(h.tileCount - 1).visible = false;
                        h.tileCount -= 4;
                        
                        if(2 == GameConfig.mode){ //杠之后的排序
                            applyLaiziMelds(game.players[0],
                    				game.laiziAnchor.getValue(),
                    				game.discardAnchor.getValue(),                
                    				game.meldAnchor1.getValue(),  
                    				game.meldAnchor2.getValue());                    	
                        }else{
                            applyLaiziSingle(game.players[0],
                    				game.laiziAnchor.getValue(),
                    				game.discardAnchor.getValue());                    	
                        }
                		
                	}else{
                		Logger.log("err in AnGang1111");
                	}
                }else if (gangSeat5 == h.tileCount - 4) {
                    if (gangSeat6 == h.tileCount - 3) {
                        newtile.setValue(h.tiles.get(h.tileCount - 2).getValue());
                        newtile.resId = h.tiles.get(h.tileCount - 2).resId;
                        newtile2.setValue(h.tiles.get(h.tileCount - 1).getValue());
                        newtile2.resId = h.tiles.get(h.tileCount - 1).resId;
                    } else if (gangSeat6 == h.tileCount - 2) {
                        newtile.setValue(h.tiles.get(h.tileCount - 3).getValue());
                        newtile.resId = h.tiles.get(h.tileCount - 3).resId;
                        newtile2.setValue(h.tiles.get(h.tileCount - 1).getValue());
                        newtile2.resId = h.tiles.get(h.tileCount - 1).resId;
                    } else if (gangSeat6 == h.tileCount - 1) {
                        newtile.setValue(h.tiles.get(h.tileCount - 2).getValue());
                        newtile.resId = h.tiles.get(h.tileCount - 2).resId;
                        newtile2.setValue(h.tiles.get(h.tileCount - 3).getValue());
                        newtile2.resId = h.tiles.get(h.tileCount - 3).resId;
                    } else {
                        Logger.log("err in AnGang222");
                    }
                    // The two staged tail tiles go into the two outside gang positions; the order
                    // between them does not matter because the hand is re-sorted afterwards.
                    h.tiles.get(gangSeat3).setValue(newtile.getValue());
                    h.tiles.get(gangSeat3).resId = newtile.resId;
                    h.tiles.get(gangSeat4).setValue(newtile2.getValue());
                    h.tiles.get(gangSeat4).resId = newtile2.resId;
                    h.tiles.get(h.tileCount - 4).visible = false;
                    h.tiles.get(h.tileCount - 3).visible = false;
                    h.tiles.get(h.tileCount - 2).visible = false;
                    h.tiles.get(h.tileCount - 1).visible = false;
                    h.tileCount -= 4;
                    
                    if(2 == GameConfig.mode){ //杠之后的排序
                        applyLaiziMelds(game.players[0],
                				game.laiziAnchor.getValue(),
                				game.discardAnchor.getValue(),                
                				game.meldAnchor1.getValue(),  
                				game.meldAnchor2.getValue());                    	
                    }else{
                        applyLaiziSingle(game.players[0],
                				game.laiziAnchor.getValue(),
                				game.discardAnchor.getValue());                    	
                    }
                }else if (gangSeat5 == h.tileCount - 3) {
                    // gangSeat5 at n-3 leaves slot n-4 free of gang tiles, so it is always one
                    // source; the other is whichever of n-2 and n-1 gangSeat6 does not occupy.
                    if (gangSeat6 == h.tileCount - 2) {
                        newtile.setValue(h.tiles.get(h.tileCount - 4).getValue());
                        newtile.resId = h.tiles.get(h.tileCount - 4).resId;
                        newtile2.setValue(h.tiles.get(h.tileCount - 1).getValue());
                        newtile2.resId = h.tiles.get(h.tileCount - 1).resId;
                    } else if (gangSeat6 == h.tileCount - 1) {
                        newtile.setValue(h.tiles.get(h.tileCount - 4).getValue());
                        newtile.resId = h.tiles.get(h.tileCount - 4).resId;
                        newtile2.setValue(h.tiles.get(h.tileCount - 2).getValue());
                        newtile2.resId = h.tiles.get(h.tileCount - 2).resId;
                    } else {
                        Logger.log("err in AnGang3333!");
                    }
                    h.tiles.get(gangSeat3).setValue(newtile.getValue());
                    h.tiles.get(gangSeat3).resId = newtile.resId;
                    h.tiles.get(gangSeat4).setValue(newtile2.getValue());
                    h.tiles.get(gangSeat4).resId = newtile2.resId;
                    h.tiles.get(h.tileCount - 4).visible = false;
                    h.tiles.get(h.tileCount - 3).visible = false;
                    h.tiles.get(h.tileCount - 2).visible = false;
                    h.tiles.get(h.tileCount - 1).visible = false;
                    h.tileCount -= 4;
                    
                    if(2 == GameConfig.mode){ //杠之后的排序
                        applyLaiziMelds(game.players[0],
                				game.laiziAnchor.getValue(),
                				game.discardAnchor.getValue(),                
                				game.meldAnchor1.getValue(),  
                				game.meldAnchor2.getValue());                    	
                    }else{
                        applyLaiziSingle(game.players[0],
                				game.laiziAnchor.getValue(),
                				game.discardAnchor.getValue());                    	
                    }
                }else if (gangSeat5 == h.tileCount - 2) {
            		// With gangSeat5 and gangSeat6 on n-2 and n-1, slots n-4 and n-3 supply the
            		// two tiles.
            		if(gangSeat6 == h.tileCount - 1){
                        newtile.setValue(h.tiles.get(h.tileCount - 4).getValue());
                        newtile.resId = h.tiles.get(h.tileCount - 4).resId;
                        newtile2.setValue(h.tiles.get(h.tileCount - 3).getValue());
                        newtile2.resId = h.tiles.get(h.tileCount - 3).resId;
            		}else{
            			Logger.log("err in AnGang444!");
            		}
                    h.tiles.get(gangSeat3).setValue(newtile.getValue());
                    h.tiles.get(gangSeat3).resId = newtile.resId;
                    h.tiles.get(gangSeat4).setValue(newtile2.getValue());
                    h.tiles.get(gangSeat4).resId = newtile2.resId;
                    h.tiles.get(h.tileCount - 4).visible = false;
                    h.tiles.get(h.tileCount - 3).visible = false;
                    h.tiles.get(h.tileCount - 2).visible = false;
                    h.tiles.get(h.tileCount - 1).visible = false;
                    h.tileCount -= 4;
                    
                    if(2 == GameConfig.mode){ //杠之后的排序
                        applyLaiziMelds(game.players[0],
                				game.laiziAnchor.getValue(),
                				game.discardAnchor.getValue(),                
                				game.meldAnchor1.getValue(),  
                				game.meldAnchor2.getValue());                    	
                    }else{
                        applyLaiziSingle(game.players[0],
                				game.laiziAnchor.getValue(),
                				game.discardAnchor.getValue());                    	
                    }
            }else if (gangSeat6 == h.tileCount - 4) {
            	
                // gangSeat6 at n-4 puts the other three gang tiles before the tail, so the three
                // slots after it, n-3 to n-1, fill gangSeat3 to gangSeat5.
                newtile.setValue(h.tiles.get(h.tileCount - 3).getValue());
                newtile.resId = h.tiles.get(h.tileCount - 3).resId;
                newtile2.setValue(h.tiles.get(h.tileCount - 2).getValue());
                newtile2.resId = h.tiles.get(h.tileCount - 2).resId;
                newtile3.setValue(h.tiles.get(h.tileCount - 1).getValue());
                newtile3.resId = h.tiles.get(h.tileCount - 1).resId;

                h.tiles.get(gangSeat3).setValue(newtile.getValue());
                h.tiles.get(gangSeat3).resId = newtile.resId;
                h.tiles.get(gangSeat4).setValue(newtile2.getValue());
                h.tiles.get(gangSeat4).resId = newtile2.resId;
                h.tiles.get(gangSeat5).setValue(newtile3.getValue());
                h.tiles.get(gangSeat5).resId = newtile3.resId;
                h.tiles.get(h.tileCount - 4).visible = false;
                h.tiles.get(h.tileCount - 3).visible = false;
                h.tiles.get(h.tileCount - 2).visible = false;
                h.tiles.get(h.tileCount - 1).visible = false;
                h.tileCount -= 4;
                
                if(2 == GameConfig.mode){ //杠之后的排序
                    applyLaiziMelds(game.players[0],
            				game.laiziAnchor.getValue(),
            				game.discardAnchor.getValue(),                
            				game.meldAnchor1.getValue(),  
            				game.meldAnchor2.getValue());                    	
                }else{
                    applyLaiziSingle(game.players[0],
            				game.laiziAnchor.getValue(),
            				game.discardAnchor.getValue());                    	
                }
                
            }else if (gangSeat6 == h.tileCount - 3) {
                // gangSeat6 at n-3: the sources are n-4, n-2 and n-1, every tail slot except the
                // one gang tile's own.
                newtile.setValue(h.tiles.get(h.tileCount - 4).getValue());
                newtile.resId = h.tiles.get(h.tileCount - 4).resId;
                newtile2.setValue(h.tiles.get(h.tileCount - 2).getValue());
                newtile2.resId = h.tiles.get(h.tileCount - 2).resId;
                newtile3.setValue(h.tiles.get(h.tileCount - 1).getValue());
                newtile3.resId = h.tiles.get(h.tileCount - 1).resId;

                h.tiles.get(gangSeat3).setValue(newtile.getValue());
                h.tiles.get(gangSeat3).resId = newtile.resId;
                h.tiles.get(gangSeat4).setValue(newtile2.getValue());
                h.tiles.get(gangSeat4).resId = newtile2.resId;
                h.tiles.get(gangSeat5).setValue(newtile3.getValue());
                h.tiles.get(gangSeat5).resId = newtile3.resId;
                h.tiles.get(h.tileCount - 4).visible = false;
                h.tiles.get(h.tileCount - 3).visible = false;
                h.tiles.get(h.tileCount - 2).visible = false;
                h.tiles.get(h.tileCount - 1).visible = false;
                h.tileCount -= 4;

                
                if(2 == GameConfig.mode){ //杠之后的排序
                    applyLaiziMelds(game.players[0],
            				game.laiziAnchor.getValue(),
            				game.discardAnchor.getValue(),                
            				game.meldAnchor1.getValue(),  
            				game.meldAnchor2.getValue());                    	
                }else{
                    applyLaiziSingle(game.players[0],
            				game.laiziAnchor.getValue(),
            				game.discardAnchor.getValue());                    	
                }
                
            }else if (gangSeat6 == h.tileCount - 2) {
                // gangSeat6 at n-2: the sources are n-3, n-4 and n-1, staged in that order, which
                // the later sort makes irrelevant.
                newtile.setValue(h.tiles.get(h.tileCount - 3).getValue());
                newtile.resId = h.tiles.get(h.tileCount - 3).resId;
                newtile2.setValue(h.tiles.get(h.tileCount - 4).getValue());
                newtile2.resId = h.tiles.get(h.tileCount - 4).resId;
                newtile3.setValue(h.tiles.get(h.tileCount - 1).getValue());
                newtile3.resId = h.tiles.get(h.tileCount - 1).resId;

                h.tiles.get(gangSeat3).setValue(newtile.getValue());
                h.tiles.get(gangSeat3).resId = newtile.resId;
                h.tiles.get(gangSeat4).setValue(newtile2.getValue());
                h.tiles.get(gangSeat4).resId = newtile2.resId;
                h.tiles.get(gangSeat5).setValue(newtile3.getValue());
                h.tiles.get(gangSeat5).resId = newtile3.resId;
                h.tiles.get(h.tileCount - 4).visible = false;
                h.tiles.get(h.tileCount - 3).visible = false;
                h.tiles.get(h.tileCount - 2).visible = false;
                h.tiles.get(h.tileCount - 1).visible = false;
                h.tileCount -= 4;

                
                if(2 == GameConfig.mode){ //杠之后的排序
                    applyLaiziMelds(game.players[0],
            				game.laiziAnchor.getValue(),
            				game.discardAnchor.getValue(),                
            				game.meldAnchor1.getValue(),  
            				game.meldAnchor2.getValue());                    	
                }else{
                    applyLaiziSingle(game.players[0],
            				game.laiziAnchor.getValue(),
            				game.discardAnchor.getValue());                    	
                }
                
            }else if (gangSeat6 == h.tileCount - 1) {
                // gangSeat6 at n-1: the sources are n-3, n-2 and n-4.
                newtile.setValue(h.tiles.get(h.tileCount - 3).getValue());
                newtile.resId = h.tiles.get(h.tileCount - 3).resId;
                newtile2.setValue(h.tiles.get(h.tileCount - 2).getValue());
                newtile2.resId = h.tiles.get(h.tileCount - 2).resId;
                newtile3.setValue(h.tiles.get(h.tileCount - 4).getValue());
                newtile3.resId = h.tiles.get(h.tileCount - 4).resId;
                h.tiles.get(gangSeat3).setValue(newtile.getValue());
                h.tiles.get(gangSeat3).resId = newtile.resId;
                h.tiles.get(gangSeat4).setValue(newtile2.getValue());
                h.tiles.get(gangSeat4).resId = newtile2.resId;
                h.tiles.get(gangSeat5).setValue(newtile3.getValue());
                h.tiles.get(gangSeat5).resId = newtile3.resId;
                h.tiles.get(h.tileCount - 4).visible = false;
                h.tiles.get(h.tileCount - 3).visible = false;
                h.tiles.get(h.tileCount - 2).visible = false;
                h.tiles.get(h.tileCount - 1).visible = false;
                h.tileCount -= 4;

                
                if(2 == GameConfig.mode){ //杠之后的排序
                    applyLaiziMelds(game.players[0],
            				game.laiziAnchor.getValue(),
            				game.discardAnchor.getValue(),                
            				game.meldAnchor1.getValue(),  
            				game.meldAnchor2.getValue());                    	
                }else{
                    applyLaiziSingle(game.players[0],
            				game.laiziAnchor.getValue(),
            				game.discardAnchor.getValue());                    	
                }
                
            }else {
                // No gang tile lies in the tail, so all four tail tiles move into the four gang
                // positions; for example n = 14 with positions 1, 4, 6, 8 receive slots 11, 12, 10
                // and 13 in that order.
                newtile.setValue(h.tiles.get(h.tileCount - 3).getValue());
                newtile.resId = h.tiles.get(h.tileCount - 3).resId;
                newtile2.setValue(h.tiles.get(h.tileCount - 2).getValue());
                newtile2.resId = h.tiles.get(h.tileCount - 2).resId;
                newtile3.setValue(h.tiles.get(h.tileCount - 4).getValue());
                newtile3.resId = h.tiles.get(h.tileCount - 4).resId;
                newtile4.setValue(h.tiles.get(h.tileCount - 1).getValue());
                newtile4.resId = h.tiles.get(h.tileCount - 1).resId;
                h.tiles.get(gangSeat3).setValue(newtile.getValue());
                h.tiles.get(gangSeat3).resId = newtile.resId;
                h.tiles.get(gangSeat4).setValue(newtile2.getValue());
                h.tiles.get(gangSeat4).resId = newtile2.resId;
                h.tiles.get(gangSeat5).setValue(newtile3.getValue());
                h.tiles.get(gangSeat5).resId = newtile3.resId;
                h.tiles.get(gangSeat6).setValue(newtile4.getValue());
                h.tiles.get(gangSeat6).resId = newtile4.resId;
                // As in every seat 0 branch, the four tail slots are hidden and tileCount drops by
                // 4; the hidden Tile objects stay in h.tiles past the new count.
                h.tiles.get(h.tileCount - 4).visible = false;
                h.tiles.get(h.tileCount - 3).visible = false;
                h.tiles.get(h.tileCount - 2).visible = false;
                h.tiles.get(h.tileCount - 1).visible = false;
                h.tileCount -= 4;
                
                if(2 == GameConfig.mode){ //杠之后的排序
                    applyLaiziMelds(game.players[0],
            				game.laiziAnchor.getValue(),
            				game.discardAnchor.getValue(),                
            				game.meldAnchor1.getValue(),  
            				game.meldAnchor2.getValue());                    	
                }else{
                    applyLaiziSingle(game.players[0],
            				game.laiziAnchor.getValue(),
            				game.discardAnchor.getValue());                    	
                }
            }
 
            }else{
                Logger.log("showAnGang出错,在用户手上没有找到相应的暗杠的牌!");
                return;
            }
            // Ends seat 0 for all relocation branches; the branch where all four gang tiles were
            // already in the tail leaves the switch earlier through its own break.
            break;

        case 1:
            // Seat 1 shifts its row along y by three times (tileHeight - 4), so tileHeight 30
            // gives 78. Unlike seat 0, no gang positions are looked up: the last four slots are
            // simply hidden.
            for (byte i = 0; i < h.tileCount; i++) {
                h.tiles.get(i).y += (ruleSet.tileHeight - 4) * 3;
            }
            // Hiding the last four slots relies on tileCount being at least 4; with fewer, get
            // receives a negative index.
            h.tiles.get(h.tileCount - 1).visible = false;
            h.tiles.get(h.tileCount - 2).visible = false;
            h.tiles.get(h.tileCount - 3).visible = false;
            h.tiles.get(h.tileCount - 4).visible = false;
            h.tileCount -= 4;
            break;

        case 2:
            // Seat 2 shifts left by three times altWidth, so altWidth 25 gives 75, then drops
            // its last four slots the same way as seat 1.
            for (byte i = 0; i < h.tileCount; i++) {
                h.tiles.get(i).x -= ruleSet.altWidth * 3;
            }
            h.tiles.get(h.tileCount - 1).visible = false;
            h.tiles.get(h.tileCount - 2).visible = false;
            h.tiles.get(h.tileCount - 3).visible = false;
            h.tiles.get(h.tileCount - 4).visible = false;
            h.tileCount -= 4;
            break;

        case 3:
            // Seat 3 shifts up by three times (altHeight + 3), so altHeight 20 gives 69, then
            // drops its last four slots.
            for (byte i = 0; i < h.tileCount; i++) {
                h.tiles.get(i).y -= (ruleSet.altHeight + 3) * 3;
            }
            h.tiles.get(h.tileCount - 1).visible = false;
            h.tiles.get(h.tileCount - 2).visible = false;
            h.tiles.get(h.tileCount - 3).visible = false;
            h.tiles.get(h.tileCount - 4).visible = false;
            h.tileCount -= 4;
            break;
        }

        // Marks the panel just filled and advances meldCount so the next meld uses the following
        // panel; the log lines below therefore read index meldCount - 1 to report that same panel.
        h.melds.get(h.meldCount).flipped = true;
        h.meldCount++;
        
        // Logs the seat, the new meldCount and the flipped flag, then in separate lines the same
        // panel's flipped flag, width, height and count.
        Logger.log("倒铺 风杠1seatindex = "+ (int) p +" optCount = " + (int) h.meldCount +" draw = " +h.melds.get(h.meldCount-1).flipped);

        Logger.log("倒铺 draw = " +h.melds.get(h.meldCount-1).flipped);

        // The labels x and y print the panel's own width and height fields, not the pile heights
        // set above.
        Logger.log("倒铺 x = " +(int) h.melds.get(h.meldCount-1).width);

        Logger.log("倒铺 y = " +(int) h.melds.get(h.meldCount-1).height);

        Logger.log("倒铺 mj_value = " +(int) h.melds.get(h.meldCount-1).count);
    }

    /*
     * Moves tiles out of a player's Hand inside GameState and into meld slots. removeKaiGang updates
     * an existing slot whose count matches a tile value and takes one tile out of the hand.
     * addGangMeld fills the next slot with three images and takes three tiles out. Both copy trailing
     * tiles into the vacated positions, mark the last entries visible false and lower tileCount, so
     * live tiles stay below tileCount. Seat 0's hand is then re-sorted, with applyLaiziMelds when
     * GameConfig.mode is 2 and applyLaiziSingle otherwise. canTouchTile is a standalone count check.
     */
	// 判断该牌是否是对子
	public static boolean canTouchTile(short tileValue, Hand ds) {
		// Counts the first tileCount tiles whose value equals tileValue, stopping at two; an empty
		// hand or a single match gives false, e.g. values 5,7,5 with tileValue 5 give true.
		boolean result = false;
		byte cc = 0;
		for (byte i = 0; i < ds.tileCount; i++) {
			if (tileValue == ds.tiles.get(i).getValue()) {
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
			if (mj_value == ds.tiles.get(i).getValue()) {
				hit_index = i;
				break;
			}
		}
		// Seat 0 must hold the tile; otherwise nothing in the hand or slots changes.
		if (seatIndex == 0 && -1 == hit_index) {
			Logger.log("showKaiGang出错，在用户手上没有找到要杠的牌!");
			return;
		}

		// Acts only on the first of the meldCount slots whose count equals tileValue; with no match
		// the hand is left unchanged.
		for (byte slotIndex = 0; slotIndex < ds.meldCount; slotIndex++) {
			if (ds.melds.get(slotIndex).count == tileValue) {
				Logger.log("找到碰杠的牌  牌值为:" + tileValue);
				// The fourth image takes the first one's image, and huSeat packs the slot index in
				// the low nibble and the seat in the high nibble, so seat 2 with slot 3 gives
				// 0x23, i.e. 35.
				ds.melds.get(slotIndex).wallPile.resId = ds.melds.get(slotIndex).handPile.resId;
				// 低4位为牌槽序号，高4位为座位号
				gs.huSeat = (byte) ((slotIndex & 0x0f) | ((seatIndex << 4) & 0xf0));
				if (seatIndex != 0) {
					ds.tiles.get(ds.tileCount - 1).visible = false;
					ds.tileCount--;
					break;
				}
				// The matched tile leaves the hand, and its position is then refilled from the
				// last tile.
				ds.tiles.get(hit_index).visible = false;
				Tile tmp = new Tile();
				// 将ds最后一张牌拿出来放置到要被杠掉的牌的位置，将被杠掉的牌下流出来,此操作用于列表牌调整的情况
				// 将ds1_tiles_num - 1位置的牌转换到hit_index位置
				tmp.setValue(ds.tiles.get(ds.tileCount - 1).getValue());
				tmp.resId = ds.tiles.get(ds.tileCount - 1).resId;
				// 如果杠的牌不是最后一张牌，则要把最后一张牌装到被杠的牌，否则仅仅恢复到最后一张牌合法
				if (hit_index != gs.players[seatIndex].tileCount - 1) {
					// When the hit was not the last tile, the last tile's value and image move
					// onto hit_index, which is marked back in hand; e.g. with 11 tiles and a hit
					// at 4, tile 10 moves to 4 and tileCount becomes 10, then the hand is
					// re-sorted.
					ds.tiles.get(hit_index).setValue(tmp.getValue());
					ds.tiles.get(hit_index).resId = tmp.resId;
					ds.tiles.get(ds.tileCount - 1).visible = false;
					ds.tiles.get(hit_index).visible = true;
					ds.tileCount--;
					// 牌的显示进行排序操作
					if (2 == GameConfig.mode)
						ActionApplier.applyLaiziMelds(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue(),gs.meldAnchor1.getValue(),gs.meldAnchor2.getValue());
					else
						ActionApplier.applyLaiziSingle(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue());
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
		// Builds the slot at index meldCount, removes three tiles from the hand, then advances
		// meldCount; seat 0 takes tile positions from gs.meldCounts, other seats drop their last
		// three.
		Hand ds = gs.players[seatIndex];
		Tile t1 = new Tile();
		Tile t2 = new Tile();
		Tile t3 = new Tile();
		Tile tmp = new Tile();
		int[] uid = new int[3];
		// The three image ids come from names formed by the seat's tilePrefixes followed by
		// tileOffsets plus 21, 22 and 23.
		uid[0] = ResourceLookup.getResourceId(
				context,
				gs.tilePrefixes[seatIndex]
						+ Short.toString((short) (gs.tileOffsets[seatIndex] + 21)));
		uid[1] = ResourceLookup.getResourceId(
				context,
				gs.tilePrefixes[seatIndex]
						+ Short.toString((short) (gs.tileOffsets[seatIndex] + 22)));
		uid[2] = ResourceLookup.getResourceId(
				context,
				gs.tilePrefixes[seatIndex]
						+ Short.toString((short) (gs.tileOffsets[seatIndex] + 23)));

		ds.melds.get(ds.meldCount).handPile.resId = uid[0];
		ds.melds.get(ds.meldCount).discardPile.resId = uid[1];
		ds.melds.get(ds.meldCount).meldPile.resId = uid[2];
		ds.melds.get(ds.meldCount).count = tileValue;
		// This second write replaces tileValue, so the slot's count ends as 145.
		ds.melds.get(ds.meldCount).count = 145;
		switch (seatIndex) {
		case 0: {
			// Seat 0's remaining tiles shift right by three tile widths plus 8.
			for (byte i = 0; i < ds.tileCount; i++) {
				ds.tiles.get(i).x += (3 * ruleSet.tileWidth + 8);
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
			// stay, but meldCount is not advanced and flipped is not set.
			if (-1 == index_1 || -1 == index_2 || -1 == index_3) {
				Logger.log("showAnGang出错,在用户手上没有找到相应的暗杠的牌!");
				return;
			} else {
				// 表示杠的牌就在自己当前这一轮要摸的这张牌
				if (index_1 == ds.tileCount - 3 && index_2 == ds.tileCount - 2
						&& index_3 == ds.tileCount - 1) {
					// The three tiles are already the last three, so lowering tileCount by 3
					// removes them with no copying.
					ds.tiles.get(index_1).visible = false;
					ds.tiles.get(index_2).visible = false;
					ds.tiles.get(index_3).visible = false;
					ds.tileCount -= 3;
				} else if (index_2 == ds.tileCount - 3) {
					// 表示此时要杠的牌位置为：最后一张摸起来的牌中2张，另外一张放到杠牌位置
					if (index_3 == ds.tileCount - 2) {
						// Here index_2 and index_3 are n-3 and n-2 (n = tileCount), so tile n-1 is
						// the only one kept and moves into index_1.
						tmp.setValue(ds.tiles.get(ds.tileCount - 1).getValue());
						tmp.resId = ds.tiles.get(ds.tileCount - 1).resId;
						ds.tiles.get(index_1).setValue(tmp.getValue());
						ds.tiles.get(index_1).resId = tmp.resId;
						ds.tiles.get(ds.tileCount - 3).visible = false;
						ds.tiles.get(ds.tileCount - 2).visible = false;
						ds.tiles.get(ds.tileCount - 1).visible = false;
						ds.tileCount -= 3;
						// 牌的显示进行排序操作
						if (2 == GameConfig.mode)
							ActionApplier.applyLaiziMelds(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue(),gs.meldAnchor1.getValue(),gs.meldAnchor2.getValue());
						else
							ActionApplier.applyLaiziSingle(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue());
					} else {
						// Here index_3 is n-1, so tile n-2 is kept; e.g. indices 4, 11, 13 with n
						// = 14 move tile 12 into position 4 and leave 11 tiles.
						tmp.setValue(ds.tiles.get(ds.tileCount - 2).getValue());
						tmp.resId = ds.tiles.get(ds.tileCount - 2).resId;
						ds.tiles.get(index_1).setValue(tmp.getValue());
						ds.tiles.get(index_1).resId = tmp.resId;
						ds.tiles.get(ds.tileCount - 3).visible = false;
						ds.tiles.get(ds.tileCount - 2).visible = false;
						ds.tiles.get(ds.tileCount - 1).visible = false;
						ds.tileCount -= 3;
						// 牌的显示进行排序操作
						if (2 == GameConfig.mode)
							ActionApplier.applyLaiziMelds(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue(),gs.meldAnchor1.getValue(),gs.meldAnchor2.getValue());
						else
							ActionApplier.applyLaiziSingle(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue());
					}
				} else if (index_2 == ds.tileCount - 2) {
					// 表示杠牌位置为：第二张抓的牌和自己本轮摸的牌在一起
					tmp.setValue(ds.tiles.get(ds.tileCount - 3).getValue());
					// index_2 == n-2 forces index_3 == n-1, so tile n-3 is the only one kept and
					// moves into index_1.
					tmp.resId = ds.tiles.get(ds.tileCount - 3).resId;
					ds.tiles.get(index_1).setValue(tmp.getValue());
					ds.tiles.get(index_1).resId = tmp.resId;
					ds.tiles.get(ds.tileCount - 3).visible = false;
					ds.tiles.get(ds.tileCount - 2).visible = false;
					ds.tiles.get(ds.tileCount - 1).visible = false;
					ds.tileCount -= 3;
					// 牌的显示进行排序操作
					if (2 == GameConfig.mode)
						ActionApplier.applyLaiziMelds(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue(),gs.meldAnchor1.getValue(),gs.meldAnchor2.getValue());
					else
						ActionApplier.applyLaiziSingle(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue());
				} else if (index_3 >= ds.tileCount - 3) {
					// 第三张杠牌在最后三张之中，只需用其余两张补到前两张杠牌的位置
					if (index_3 == ds.tileCount - 3) {
						// index_1 and index_2 lie before n-3 and index_3 is one of the last three;
						// the other two of those three are saved in t1 and t2 to fill index_1 and
						// index_2.
						t1.setValue(ds.tiles.get(ds.tileCount - 2).getValue());
						t1.resId = ds.tiles.get(ds.tileCount - 2).resId;
						t2.setValue(ds.tiles.get(ds.tileCount - 1).getValue());
						t2.resId = ds.tiles.get(ds.tileCount - 1).resId;
					} else if (index_3 == ds.tileCount - 2) {
						t1.setValue(ds.tiles.get(ds.tileCount - 3).getValue());
						t1.resId = ds.tiles.get(ds.tileCount - 3).resId;
						t2.setValue(ds.tiles.get(ds.tileCount - 1).getValue());
						t2.resId = ds.tiles.get(ds.tileCount - 1).resId;
					} else {
						t1.setValue(ds.tiles.get(ds.tileCount - 3).getValue());
						t1.resId = ds.tiles.get(ds.tileCount - 3).resId;
						t2.setValue(ds.tiles.get(ds.tileCount - 2).getValue());
						t2.resId = ds.tiles.get(ds.tileCount - 2).resId;
					}

					ds.tiles.get(index_1).setValue(t1.getValue());
					ds.tiles.get(index_1).resId = t1.resId;
					ds.tiles.get(index_2).setValue(t2.getValue());
					ds.tiles.get(index_2).resId = t2.resId;
					ds.tiles.get(ds.tileCount - 3).visible = false;
					ds.tiles.get(ds.tileCount - 2).visible = false;
					ds.tiles.get(ds.tileCount - 1).visible = false;
					ds.tileCount -= 3;
					// 牌的显示进行排序操作
					if (2 == GameConfig.mode)
						ActionApplier.applyLaiziMelds(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue(),gs.meldAnchor1.getValue(),gs.meldAnchor2.getValue());
					else
						ActionApplier.applyLaiziSingle(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue());
				} else {
					// All three indices lie before n-3, so the last three tiles fill them in
					// order; e.g. indices 2, 5, 7 with n = 14 take tiles 11, 12 and 13.
					t1.setValue(ds.tiles.get(ds.tileCount - 3).getValue());
					t1.resId = ds.tiles.get(ds.tileCount - 3).resId;
					t2.setValue(ds.tiles.get(ds.tileCount - 2).getValue());
					t2.resId = ds.tiles.get(ds.tileCount - 2).resId;
					t3.setValue(ds.tiles.get(ds.tileCount - 1).getValue());
					t3.resId = ds.tiles.get(ds.tileCount - 1).resId;
					// 依次将这三张牌放到前面要被杠的3张牌的位置
					ds.tiles.get(index_1).setValue(t1.getValue());
					ds.tiles.get(index_1).resId = t1.resId;
					ds.tiles.get(index_2).setValue(t2.getValue());
					ds.tiles.get(index_2).resId = t2.resId;
					ds.tiles.get(index_3).setValue(t3.getValue());
					ds.tiles.get(index_3).resId = t3.resId;
					ds.tiles.get(ds.tileCount - 3).visible = false;
					ds.tiles.get(ds.tileCount - 2).visible = false;
					ds.tiles.get(ds.tileCount - 1).visible = false;
					ds.tileCount -= 3;
					// 牌的显示进行排序操作
					if (2 == GameConfig.mode)
						ActionApplier.applyLaiziMelds(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue(),gs.meldAnchor1.getValue(),gs.meldAnchor2.getValue());
					else
						ActionApplier.applyLaiziSingle(gs.players[0],gs.laiziAnchor.getValue(), gs.discardAnchor.getValue());
				}
			}
			break;
		}
		// Seats 1 to 3 look up no positions: their tiles shift by a fixed per-seat amount from
		// ruleSet and the last three entries are dropped.
		case 1:
			for (byte i = 0; i < ds.tileCount; i++) {
				ds.tiles.get(i).y += (3) * (ruleSet.tileHeight - 4);
			}
			ds.tiles.get(ds.tileCount - 1).visible = false;
			ds.tiles.get(ds.tileCount - 2).visible = false;
			ds.tiles.get(ds.tileCount - 3).visible = false;
			ds.tileCount -= 3;
			break;
		case 2:
			for (byte i = 0; i < ds.tileCount; i++) {
				ds.tiles.get(i).x -= (ruleSet.altWidth * 3);
			}
			ds.tiles.get(ds.tileCount - 1).visible = false;
			ds.tiles.get(ds.tileCount - 2).visible = false;
			ds.tiles.get(ds.tileCount - 3).visible = false;
			ds.tileCount -= 3;
			break;
		case 3:
			for (byte i = 0; i < ds.tileCount; i++) {
				ds.tiles.get(i).y -= (3) * (ruleSet.altHeight + 3);
			}
			ds.tiles.get(ds.tileCount - 1).visible = false;
			ds.tiles.get(ds.tileCount - 2).visible = false;
			ds.tiles.get(ds.tileCount - 3).visible = false;
			ds.tileCount -= 3;
			break;
		}
		// The slot is flagged flipped and meldCount advances, so the next meld uses the following
		// slot.
		ds.melds.get(ds.meldCount).flipped = true;
		ds.meldCount++;
		// Reads the filled slot at meldCount - 1 because meldCount has already been advanced.
		Logger.log("倒铺 风格2seatindex = " + seatIndex + " optCount = " + ds.meldCount
				+ " draw = " + ds.melds.get(ds.meldCount - 1).flipped);
		Logger.log("倒铺 draw = " + ds.melds.get(ds.meldCount - 1).flipped);
		Logger.log("倒铺 x = " + ds.melds.get(ds.meldCount - 1).width);
		Logger.log("倒铺 y = " + ds.melds.get(ds.meldCount - 1).height);
		Logger.log("倒铺 mj_value = " + ds.melds.get(ds.meldCount - 1).count);
	}

    /*
     * Applies one encoded table operation for a seat to the shared game state. playCard unpacks an
     * operation code and up to three 12-bit tile values, then branches on the code. Depending on the
     * code it records per-seat tallies in GameConfig.seatData, queues pending actions in modes 0 and
     * 2, sets currentSeat and hands off to a meld or kong routine. applyHandKong handles code 16: it
     * records the kong in the hand's next slot, shifts the remaining tiles on screen and removes three
     * tiles, compacting and resorting seat 0's hand. It also clears state.outCard.visible, which
     * the code 128 branch later reads to choose where the winning tile comes from.
     */
    // Applies the table operations received for a seat to the game state and the hand layout.
    // Lays down a kong made of three tiles from the seat's hand and shifts the remaining hand tiles.
    private void applyHandKong(GameState state, byte seat, short mahjongId, RuleSet rules) {
        // Hand of the acting seat, which receives every slot and tile change here. The resort
        // calls always pass players[0], which is this same hand because only the seat 0 branch
        // resorts.
        Hand hand = state.players[seat];

        byte handIdx;                                                                                               // 待分析的牌
        // All three indices stay -1 unless the seat 0 search fills them. -1 is the not-found
        // marker checked after the search, and the seat 1 to 3 branches never read these indices.
        byte firstMatch = -1;                                                                                       // 第一个匹配的牌
        byte secondMatch = -1;                                                                                      // 第二个匹配的牌
        byte thirdMatch = -1;                                                                                       // 第三个匹配的牌
        // Scratch tiles that hold the face and pos of tail tiles while those are copied into the
        // matched positions.
        Tile tmpTile1 = new Tile();
        Tile tmpTile2 = new Tile();
        Tile tmpTile3 = new Tile();
        int pos;

        // Only the local seat's tile ids are searched; for seats 1 to 3 the three tiles are simply
        // taken off the end of the hand further down.
        if (seat == 0) {
            /**  在手上的牌中找三张要杠的牌,只有用户才会进入此处!  */
            for (handIdx = 0; handIdx < hand.tileCount; ++handIdx) {
                // Finds the first tile whose id equals mahjongId, scanning from index 0.
                if (mahjongId == hand.tiles.get(handIdx).getValue()) {
                    firstMatch = handIdx;
                    break;
                }
            }
            // Each later search starts one past the previous match, so the found indices are
            // strictly increasing (first < second < third), and the compaction branches below rely
            // on that order. If firstMatch is still -1 this scan starts at 0, but the check after
            // the loops returns anyway.
            for (handIdx = (byte) (firstMatch + 1); handIdx < hand.tileCount; ++handIdx) {
                if (handIdx != firstMatch) {
                    if (mahjongId == hand.tiles.get(handIdx).getValue()) {
                        secondMatch = handIdx;
                        break;
                    }
                }
            }
            for (handIdx = (byte) (secondMatch + 1); handIdx < hand.tileCount; ++handIdx) {
                if (handIdx != firstMatch && handIdx != secondMatch) {
                    if (mahjongId == hand.tiles.get(handIdx).getValue()) {
                        thirdMatch = handIdx;
                        break;
                    }
                }
            }
            // Any missing match returns before the slot or the hand is touched, so a failed seat 0
            // kong changes nothing here apart from the log line.
            if (-1 == firstMatch || -1 == secondMatch || -1 == thirdMatch) {
                Logger.log("showGangPai出错,在用户手上没有找到要杠的牌!");
                return;
            }
        }
        // resId comes from loadTileImageId for this seat and tile id and is written into all four
        // piles of the next free slot, indexed by meldCount. meldCount must therefore be below the
        // size of the slot list.
        pos = loadTileImageId(state, seat, mahjongId);
        hand.melds.get(hand.meldCount).handPile.resId = pos;
        hand.melds.get(hand.meldCount).discardPile.resId = pos;
        hand.melds.get(hand.meldCount).meldPile.resId = pos;
        hand.melds.get(hand.meldCount).wallPile.resId = pos;
        // The slot's count holds the kong's tile id; the code 128 branch of playCard can read a
        // slot count back as the winning tile and then zero it.
        hand.melds.get(hand.meldCount).count = mahjongId;
        switch (seat) {
            case 0:
                // Seat 0 moves every remaining tile right by three tile widths plus 8, e.g.
                // tileWidth 40 gives a shift of 128.
                for (handIdx = 0; handIdx < hand.tileCount; ++handIdx) {
                    hand.tiles.get(handIdx).x += rules.tileWidth * 3 + 8;
                }

                // Compaction for seat 0, with n = tileCount: positions n-3, n-2 and n-1 are cut
                // off by tileCount -= 3. Any of them that is not a match is first copied into an
                // earlier match position. When the matches already are that tail, nothing is
                // copied and the order is unchanged, so no resort follows.
                if (firstMatch == hand.tileCount - 3
                        && secondMatch == hand.tileCount - 2
                        && thirdMatch == hand.tileCount - 1) {
                    hand.tiles.get(firstMatch).visible = false;
                    hand.tiles.get(secondMatch).visible = false;
                    hand.tiles.get(thirdMatch).visible = false;
                    hand.tileCount -= 3;
                } else if (secondMatch == hand.tileCount - 3) {
                    if (thirdMatch == hand.tileCount - 2) {
                        tmpTile1.setValue(hand.tiles.get(hand.tileCount - 1).getValue());
                        tmpTile1.resId = hand.tiles.get(hand.tileCount - 1).resId;
                    } else if (thirdMatch == hand.tileCount - 1) {
                        tmpTile1.setValue(hand.tiles.get(hand.tileCount - 2).getValue());
                        tmpTile1.resId = hand.tiles.get(hand.tileCount - 2).resId;
                    } else {
                        // Cannot be reached under increasing indices: a third match after n-3 and
                        // below n is always n-2 or n-1.
                        Logger.log("showGangPai  出错1111");
                    }
                    hand.tiles.get(firstMatch).setValue(tmpTile1.getValue());
                    hand.tiles.get(firstMatch).resId = tmpTile1.resId;

                    hand.tiles.get(hand.tileCount - 1).visible = false;
                    hand.tiles.get(hand.tileCount - 2).visible = false;
                    hand.tiles.get(hand.tileCount - 3).visible = false;
                    hand.tileCount -= 3;
                    // Mode 2 resorts with all four wild tile ids and every other mode with the
                    // primary and secondary ones only; every branch that moved tiles makes the
                    // same choice.
                    if (2 == GameConfig.mode) {
                        applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(),
                                state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
                    } else {
                        applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
                    }
                } else if (secondMatch == hand.tileCount - 2) {
                    // With the second match at n-2 the third can only be n-1, so n-3 is the lone
                    // non-match and goes into firstMatch. The else log below is likewise
                    // unreachable.
                    if (thirdMatch == hand.tileCount - 1) {
                        tmpTile1.setValue(hand.tiles.get(hand.tileCount - 3).getValue());
                        tmpTile1.resId = hand.tiles.get(hand.tileCount - 3).resId;
                        hand.tiles.get(firstMatch).setValue(tmpTile1.getValue());
                        hand.tiles.get(firstMatch).resId = tmpTile1.resId;

                        hand.tiles.get(hand.tileCount - 1).visible = false;
                        hand.tiles.get(hand.tileCount - 2).visible = false;
                        hand.tiles.get(hand.tileCount - 3).visible = false;
                        hand.tileCount -= 3;
                        if (2 == GameConfig.mode) {
                            applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
                        } else {
                            applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
                        }
                    } else {
                        Logger.log("showGangPai   出错2222");
                    }
                } else if (thirdMatch == hand.tileCount - 3) {
                    tmpTile1.setValue(hand.tiles.get(hand.tileCount - 1).getValue());
                    tmpTile1.resId = hand.tiles.get(hand.tileCount - 1).resId;
                    tmpTile2.setValue(hand.tiles.get(hand.tileCount - 2).getValue());
                    tmpTile2.resId = hand.tiles.get(hand.tileCount - 2).resId;
                    hand.tiles.get(firstMatch).setValue(tmpTile2.getValue());
                    hand.tiles.get(firstMatch).resId = tmpTile2.resId;
                    hand.tiles.get(secondMatch).setValue(tmpTile1.getValue());
                    hand.tiles.get(secondMatch).resId = tmpTile1.resId;

                    hand.tiles.get(hand.tileCount - 1).visible = false;
                    hand.tiles.get(hand.tileCount - 2).visible = false;
                    hand.tiles.get(hand.tileCount - 3).visible = false;
                    // The two filled positions end with visible true and the three dropped tail
                    // entries with it false. The branches that fill only firstMatch leave that
                    // position's flag as it was.
                    hand.tiles.get(firstMatch).visible = true;
                    hand.tiles.get(secondMatch).visible = true;
                    hand.tileCount -= 3;
                    if (2 == GameConfig.mode) {
                        applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
                    } else {
                        applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
                    }
                } else if (thirdMatch == hand.tileCount - 2) {
                    // Third match at n-2 leaves n-3 and n-1 as the non-matches: n-3 goes to
                    // firstMatch and n-1 to secondMatch.
                    tmpTile1.setValue(hand.tiles.get(hand.tileCount - 1).getValue());
                    tmpTile1.resId = hand.tiles.get(hand.tileCount - 1).resId;
                    tmpTile2.setValue(hand.tiles.get(hand.tileCount - 3).getValue());
                    tmpTile2.resId = hand.tiles.get(hand.tileCount - 3).resId;
                    hand.tiles.get(firstMatch).setValue(tmpTile2.getValue());
                    hand.tiles.get(firstMatch).resId = tmpTile2.resId;
                    hand.tiles.get(secondMatch).setValue(tmpTile1.getValue());
                    hand.tiles.get(secondMatch).resId = tmpTile1.resId;

                    hand.tiles.get(hand.tileCount - 1).visible = false;
                    hand.tiles.get(hand.tileCount - 2).visible = false;
                    hand.tiles.get(hand.tileCount - 3).visible = false;
                    hand.tiles.get(firstMatch).visible = true;
                    hand.tiles.get(secondMatch).visible = true;
                    hand.tileCount -= 3;
                    if (2 == GameConfig.mode) {
                        applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
                    } else {
                        applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
                    }
                } else if (thirdMatch == hand.tileCount - 1) {
                    // Third match at n-1 leaves n-3 and n-2 as the non-matches: n-3 goes to
                    // firstMatch and n-2 to secondMatch.
                    tmpTile1.setValue(hand.tiles.get(hand.tileCount - 2).getValue());
                    tmpTile1.resId = hand.tiles.get(hand.tileCount - 2).resId;
                    tmpTile2.setValue(hand.tiles.get(hand.tileCount - 3).getValue());
                    tmpTile2.resId = hand.tiles.get(hand.tileCount - 3).resId;
                    hand.tiles.get(firstMatch).setValue(tmpTile2.getValue());
                    hand.tiles.get(firstMatch).resId = tmpTile2.resId;
                    hand.tiles.get(secondMatch).setValue(tmpTile1.getValue());
                    hand.tiles.get(secondMatch).resId = tmpTile1.resId;

                    hand.tiles.get(hand.tileCount - 1).visible = false;
                    hand.tiles.get(hand.tileCount - 2).visible = false;
                    hand.tiles.get(hand.tileCount - 3).visible = false;
                    hand.tiles.get(firstMatch).visible = true;
                    hand.tiles.get(secondMatch).visible = true;
                    hand.tileCount -= 3;
                    if (2 == GameConfig.mode) {
                        applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
                    } else {
                        applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
                    }
                } else {
                    // All three matches lie before n-3, so every tail tile is kept: n-2 fills
                    // firstMatch, n-1 fills secondMatch and n-3 fills thirdMatch. Example: n = 14
                    // with matches 0, 3, 5 moves tile 12 to 0, 13 to 3 and 11 to 5, leaving 11
                    // tiles.
                    hand.tiles.get(firstMatch).visible = false;
                    hand.tiles.get(secondMatch).visible = false;
                    hand.tiles.get(thirdMatch).visible = false;

                    tmpTile1.setValue(hand.tiles.get(hand.tileCount - 1).getValue());
                    tmpTile1.resId = hand.tiles.get(hand.tileCount - 1).resId;
                    tmpTile2.setValue(hand.tiles.get(hand.tileCount - 2).getValue());
                    tmpTile2.resId = hand.tiles.get(hand.tileCount - 2).resId;
                    tmpTile3.setValue(hand.tiles.get(hand.tileCount - 3).getValue());
                    tmpTile3.resId = hand.tiles.get(hand.tileCount - 3).resId;
                    hand.tiles.get(firstMatch).setValue(tmpTile2.getValue());
                    hand.tiles.get(firstMatch).resId = tmpTile2.resId;
                    hand.tiles.get(secondMatch).setValue(tmpTile1.getValue());
                    hand.tiles.get(secondMatch).resId = tmpTile1.resId;
                    hand.tiles.get(thirdMatch).setValue(tmpTile3.getValue());
                    hand.tiles.get(thirdMatch).resId = tmpTile3.resId;

                    hand.tiles.get(hand.tileCount - 1).visible = false;
                    hand.tiles.get(hand.tileCount - 2).visible = false;
                    hand.tiles.get(hand.tileCount - 3).visible = false;
                    hand.tiles.get(firstMatch).visible = true;
                    hand.tiles.get(secondMatch).visible = true;
                    hand.tiles.get(thirdMatch).visible = true;
                    hand.tileCount -= 3;
                    if (2 == GameConfig.mode) {
                        applyLaiziMelds(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(), state.meldAnchor2.getValue());
                    } else {
                        applyLaiziSingle(state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
                    }
                }
                break;
            case 1:
                // Seat 1 moves every tile down by (tileHeight - 4) * 3, e.g. tileHeight 30 gives
                // 78.
                for (handIdx = 0; handIdx < hand.tileCount; ++handIdx) {
                    hand.tiles.get(handIdx).y += (rules.tileHeight - 4) * 3;
                }
                // Seats 1 to 3 never check ids: the last three entries are always the ones
                // dropped, so the hand must hold at least three tiles.
                hand.tiles.get(hand.tileCount - 1).visible = false;
                hand.tiles.get(hand.tileCount - 2).visible = false;
                hand.tiles.get(hand.tileCount - 3).visible = false;
                hand.tileCount -= 3;
                break;
            case 2:
                for (handIdx = 0; handIdx < hand.tileCount; ++handIdx) {
                    // Seat 2 moves left by three side tile widths plus 8, the mirror of seat 0's
                    // shift.
                    hand.tiles.get(handIdx).x -= (rules.altWidth * 3 + 8);
                }
                hand.tiles.get(hand.tileCount - 1).visible = false;
                hand.tiles.get(hand.tileCount - 2).visible = false;
                hand.tiles.get(hand.tileCount - 3).visible = false;
                hand.tileCount -= 3;
                break;
            case 3:
                for (handIdx = 0; handIdx < hand.tileCount; ++handIdx) {
                    // Seat 3 moves up by (altHeight + 3) * 3, e.g. 20 gives 69.
                    hand.tiles.get(handIdx).y -= (rules.altHeight + 3) * 3;
                }
                hand.tiles.get(hand.tileCount - 1).visible = false;
                hand.tiles.get(hand.tileCount - 2).visible = false;
                hand.tiles.get(hand.tileCount - 3).visible = false;
                hand.tileCount -= 3;
                break;
        }
        // The slot is marked flipped before meldCount is bumped, so meldCount - 1 in the logs
        // below names the slot just filled. A seat outside 0 to 3 still gets a slot even though no
        // tiles were removed.
        hand.melds.get(hand.meldCount).flipped = true;
        hand.meldCount++;
        // With this cleared, a following code 128 action cannot take its winning tile from
        // outCard; only huSeat remains as a source.
        state.outCard.visible = false;
        Logger.log("倒铺 杠牌seatindex = " + seat + " optCount = " + hand.meldCount + " draw = " + hand.melds.get(hand.meldCount - 1).flipped);
        Logger.log("倒铺 draw = " + hand.melds.get(hand.meldCount - 1).flipped);
        Logger.log("倒铺 x = " + hand.melds.get(hand.meldCount - 1).width);
        Logger.log("倒铺 y = " + hand.melds.get(hand.meldCount - 1).height);
        Logger.log("倒铺 mj_value = " + hand.melds.get(hand.meldCount - 1).count);
    }

    public final void release() {
        context = null;
    }

    /**
     * opAndMj12 packs the operation code in its upper 16 bits and the first tile in its low 12.
     * mj345 packs the second tile in bits 16 to 27 and the third in its low 12. draw is used only
     * by code 128. Codes other than 4, 8, 16, 32, 64 and 128 change nothing beyond clearing
     * justGang.
     */
    public final void playCard(byte seat, int opAndMj12, int mj345, GameState state, byte draw, RuleSet rules) {
        // Cleared up front; only codes 16, 32 and 64 set it again, and only for seat 0 in modes 0
        // and 2.
        state.justGang = false;

        // Example: opAndMj12 = 0x00100023 gives opt = 16 and mj1 = 0x023 = 35. The 0x0000FFF masks
        // keep 12 bits, so a tile value above 4095 loses its high bits.
        short opt = (short) (opAndMj12 >> 16);
        short mj1 = (short) (opAndMj12 & 0x0000FFF);
        short mj2 = (short) (mj345 >> 16 & 0x0000FFF);
        short mj3 = (short) (mj345 & 0x0000FFF);

        Logger.log("In daoPu:opt = " + opt + "   seatindex = " + seat + "  mj1 = " + mj1 + "  mj2 = "
                + mj2 + "  mj3 = " + mj3 + "  valueA = " + opAndMj12 + "  valueB = " + mj345);
        switch (opt) {
            // Codes 4 and 8 both pass the first two tiles to applyMeld after setting currentSeat
            // to 1. Code 8 also sets justPeng when the local seat acts in modes 0 and 2.
            case 4:
                state.currentSeat = 1;
                applyMeld(state, seat, mj1, mj2, rules, opt);

                // Opponent seats 1 to 3 map to openTiles rows 0 to 2, and column 6 belongs to
                // codes 4 and 8. If the flag is clear it is only set; if it is already set, the
                // matching openCounts entry is reset to 0 instead. Seat 0 has no row and is
                // skipped.
                if (seat > 0 && seat < 4) {
                    if (!state.openTiles[seat - 1][6].visible) {
                        state.openTiles[seat - 1][6].visible = true;
                    } else {
                        state.openCounts[seat - 1][6] = 0;
                    }
                }
                break;
            case 8:
                if ((GameConfig.mode == 0 || 2 == GameConfig.mode) && seat == 0) {
                    state.justPeng = true;
                }

                state.currentSeat = 1;
                applyMeld(state, seat, mj1, mj2, rules, opt);

                if (seat > 0
                        && seat < 4) {
                    if (!state.openTiles[seat - 1][6].visible) {
                        state.openTiles[seat - 1][6].visible = true;
                    } else {
                        state.openCounts[seat - 1][6] = 0;
                    }
                }
                break;
            case 16:
                // seatData[seat][0] counts code 16 entries and is bumped before use. Entry k
                // stores mj1's low nibble at 2k-1 and its next nibble at 2k, so a first entry with
                // mj1 = 0x23 writes 3 to index 1 and 2 to index 2.
                GameConfig.seatData[seat][0]++;
                GameConfig.seatData[seat][GameConfig.seatData[seat][0] * 2 - 1] = (short) (mj1 & 0x0F);
                GameConfig.seatData[seat][GameConfig.seatData[seat][0] * 2] = (short) (mj1 >> 4 & 0x0F);
                // In modes 0 and 2 the action is also queued. pendingActions, pendingOps and
                // pendingTiles grow together, so one index reads one queued action; here it is the
                // tile with marker 1, and lastAction counts it.
                if (GameConfig.mode == 0 || 2 == GameConfig.mode) {
                    if (seat == 0) {
                        state.justGang = true;
                    }
                    state.pendingActions.add(seat);
                    state.pendingOps.add(mj1);
                    state.pendingTiles.add((byte) 1);
                    state.lastAction++;
                }

                state.currentSeat = 2;
                // The kong from the hand is laid out by applyHandKong, after currentSeat is set to
                // 2 as in codes 32 and 64.
                applyHandKong(state, seat, mj1, rules);

                if (seat > 0
                        && seat < 4) {
                    if (!state.openTiles[seat - 1][7].visible) {
                        state.openTiles[seat - 1][7].visible = true;
                    } else {
                        state.openCounts[seat - 1][7] = 0;
                    }
                }
                break;
            case 32:
                byte[] colors = new byte[3];
                byte[] newColors = new byte[3];

                // Each tile value is split into its low nibble (colors) and its next nibble
                // (newColors). Example: mj2 = 0x35 gives colors[1] = 5 and newColors[1] = 3.
                colors[0] = (byte) (mj1 % 16);
                newColors[0] = (byte) (mj1 / 16 % 16);
                colors[1] = (byte) (mj2 % 16);
                newColors[1] = (byte) (mj2 / 16 % 16);
                colors[2] = (byte) (mj3 % 16);
                newColors[2] = (byte) (mj3 / 16 % 16);
                // In modes 0 and 2 the action is queued with marker 2 and always applied through
                // applyKong on mj1, with no seatData entry. Other modes record a seatData entry
                // and take one of three paths.
                if (GameConfig.mode == 0 || 2 == GameConfig.mode) {
                    if (seat == 0) {
                        state.justGang = true;
                    }
                    state.pendingActions.add(seat);
                    state.pendingOps.add(mj1);
                    state.pendingTiles.add((byte) 2);
                    state.lastAction++;
                    state.currentSeat = 2;

                    applyKong(state, seat, mj1, rules);
                } else {
                    // seatData[seat][18] counts these entries, stored in pairs after it: entry k
                    // uses 18+2k-1 and 18+2k, so the first lands at 19 and 20.
                    GameConfig.seatData[seat][18]++;
                    // When the second and third tiles differ in their low nibble, the second's low
                    // nibble is stored with 9 beside it if below 5, and applyGangOption gets mj3.
                    // Example: colors 3 and 7 take this path.
                    if (colors[1] != colors[2] && colors[1] < 5) {
                        GameConfig.seatData[seat][GameConfig.seatData[seat][18] * 2 + 18 - 1] = colors[1];
                        GameConfig.seatData[seat][GameConfig.seatData[seat][18] * 2 + 18] = 9;
                        state.currentSeat = 2;
                        applyGangOption(state, seat, mj3, rules);

                        if (seat > 0 && seat < 4) {
                            if (!state.openTiles[seat - 1][5].visible) {
                                state.openTiles[seat - 1][5].visible = true;
                            } else {
                                state.openCounts[seat - 1][5] = 0;
                            }
                        }
                    } else if (colors[1] != colors[2] && colors[1] > 4) {
                        GameConfig.seatData[seat][GameConfig.seatData[seat][18] * 2 + 18 - 1] = colors[1];
                        GameConfig.seatData[seat][GameConfig.seatData[seat][18] * 2 + 18] = 10;
                        state.currentSeat = 2;
                        addGangMeld(state, seat, mj1, rules);

                        if (seat > 0 && seat < 4) {
                            if (!state.openTiles[seat - 1][5].visible) {
                                state.openTiles[seat - 1][5].visible = true;
                            } else {
                                state.openCounts[seat - 1][5] = 0;
                            }
                        }
                    } else {
                        // Equal low nibbles reach this branch: mj1's two nibbles are stored as for
                        // code 16, applyKong lays out mj1, and column 7 is flagged.
                        GameConfig.seatData[seat][GameConfig.seatData[seat][18] * 2 + 18 - 1] = (short) (mj1 & 0x0F);
                        GameConfig.seatData[seat][GameConfig.seatData[seat][18] * 2 + 18] = (short) (mj1 >> 4 & 0x0F);
                        state.currentSeat = 2;
                        applyKong(state, seat, mj1, rules);

                        if (seat > 0 && seat < 4) {
                            if (!state.openTiles[seat - 1][7].visible) {
                                state.openTiles[seat - 1][7].visible = true;
                            } else {
                                state.openCounts[seat - 1][7] = 0;
                            }
                        }
                    }
                }
                break;
            case 64:
                // Code 64 works on the third tile only: in modes 0 and 2 mj3 is queued with marker
                // 1, and it is always passed to removeKaiGang.
                if (GameConfig.mode == 0 || 2 == GameConfig.mode) {
                    if (seat == 0) {
                        state.justGang = true;
                    }
                    state.pendingActions.add(seat);
                    state.pendingOps.add(mj3);
                    state.pendingTiles.add((byte) 1);
                    state.lastAction++;
                }

                // seatData[seat][9] counts these entries: entry k stores mj3's low nibble at
                // 9+2k-1 and its next nibble at 9+2k, so the first lands at 10 and 11.
                GameConfig.seatData[seat][9]++;
                GameConfig.seatData[seat][GameConfig.seatData[seat][9] * 2 + 9 - 1] = (short) (mj3 & 0x0F);
                GameConfig.seatData[seat][GameConfig.seatData[seat][9] * 2 + 9] = (short) (mj3 >> 4 & 0x0F);

                state.currentSeat = 2;
                removeKaiGang(state, seat, mj3);

                if (seat > 0 && seat < 4) {
                    if (!state.openTiles[seat - 1][7].visible) {
                        state.openTiles[seat - 1][7].visible = true;
                    } else {
                        state.openCounts[seat - 1][7] = 0;
                    }
                }
                break;
            // default sits before case 128, but Java matches labels by value, so code 128 still
            // reaches its own case.
            default:
                break;
            case 128:
                // Code 128 sets currentSeat to 1, records the seat as lastDiscardSeat in modes 0
                // and 2, and adds draw to huSeats.
                state.currentSeat = 1;
                if (GameConfig.mode == 0 || 2 == GameConfig.mode) {
                    state.lastDiscardSeat = seat;
                }
                state.huSeats += draw;
                // The winning tile id is taken from outCard if it is visible, otherwise from
                // the slot that huSeat names. Either source is cleared after reading, so it is
                // used once. If neither applies, winTiles keeps its previous value.
                if (state.outCard.visible
                        || state.huSeat != -1) {
                    short winMahjongBoxCode = 0;
                    if (state.outCard.visible) {
                        winMahjongBoxCode = state.outCard.getValue();
                        state.outCard.visible = false;
                    } else if (state.huSeat != -1) {
                        // huSeat packs a player index above bit 4 and a slot index in its low
                        // nibble. Example: huSeat = 0x23 reads players[2].melds[3].count and then
                        // zeroes that count.
                        winMahjongBoxCode = state.players[state.huSeat >> 4].melds.get(state.huSeat & 0x0F).count;
                        state.players[state.huSeat >> 4].melds.get(state.huSeat & 0x0F).count = 0;
                    }

                    state.winTiles = winMahjongBoxCode;
                }
                // Column 8 of openTiles tracks code 128 for seats 1 to 3, with the same
                // set-then-reset rule as the other codes.
                if (seat > 0
                        && seat < 4) {
                    if (!state.openTiles[seat - 1][8].visible) {
                        state.openTiles[seat - 1][8].visible = true;
                    } else {
                        state.openCounts[seat - 1][8] = 0;
                    }
                }
                break;
        }
    }

    /*
     * Two desk-update steps for a four-seat tile game, both writing into the shared GameState
     * state. showHuResult collects each seat's remaining tile values into rows of daopuTiles, where slot
     * 14 of each row counts how many are filled. Only once every seat's count equals its tileCount
     * does it sort each hand, lay all four hands out on screen, then null daopuTiles. addPlayedTile
     * puts one tile into the next free slot of a seat's hand, computes where it is drawn, and may
     * append a pending sprite to the seat stored in gangSeat. Both catch every exception, log it and
     * return, so a failure can leave the desk partly updated.
     */
	/**
	 * Expected to run once per call for each seat that reports its tiles; the layout pass only
	 * starts on the call that completes the last seat's row.
	 */
	public final void showHuResult(byte seat, int valueA, int valueB,
			GameState desk, char[] tilePrefixes,
			short[] tileOffsets, RuleSet rs) {
		try {
			byte i = 0, j = 0, over_count = 0;
			short index = 0;
			byte seatindex = seat;
			short value[] = new short[4];
			// Four candidate values are taken from bits 0-7 and 16-23 of each int; for example
			// valueB 0x00050003 gives value[0]=3 and value[1]=5.
			value[0] = (short) (valueB & 0xff);
			value[1] = (short) ((valueB >> 16) & 0xff);
			value[2] = (short) (valueA & 0xff);
			value[3] = (short) ((valueA >> 16) & 0xff);

			// The next write position is the first zero among slots 0-13, so a row resumes where
			// an earlier call stopped filling it.
			while (index < 14) {// 数组前14位的最后几位为空则为需要填充的空位
				if (desk.daopuTiles[seatindex][index] == 0)
					break;
				index++;
			}
			if (index >= 14)// 没有空位时从头开始填充
				index = 0;
			Logger.log("showHuResult inHandCount = "
					+ desk.players[seatindex].tileCount);

			j = 0;
			// Zero entries of value are skipped, and at most four values are added per call;
			// filling stops as soon as the count in slot 14 reaches tileCount.
			while (desk.daopuTiles[seatindex][14] < desk.players[seatindex].tileCount) {
				if ((value[j] != 0) && ((index >= 0) && (index < 14))) {
					Logger.log("in showLeftMJ seatindex = " + seatindex
							+ "  index = " + index
							+ " players[seatindex].tileCount = "
							+ desk.players[seatindex].tileCount
							+ " deskInfo.daopumj[seatindex][14] = "
							+ desk.daopuTiles[seatindex][14]);
					desk.daopuTiles[seatindex][index] = value[j];
					desk.daopuTiles[seatindex][14]++;
					index++;
				}
				j++;
				if (j > 3)
					break;
			}
			Logger.log("daopumj0 = "
					+ desk.daopuTiles[0][14]
					+ "daopumj1 = "
					+ desk.daopuTiles[1][14]
					+ "daopumj2 = "
					+ desk.daopuTiles[2][14]
					+ "daopumj3 = "
					+ desk.daopuTiles[3][14]);

			// Counts the seats whose stored tiles already match their hand size; anything short of
			// all four returns and waits for a later call.
			for (i = 0; i < 4; i++) {
				if (desk.daopuTiles[i][14] == desk.players[i].tileCount) {
					over_count++;
					Logger.log("over_count = " + over_count);
				}
			}
			if (over_count != 4) {
				return;
			}

			for (i = 0; i < 4; i++) {
				Logger.log("showleftMj.hu..i..0..." + desk.players[i].serverSeat
						+ "..." + desk.huSeats + "..."
						+ (desk.players[i].serverSeat & desk.huSeats) + "..."
						+ desk.players[i].tileCount);
				// The true flag goes to a seat whose serverSeat shares a bit with huSeats and
				// whose hand size leaves remainder 2 when divided by 3, such as 14 or 11.
				if (((desk.players[i].serverSeat & desk.huSeats) != 0)
						&& (((desk.players[i].tileCount - 2) % 3) == 0)) {
					Logger.log("showleftMj.hu...1");
					// Mode 2 sorts with two extra anchor values (meldAnchor1 and meldAnchor2);
					// other modes pass only laiziAnchor and discardAnchor.
					if (2 == GameConfig.mode)
						sortHandWithFourWilds(desk.daopuTiles[i], true,
								desk.laiziAnchor.getValue(),
								desk.discardAnchor.getValue(),
								desk.meldAnchor1.getValue(),
								desk.meldAnchor2.getValue());
					else
						sortHandWithOneWild(desk.daopuTiles[i], true,
								desk.laiziAnchor.getValue(),
								desk.discardAnchor.getValue());
				} else {
					Logger.log("showleftMj.hu...2");
					if (2 == GameConfig.mode)
						sortHandWithFourWilds(desk.daopuTiles[i], false,
								desk.laiziAnchor.getValue(),
								desk.discardAnchor.getValue(),
								desk.meldAnchor1.getValue(),
								desk.meldAnchor2.getValue());
					else
						sortHandWithOneWild(desk.daopuTiles[i], false,
								desk.laiziAnchor.getValue(),
								desk.discardAnchor.getValue());
				}
			}
			desk.laiziBox.visible = false;
			desk.isRoundStart = false;
			Logger.log("over_count =" + over_count + " hupai_seat = "
					+ desk.huSeats);
			if (4 == over_count) {
				// Seats are laid out from 3 down to 0, so seat 0's hand appears last, after a
				// three-second pause on this thread.
				for (i = 3; i >= 0; i--) {
					if (i == 0) {
						Thread.sleep(3000);
						desk.players[0].tiles.get(0).y = rs.baseY;//全手牌显示时，需要单独调整第一张牌的位置
						desk.players[0].tiles.get(0).x = (short)(desk.players[0].tiles.get(0).x + 200);//全手牌显示时，需要单独调整第一张牌的位置
					}
					
					// Each tile's image name is the seat's character from tilePrefixes followed by
					// the decimal form of the tile value plus that seat's tileOffsets offset.
					for (j = 0; j < desk.daopuTiles[i][14]; j++) {
						String name = (new StringBuilder())
								.append(Character.toString(tilePrefixes[i]))
								.append(Short
										.toString((short) (desk.daopuTiles[i][j] + tileOffsets[i])))
								.toString();
						int resId = ResourceLookup.getResourceId(context, name);
						desk.players[i].tiles.get(j).width = 0;
						desk.players[i].tiles.get(j).height = 0;
						desk.players[i].tiles.get(j).resId = resId;
						desk.players[i].tiles.get(j).setValue(desk.daopuTiles[i][j]);
						desk.players[i].tiles.get(j).visible = true;

						// Every tile after the first is placed relative to the one before it. Seat
						// 0 runs rightward at the first tile's height, seat 1 steps down and left,
						// seat 2 steps left only, and seat 3 steps up and left.
						if (j > 0) {
							switch (i) {
							case 0:
								desk.players[i].tiles.get(j).x = (short) (desk.players[i].tiles
												.get(j - 1).x + rs.stepX);
								desk.players[i].tiles.get(j).y = desk.players[i].tiles.get(0).y;
								// 最后一张牌单独调整显示位置
								if (j == desk.daopuTiles[i][14] - 1) {
									if ((0 != desk.huSeats)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].tileCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).x += 20;
										}
									} else if ((0 == desk.huSeats)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].tileCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).x += 20;
										}
									}
								}
								break;
							case 1:
								// Seat 1's first tile moves 30 left once, when the second tile is
								// placed, before that second tile is positioned from it.
								if (j == 1) {
									desk.players[i].tiles.get(0).x -= 30;// 第一张牌调整一下显示位置
								}
								desk.players[i].tiles.get(j).y = (short) (desk.players[i].tiles.get(j - 1).y + rs.stepY);
								desk.players[i].tiles.get(j).x = (short) (desk.players[i].tiles.get(j - 1).x - rs.stepX1);
								// 最后一张牌单独调整显示位置
								if (j == desk.daopuTiles[i][14] - 1) {
									if ((0 != desk.huSeats)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].tileCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).y += 20;
											desk.players[i].tiles.get(j).x -= 5;
										}
									} else if ((0 == desk.huSeats)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].tileCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).y += 20;
											desk.players[i].tiles.get(j).x -= 5;
										}
									}
								}
								break;
							case 2:
								desk.players[i].tiles.get(j).x = (short) (desk.players[i].tiles.get(j - 1).x - rs.stepX2);
								// 最后一张牌单独调整显示位置
								if (j == desk.daopuTiles[i][14] - 1) {
									if ((0 != desk.huSeats)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].tileCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).x -= 10;
										}
									} else if ((0 == desk.huSeats)
											&& (0 == desk.winTiles)) {
										if (((desk.players[i].tileCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).x -= 10;
										}
									}
								}
								break;
							case 3:
								desk.players[i].tiles.get(j).y = (short) (desk.players[i].tiles.get(j - 1).y - rs.stepY3);
								desk.players[i].tiles.get(j).x = (short) (desk.players[i].tiles.get(j - 1).x - rs.stepX3);
								// 最后一张牌单独调整显示位置
								if (j == desk.daopuTiles[i][14] - 1) {
									if (0 != desk.huSeats
											&& 0 == desk.winTiles) {
										if (((desk.players[i].tileCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).y -= 20;
											desk.players[i].tiles.get(j).x += 5;
										}
									} else if (0 == desk.huSeats
											&& 0 == desk.winTiles) {
										if (((desk.players[i].tileCount - 2) % 3) == 0) {
											desk.players[i].tiles.get(j).y -= 20;
											desk.players[i].tiles.get(j).x += 5;
										}
									}
								}
								break;
							default:
								break;
							}
						}
						// 胡的牌每个方向的位置不一样，需要进行调整位置
						if (j == desk.daopuTiles[i][14] - 1
								&& 0 != desk.huSeats
								&& 0 != desk.winTiles
								&& (0 != (desk.huSeats & desk.players[i].serverSeat))
								&& ((desk.players[i].tileCount - 2) % 3) != 0) {
							name = (new StringBuilder())
									.append(Character.toString(tilePrefixes[i]))
									.append(Short
											.toString((short) (tileOffsets[i] + desk.winTiles)))
									.toString();
							resId = ResourceLookup.getResourceId(context, name);
							desk.players[i].tiles.get(j+1).width = 0;
							desk.players[i].tiles.get(j+1).height = 0;
							desk.players[i].tiles.get(j+1).resId = resId;
							desk.players[i].tiles.get(j+1).setValue(desk.winTiles);
							desk.players[i].tiles.get(j+1).visible = true;
							desk.players[i].tileCount++;
							// 处理胡的那张牌的显示位置调整
							switch (i) {
							case 0:
								desk.players[i].tiles.get(j+1).x = (short) (desk.players[i].tiles
										.get(j).x + rs.stepX + 20);
								desk.players[i].tiles.get(j+1).y = desk.players[i].tiles.get(0).y;
								break;
							case 1:
								// Seats 1 and 3 leave a double step before the winning tile; seats
								// 0 and 2 leave one step plus 20.
								desk.players[i].tiles.get(j+1).y = (short) (desk.players[i].tiles.get(j).y + rs.stepY * 2);
								desk.players[i].tiles.get(j+1).x = (short) (desk.players[i].tiles.get(j).x - rs.stepX1 * 2);
								break;
							case 2:
								desk.players[i].tiles.get(j+1).x = (short) (desk.players[i].tiles.get(j).x - rs.stepX2 - 20);
								break;
							case 3:
								desk.players[i].tiles.get(j+1).y = (short) (desk.players[i].tiles.get(j).y - rs.stepY3 * 2);
								desk.players[i].tiles.get(j+1).x = (short) (desk.players[i].tiles.get(j).x - rs.stepX3 * 2);
								break;
							default:
								break;
							}

						}
					}
				}
				// daopuTiles is nulled after a completed layout and also in the catch block below,
				// so any later call that reads it throws and is caught there.
				desk.daopuTiles = null;
			}
		} catch (Exception err) {
			// If the fill or layout fails partway, the partly collected rows are thrown away too.
			desk.daopuTiles = null;
			Logger.log("Exception in showHuResult err:" + err.toString());
		}

	}

	// 给座位加一张牌，并计算这张牌的显示位置
	public final void addPlayedTile(byte serverSeat, GameState desk,
			int tileValue, RuleSet rs, ActionController sn,
			OutCardBitmaps ob) {
		try {
			byte seat = 0;
			// The tile value is the low 16 bits of tileValue, and the seat index is the low
			// 4 bits of serverSeat, remapped through relativeSeat using player 0's serverSeat.
			short value = (short) (tileValue & 0x0000ffff);
			seat = serverSeat;
			seat &= 0xf;
			seat = ResourceLookup.relativeSeat(seat, desk.players[0].serverSeat);
			if ((GameConfig.mode == 0 || 2 == GameConfig.mode)
					&& seat == 0)
				desk.pendingCount = (short) (value & 0x00ff);

			short posx = 0;
			short posy = 0;
			String name = null;
			// 手牌剩 12 张时直接使用下一个空位的位置
			if (12 == desk.players[seat].tileCount) {
				posx = desk.players[seat].tiles.get(desk.players[seat].tileCount).x;
				posy = desk.players[seat].tiles.get(desk.players[seat].tileCount).y;
				sn.handled = true;
			} else {

				switch (seat) {
				case 0:
					// Other hand sizes offset the tile from the first tile by tileCount spacings
					// plus a 20 gap. For example, seat 0 with 4 tiles, first tile at x=100 and
					// spacing0=50 is placed at 100+200+20=320.
					posx = (short) (desk.players[seat].tiles.get(0).x
							+ (desk.players[seat].tileCount) * rs.spacing0 + 20);
					posy = (short) (rs.handBaseY + 6);// 手牌出牌和摸牌的时候显示的上下位置要保持一致
					break;
				case 1:
					posx = (short) (desk.players[seat].tiles.get(0).x - desk.players[seat].tileCount
							* rs.spacingX1);
					posy = (short) (desk.players[seat].tiles.get(0).y
							+ (desk.players[seat].tileCount) * rs.spacingY1 + 20);
					break;
				case 2:
					posx = (short) (desk.players[seat].tiles.get(0).x
							- (desk.players[seat].tileCount) * rs.spacingX2 - 20);
					// Seat 2 reuses the y already stored in the target slot, so that slot must
					// exist in the tiles list.
					posy = desk.players[seat].tiles.get(desk.players[seat].tileCount).y;
					break;
				case 3:
					posx = (short) (desk.players[seat].tiles.get(0).x - (desk.players[seat].tileCount)
							* rs.spacingX3);
					posy = (short) (desk.players[seat].tiles.get(0).y
							- (desk.players[seat].tileCount) * rs.spacingY3 - 20);
					break;
				default:
					break;
				}

				// Setting every seat's frame to -1 and lastTime to 0 resets all four discard
				// animations.
				ob.firstAnim.frame = -1;
				ob.secondAnim.frame = -1;
				ob.thirdAnim.frame = -1;
				ob.fourthAnim.frame = -1;
				ob.firstAnim.lastTime = 0;
				ob.secondAnim.lastTime = 0;
				ob.thirdAnim.lastTime = 0;
				ob.fourthAnim.lastTime = 0;
				desk.lastSeat = seat;
			}

			// The tile always goes into slot tileCount; the count is raised only after it is
			// filled, so the next call writes to the following slot.
			desk.players[seat].tiles.get(desk.players[seat].tileCount).width = (short) desk.seatPoints[seat].x;
			desk.players[seat].tiles.get(desk.players[seat].tileCount).height = (short) desk.seatPoints[seat].y;
			desk.players[seat].tiles.get(desk.players[seat].tileCount).resId = desk.handinRes[seat];
			desk.players[seat].tiles.get(desk.players[seat].tileCount).setValue(value);
			desk.players[seat].tiles.get(desk.players[seat].tileCount).x = posx;
			desk.players[seat].tiles.get(desk.players[seat].tileCount).y = posy;

			if (seat == 0) {
				// Seat 0 replaces the default handinRes image with one looked up from
				// tilePrefixes[0] followed by the tile value plus 100.
				name = (new StringBuilder())
						.append(Character.toString(desk.tilePrefixes[seat]))
						.append(Short.toString((short) (desk.players[0].tiles
								.get(desk.players[0].tileCount).getValue() + 100)))
						.toString();
				Logger.log("name = "
						+ name
						+ " cardvalue = "
						+ desk.players[0].tiles.get(desk.players[0].tileCount)
								.getValue());
				int resId = ResourceLookup.getResourceId(context, name);
				desk.players[0].tiles.get(desk.players[0].tileCount).resId = resId;
				desk.players[0].tiles.get(desk.players[0].tileCount).visible = true;
			} else {
				desk.players[seat].tiles.get(desk.players[seat].tileCount).visible = true;
			}

			desk.players[seat].tileCount++;
			// A pending sprite is appended to gangSeat's discards only when both gangSeat and
			// outCard.visible are set. Both are then cleared so the sprite is added once.
			if (-1 != desk.gangSeat) {
				if (desk.outCard.visible) {
					desk.players[desk.gangSeat].discards
							.get(desk.players[desk.gangSeat].discardCount).resId = desk.outCard.resId;
					desk.players[desk.gangSeat].discards
							.get(desk.players[desk.gangSeat].discardCount).visible = true;
					desk.players[desk.gangSeat].discardCount++;
					desk.outCard.visible = false;
					desk.gangSeat = -1;
				}
			}
			// huSeat is cleared after every successful tile addition.
			desk.huSeat = -1;
		} catch (Exception err) {
			Logger.log("in jiepai Exception err:" + err.toString());
		}

	}

    /*
     * Applies a discard and the wall-cursor moves to a shared GameState, setting isOutCardVisible and the
     * animation fields as it goes. showOutCard turns the acting seat into an index relative to
     * players[0]. For that seat it hides the played hand slot, shows the out tile at the seat's out
     * point with a fresh animation start time, and shrinks the hand, sleeping between steps so each
     * change stays visible. layoutSplitWall stores the indicator slot in gangCursor and
     * discardCursor, and splitWall compares against and steps back from those while taking
     * tiles from the 136-slot wall. Every image is looked up by a name built from a tilePrefixes entry
     * and a number.
     */
    // the laizi indicator.
    /**
     * 出牌
     */
    public final void showOutCard(byte player, short tile, short type, GameState state, RuleSet ruleSet)
          throws InterruptedException
    {
    	// Relative index 0 is players[0], whose hand is searched and re-sorted; 1 to 3 are the
    	// other seats. Types 1 and 2 each place the tile as a side tile before the discard itself.
    	// Because the method sleeps 90 ms once or twice, it blocks the calling thread and can
    	// throw InterruptedException midway, leaving state partly updated.
    	byte i = 0;
    	byte card_index = -1;//出的牌 在手
    	i = ResourceLookup.relativeSeat(player, state.players[0].serverSeat );
        Tile tmp_tile = new Tile();
        switch(i){
            case 0:
                // Type 1 and type 2 both leave isLaizhuangDone true, and nothing here ever clears
                // it.
                if (type == 1 && !state.isLaizhuangDone){
                	 state.isLaizhuangDone = true;
                }                
                // At most two type-1 tiles are kept, in sideTiles slots 0 and 1. sideCount is both
                // the next free slot and the number placed, so a third type-1 call skips this
                // block but still discards. The image name is the seat's tilePrefixes entry followed
                // by the tile value plus tileOffsets[i]; value 7 with tileOffsets 20 gives the entry
                // followed by "27".
                if (type == 1 && state.players[i].sideCount < 2){
                	state.players[i].sideTiles.get(state.players[i].sideCount).setValue(tile);
                    String str =  state.tilePrefixes[i] + Short.toString((short)(state.players[i].sideTiles.get(state.players[i].sideCount).getValue() + state.tileOffsets[i]));
                    int res = ResourceLookup.getResourceId(context,str);
                    state.players[i].sideTiles.get(state.players[i].sideCount).resId = res;
                    state.players[i].sideTiles.get(state.players[i].sideCount).visible = true;
                    state.players[i].sideCount ++;
                }                
                if(type == 2){
                	// Before a type-2 tile is placed, every hand slot flagged in flagSeat is
                	// cleared and put back to row 6 + handBaseY, so no slot stays raised.
                	for(byte k =0; k< state.players[0].tileCount ;k++){
                		if(state.flagSeat[k]){
                			state.flagSeat[k] = false;                			
                			state.players[0].tiles.get(k).y = (short)(6 + ruleSet.handBaseY );
                		}
                	}
                	state.isLaizhuangDone = true;
                    // Slot 2 of sideTiles holds the type-2 tile, and dubaoCount keeps a second
                    // type-2 call from overwriting it.
                    if (state.players[i].dubaoCount == 0){
                    	state.players[i].sideTiles.get(2).setValue(tile);
                        String str =  state.tilePrefixes[i] + Short.toString((short)(state.players[i].sideTiles.get(2).getValue() + state.tileOffsets[i]));
                        int res = ResourceLookup.getResourceId(context,str);
                        state.players[i].sideTiles.get(2).resId = res;
                        state.players[i].sideTiles.get(2).visible = true;
                        state.players[i].dubaoCount ++ ;
                    }
                }                
                // The last hand slot is shifted 10 units left before the search, and that shift
                // stays even when no matching slot is found.
                state.players[i].tiles.get(state.players[i].tileCount - 1).x -=10;
                // paoSeat acts as a one-shot hint. When it is a valid index holding the played
                // value, it is used directly; otherwise the first slot whose value matches wins,
                // so with duplicates the leftmost copy goes. A valid paoSeat is always reset to -1
                // afterwards.
                if (state.paoSeat < 0 || state.paoSeat >=  state.players[i].tileCount){
                	//在手牌中出牌
                        for (byte i1 = 0; i1 < state.players[i].tileCount; i1++)
                        {
                            if(tile == state.players[i].tiles.get(i1).getValue()){
                            	card_index = i1;
                                break;
                            }
                        }
                   
                }else{
                    if(tile == state.players[i].tiles.get(state.paoSeat).getValue()){
                    	card_index = state.paoSeat;
                    }else{
                    	for (byte i1 = 0; i1 < state.players[i].tileCount; i1++)
                            {
                                if(tile == state.players[i].tiles.get(i1).getValue()){
                                	card_index = i1;
                                    break;
                                }
                            }
                    }
                    state.paoSeat = -1;
                }            	
                Logger.log("in outCard :card_index = "+card_index);
                // card_index stays -1 when nothing matches; then only the log runs, and tileCount
                // and the out tile are left as they were.
                if (-1 == card_index){
                    Logger.log("打牌里面出错了,在用户手上没有找到对应的牌!");
                }else{
                    // The played slot is hidden and given the last slot's y so it lines up with
                    // that row. tmp_tile saves the last slot's code and image before the hand is
                    // compacted below.
                    state.players[i].tiles.get(card_index).visible = false;
                    state.players[i].tiles.get(card_index).y = state.players[i].tiles.get(state.players[i].tileCount - 1).y;
                    tmp_tile.setValue(state.players[i].tiles.get(state.players[i].tileCount - 1).getValue());
                    tmp_tile.resId = state.players[i].tiles.get(state.players[i].tileCount - 1).resId ;
                    // The out tile keeps its current value; only its image is reloaded for this
                    // seat before the pause.
                    state.outCard.resId = loadTileImageId(state, (byte)i, state.outCard.getValue());
                    Thread.sleep(90L);
                    //出牌完成
                    state.outCard.x =  ruleSet.seat0OutX;
                    state.outCard.y =  ruleSet.seat0OutY;
                    state.outTiles.frame =  0;
                    state.outTiles.direction =  0;
                    state.outTiles.lastTime = System.currentTimeMillis();
                    state.outCard.visible = true;
                    state.isOutCardVisible = true;//设置最后打的牌成为有效的牌!
                    

                    // A middle slot is filled from the end instead of shifting every slot. With 14
                    // tiles and index 3 played, slot 3 takes slot 13's code and image, slot 13 is
                    // hidden, tileCount becomes 13, and the hand is sorted. Playing the last slot
                    // only drops the count.
                    if (card_index != state.players[i].tileCount - 1){
                    	state.players[i].tiles.get(card_index).setValue( tmp_tile.getValue());
                    	state.players[i].tiles.get(card_index).resId = tmp_tile.resId;
                    	state.players[i].tiles.get(card_index).visible = true;
                        Thread.sleep(90L);
                        state.players[i].tiles.get(state.players[i].tileCount - 1).visible = false;
                        state.players[i].tileCount = (byte)(state.players[i].tileCount - 1);
                        // mode 2 sorts with the laizi anchor, discard anchor and both meld
                        // anchors; any other mode passes only the first two. Both sort players[0],
                        // matching index 0 here.
                        if(2 == GameConfig.mode){
                        	applyLaiziMelds(state.players[0],state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(),state.meldAnchor2.getValue());
                        }else{
                        	applyLaiziSingle( state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
                          }
                    }else{
                    	state.players[i].tileCount = (byte)(state.players[i].tileCount - 1);
                     }
                }
                break;
            case 1:
                // For other seats, side tiles are placed only in mode 1. Row i - 1 of
                // openTiles and openCounts maps seats 1 to 3 to rows 0 to 2. Column 4 goes with
                // type-1 tiles and column 3 with type-2 tiles: the first time the entry is made
                // visible, and later times its count is reset to 0.
                if (1 == GameConfig.mode){
                    if (type == 1 && state.players[i].sideCount < 2)
                    {
                        state.players[i].sideTiles.get(state.players[i].sideCount).setValue(tile);
                        String str =  state.tilePrefixes[i] + Short.toString((short)(state.players[i].sideTiles.get(state.players[i].sideCount).getValue() + state.tileOffsets[i]));
                        int res = ResourceLookup.getResourceId(context, str);
                        state.players[i].sideTiles.get(state.players[i].sideCount).resId = res;
                        state.players[i].sideTiles.get(state.players[i].sideCount).visible = true;
                        state.players[i].sideCount ++;
                        if (!state.openTiles[i - 1][4].visible){
                            state.openTiles[i - 1][4].visible = true;
                        }else{
                            state.openCounts[i - 1][4] = 0;
                        }
                    }
                    if(type == 2){
                        if (state.players[i].dubaoCount == 0){
                            state.players[i].sideTiles.get(2).setValue(tile);
                            String str =  state.tilePrefixes[i] + Short.toString((short)(state.players[i].sideTiles.get(2).getValue() + state.tileOffsets[i]));
                            int res = ResourceLookup.getResourceId(context, str);
                            state.players[i].sideTiles.get(2).resId = res;
                            state.players[i].sideTiles.get(2).visible = true;
                            state.players[i].dubaoCount ++ ;
                            if (!state.openTiles[i - 1][3].visible){
                                state.openTiles[i - 1][3].visible = true;
                            }else{
                                state.openCounts[i - 1][3] = 0;
                            }
                        }
                    }
                }
                // Other seats' hands are not searched for the played value. The last slot is
                // nudged, a random slot is hidden during the pause and then shown again, and the
                // last slot is hidden as tileCount drops by one.
                state.players[i].tiles.get(state.players[i].tileCount - 1).y -= 10;
                // Math.random() * 100 lies in [0, 100), and the double remainder by tileCount
                // truncates to an index from 0 to tileCount - 1. With 13 tiles and a draw of 0.57,
                // 57 % 13 is 5, so slot 5 blinks.
                card_index = (byte)((Math.random() * 100 % state.players[i].tileCount));
                Logger.log("1:card_index = " + card_index);
                state.players[i].tiles.get(card_index).visible = false;
                state.outCard.resId = loadTileImageId(state, (byte)i, state.outCard.getValue() );
                Thread.sleep(90L);            
                // Same out-tile setup as seat 0, using seat 1's out point and seat number 1.
                state.outCard.x =  ruleSet.seat1OutX;
                state.outCard.y =  ruleSet.seat1OutY;
                state.outTiles.frame =  0;
                state.outTiles.direction =  1;
                state.outTiles.lastTime = System.currentTimeMillis();
                state.outCard.visible = true;
                state.isOutCardVisible = true;
                state.players[i].tiles.get(card_index).visible = true;
                state.players[i].tiles.get(state.players[i].tileCount - 1).visible = false;
                state.players[i].tileCount = (byte)(state.players[i].tileCount - 1);
                break;                
            case 2:
                if (1 == GameConfig.mode){
                    if (type == 1 && state.players[i].sideCount < 2){
                        state.players[i].sideTiles.get(state.players[i].sideCount).setValue(tile);
                        String str = state.tilePrefixes[i] + Short.toString((short)(state.players[i].sideTiles.get(state.players[i].sideCount).getValue() + state.tileOffsets[i]));
                        int res = ResourceLookup.getResourceId(context, str);
                        state.players[i].sideTiles.get(state.players[i].sideCount).resId = res;
                        state.players[i].sideTiles.get(state.players[i].sideCount).visible = true;
                        state.players[i].sideCount ++;
                        if (!state.openTiles[i - 1][4].visible){
                            state.openTiles[i - 1][4].visible = true;
                        }else{
                            state.openCounts[i - 1][4] = 0;
                        }
                    }
                    if(type == 2){
                    	Logger.log("独暴 出牌 seatindex = " + (int)i + " dubaoCount = " + (int)state.players[0].dubaoCount);                    
                        if (state.players[i].dubaoCount == 0){
                        	state.players[i].sideTiles.get(2).setValue(tile);
                            String str = state.tilePrefixes[i] + Short.toString((short)(state.players[i].sideTiles.get(2).getValue() + state.tileOffsets[i]));
                            int res =  ResourceLookup.getResourceId(context, str);
                            state.players[i].sideTiles.get(2).resId = res;
                            state.players[i].sideTiles.get(2).visible = true;
                            state.players[i].dubaoCount ++;
                            if (!state.openTiles[i - 1][3].visible){
                            	state.openTiles[i - 1][3].visible = true;
                            }else{
                            	state.openCounts[i - 1][3] = 0;
                            }
                        }
                    }
                }
                // Seat 2 nudges its last slot right by 10, where seat 1 moves it up and seat 3
                // moves it down.
                state.players[i].tiles.get(state.players[i].tileCount - 1).x += 10;
                card_index = (byte)((Math.random() * 100 % state.players[i].tileCount));
                Logger.log("2:card_index = " + card_index);
                state.players[i].tiles.get(card_index).visible = false;
                state.outCard.resId = loadTileImageId(state, (byte)i, state.outCard.getValue());
                Thread.sleep(90L);
                // Seat 2's out point and seat number 2 drive the same animation reset.
                state.outCard.x =  ruleSet.seat2OutX;
                state.outCard.y =  ruleSet.seat2OutY;
                state.outTiles.frame =  0;
                state.outTiles.direction =  2;
                state.outTiles.lastTime = System.currentTimeMillis();
                state.outCard.visible = true;
                state.isOutCardVisible = true;
                state.players[i].tiles.get(card_index).visible = true;
                state.players[i].tiles.get(state.players[i].tileCount - 1).visible = false;
                state.players[i].tileCount = (byte)(state.players[i].tileCount - 1);
                break;                
            case 3:
                if (1 == GameConfig.mode){
                    if (type == 1 && state.players[i].sideCount < 2){
                        state.players[i].sideTiles.get(state.players[i].sideCount).setValue(tile) ;
                        String str =  state.tilePrefixes[i] + Short.toString((short)(state.players[i].sideTiles.get(state.players[i].sideCount).getValue() + state.tileOffsets[i]));
                        int res = ResourceLookup.getResourceId(context, str);
                        state.players[i].sideTiles.get(state.players[i].sideCount).resId = res;
                        state.players[i].sideTiles.get(state.players[i].sideCount).visible = true;
                        state.players[i].sideCount++;

                        if (!state.openTiles[i - 1][4].visible){
                            state.openTiles[i - 1][4].visible = true;
                        }else{
                            state.openCounts[i - 1][4] = 0;
                        }
                    }
                    if(type == 2){
                        if (state.players[i].dubaoCount == 0){
                            state.players[i].sideTiles.get(2).setValue(tile);
                            String str =  state.tilePrefixes[i] + Short.toString((short)(state.players[i].sideTiles.get(2).getValue() + state.tileOffsets[i]));
                            int res = ResourceLookup.getResourceId(context, str) ;
                            state.players[i].sideTiles.get(2).resId = res;
                            state.players[i].sideTiles.get(2).visible =true;
                            state.players[i].dubaoCount ++;
                            if (!state.openTiles[i - 1][3].visible){
                                state.openTiles[i-1][3].visible = true;
                            }else{
                                state.openCounts[i - 1][3] = 0;
                            }
                        }
                    }
                }
                // Seat 3 nudges its last slot down by 10 before the random blink.
                state.players[i].tiles.get(state.players[i].tileCount - 1).y += 10;
                card_index = (byte)((Math.random() * 100 % state.players[i].tileCount));
                Logger.log("3:card_index = " + card_index);
                state.players[i].tiles.get(card_index).visible = false;
                state.outCard.resId = loadTileImageId(state, (byte)i, state.outCard.getValue());
                Thread.sleep(90L);
                // Seat 3's out point and seat number 3 drive the same animation reset.
                state.outCard.x =  ruleSet.seat3OutX;
                state.outCard.y =  ruleSet.seat3OutY;
                state.outTiles.frame =  0;
                state.outTiles.direction =  3;
                state.outTiles.lastTime = System.currentTimeMillis();
                state.outCard.visible = true;
                state.isOutCardVisible = true;
                state.players[i].tiles.get(card_index).visible = true;
                state.players[i].tiles.get(state.players[i].tileCount - 1).visible = false;
                state.players[i].tileCount = (byte)(state.players[i].tileCount - 1);
                break;
        }
    }
    
    /**
     * Walks the wall cursor back to the next closed tile and opens it,
     * moving the tile anchor when the laizi position has been passed.
     */
    public final void splitWall(GameState state, RuleSet ruleSet)
    {
        // deskNum and statusY collect the origin of a fixed tile on the anchor's wall side. hand1
        // and nextFaceUpCount hold the wall sides of sideCursor and discardCursor.
        short deskNum = 0;
        short statusY = 0;
        short nextFaceUpCount;
        short hand1;

        // Skip already-opened tiles.
        while (!state.wallTiles[state.sideCursor].visible && state.sideCursor >= state.wallCursor)
        {
            Logger.log("jiepai_back \u5faa\u73af!");
            // The wall is read in pairs, walking backwards: an even slot steps to its odd partner,
            // and an odd slot jumps to the even slot of the previous pair, wrapping through 136.
            // From 10 the order is 10, 11, 8, 9, 6; from 1 it is (1 - 3 + 136) % 136 = 134. The
            // loop stops at the first visible slot, or once sideCursor falls below wallCursor.
            if (state.sideCursor % 2 == 0){
            	state.sideCursor = (short)(state.sideCursor + 1) ;
            	state.sideCursor = (short) (state.sideCursor % 136 );            	
            }else{
            	state.sideCursor = (short)(state.sideCursor - 3 + 136);
            	state.sideCursor = (short) (state.sideCursor % 136);             	
            }
        }

        // Open the target tile.
        state.wallTiles[state.sideCursor].visible = false;

        // After a tile is taken, the cursor moves on in the same pair order. Reaching gangCursor
        // takes both tiles of that pair: with gangCursor 20, slots 20 and 21 are hidden, the
        // cursor lands on 18, discardCursor moves back by 2, and isCanHu turns on. An odd slot
        // always ends a pair, so it also moves discardCursor back by 2.
        if (state.sideCursor % 2 == 0){
        	Logger.log("癞子 last = " + state.sideCursor + " hun = " + state.gangCursor);
        	if (state.sideCursor == state.gangCursor){
            	state.sideCursor = (short)(state.sideCursor + 1);
            	state.sideCursor = (short) (state.sideCursor % 136);
            	state.wallTiles[state.sideCursor].visible = false;
            	state.sideCursor = (short)((state.sideCursor - 3 + 136) % 136);
        		state.discardCursor = (short)((state.discardCursor - 2 + 136) % 136);        		
            	state.isCanHu = true;
        	}else {
            	state.sideCursor = (short)(state.sideCursor + 1);
            	state.sideCursor = (short) (state.sideCursor % 136);
        	}
        }else {
            	state.sideCursor = (short)((state.sideCursor - 3 + 136) % 136);
            	state.discardCursor = (short)((state.discardCursor - 2 + 136) % 136);        		
        }
        // Once isCanHu is set, the anchor follows sideCursor. Dividing by 34 gives the wall side,
        // 0 to 3, for both cursors. The ruleSet offset is added only while discardCursor is on the
        // same side. y is shifted by the y gap between the side's first two slots (0/1, 34/35,
        // 68/69, 102/103).
        if (state.isCanHu){
            hand1 = (short)(state.sideCursor / 34);
            nextFaceUpCount = (short)(state.discardCursor / 34);
            switch(hand1)
            {
                case 0:
                    if (nextFaceUpCount == 0)
                    {
                        state.tileAnchor.x = (short)(state.wallTiles[state.sideCursor].x - ruleSet.wallOffsetX0 * 2);
                    }
                    else
                    {
                        state.tileAnchor.x = state.wallTiles[state.sideCursor].x;
                    }
                    state.tileAnchor.y = (short)(state.wallTiles[state.sideCursor].y - (state.wallTiles[1].y - state.wallTiles[0].y));
                    // The origin is copied from a fixed slot on each side (0, 36, 69 or 103), but
                    // it is applied below only when the side changes.
                    statusY = state.wallTiles[0].srcY;
                    deskNum = state.wallTiles[0].srcX;
                    break;

                case 1:
                    if (nextFaceUpCount == 1)
                    {
                        state.tileAnchor.x = (short)(state.wallTiles[state.sideCursor].x + ruleSet.wallOffsetX1 * 2);
                        state.tileAnchor.y = (short)(state.wallTiles[state.sideCursor].y - ruleSet.wallOffsetY1 * 2 - (state.wallTiles[35].y - state.wallTiles[34].y));
                    }
                    else
                    {                        
                         state.tileAnchor.x = state.wallTiles[state.sideCursor].x;
                         state.tileAnchor.y = (short)(state.wallTiles[state.sideCursor].y - (state.wallTiles[35].y - state.wallTiles[34].y));
                     }
                    statusY = state.wallTiles[36].srcY;
                    deskNum = state.wallTiles[36].srcX;
                    break;

                case 2:
                 if (nextFaceUpCount == 2)
                    {
                        state.tileAnchor.x = (short)(state.wallTiles[state.sideCursor].x + ruleSet.wallOffsetX2 * 2);
                    }
                    else
                    {
                        state.tileAnchor.x = state.wallTiles[state.sideCursor].x;
                    }
                    state.tileAnchor.y = (short)(state.wallTiles[state.sideCursor].y - (state.wallTiles[69].y - state.wallTiles[68].y));
                    statusY = state.wallTiles[69].srcY;
                    deskNum = state.wallTiles[69].srcX;
                    break;

                case 3:
                  if (nextFaceUpCount == 3)
                    {
                        state.tileAnchor.x = (short)(state.wallTiles[state.sideCursor].x + ruleSet.wallOffsetX3 * 2);
                        state.tileAnchor.y = (short)(state.wallTiles[state.sideCursor].y + ruleSet.wallOffsetY3 * 2 - (state.wallTiles[103].y - state.wallTiles[102].y));
                    }
                    else
                    {
                        state.tileAnchor.x = state.wallTiles[state.sideCursor].x;
                        state.tileAnchor.y = (short)(state.wallTiles[state.sideCursor].y - (state.wallTiles[103].y - state.wallTiles[102].y));
                    }
                    statusY = state.wallTiles[103].srcY;
                    deskNum = state.wallTiles[103].srcX;                    
                    break;
             }         
            // chiCursor records the side the current anchor image belongs to, so the image name
            // and origin are rebuilt only when the side changes; on the same side only x and y
            // move. The name is tilePrefixes[hand1] followed by tileOffsets[hand1] plus the anchor's
            // value.
            if (hand1 != state.chiCursor){
            	String str = state.tilePrefixes[hand1] + Short.toString((short)(state.tileOffsets[hand1] + state.tileAnchor.getValue()) );
            	int res = ResourceLookup.getResourceId(context, str);
            	Logger.log("jiepai_back:" + str);
            	state.tileAnchor.srcY = (short)statusY;
                state.tileAnchor.srcX = (short)deskNum;                
                state.tileAnchor.resId = res;
            }
            state.chiCursor = (byte)hand1;
        }
    }

    /**
     * Places the laizi indicator tile in the wall.
     */
    public final void layoutSplitWall(GameState state, RuleSet ruleSet)
    {
        short statusY = 0;
        short deskNum = 0;

        // splitWall relies on the gangCursor set here to know when it reaches the
        // indicator pair.
        Logger.log("setLaizipi deskInfo.mjLast =" + state.sideCursor);
        // Position of the laizi indicator in the wall.
        short laiziPos = (short)((state.sideCursor - state.cursorY * 2 + 2 + 136) % 136);
        // Both cursors start here: gangCursor stays as the slot splitWall watches for,
        // while discardCursor is stepped back by 2 as pairs are taken.
        state.gangCursor = laiziPos;
        state.discardCursor = laiziPos;
        // The anchor starts on the indicator's slot and is then shifted by the side's ruleSet
        // offsets, each doubled; sides 1 and 3 move y as well as x.
        state.tileAnchor.x = state.wallTiles[laiziPos].x;
        state.tileAnchor.y = state.wallTiles[laiziPos].y;

        // 136 slots split into four sides of 34, so laiziPos 92 falls on side 2.
        short wallCol = (short)(laiziPos / 34);
        switch(wallCol)
        {
            case 0:
                state.tileAnchor.x = (short)(state.tileAnchor.x - ruleSet.wallOffsetX0 * 2);
                statusY = state.wallTiles[0].srcY;
                deskNum = state.wallTiles[0].srcX;
                break;

            case 1:
                state.tileAnchor.x = (short)(state.tileAnchor.x + ruleSet.wallOffsetX1 * 2);
                state.tileAnchor.y = (short)(state.tileAnchor.y - ruleSet.wallOffsetY1 * 2);
                statusY = state.wallTiles[36].srcY;
                deskNum = state.wallTiles[36].srcX;
                break;

            case 2:
                state.tileAnchor.x = (short)(state.tileAnchor.x + ruleSet.wallOffsetX2 * 2);
                statusY = state.wallTiles[69].srcY;
                deskNum = state.wallTiles[69].srcX;
                break;

            case 3:
                state.tileAnchor.x = (short)(state.tileAnchor.x + ruleSet.wallOffsetX3 * 2);
                state.tileAnchor.y = (short)(state.tileAnchor.y + ruleSet.wallOffsetY3 * 2);
                statusY = state.wallTiles[103].srcY;
                deskNum = state.wallTiles[103].srcX;
                break;
        }
        // Same naming scheme as splitWall: the side's tilePrefixes entry followed by its
        // tileOffsets plus the anchor's value.
        String str = state.tilePrefixes[wallCol] + Short.toString((short)(state.tileOffsets[wallCol] + state.tileAnchor.getValue()));
        int res = ResourceLookup.getResourceId(context, str);
    	// This always replaces the anchor's image and origin without checking chiCursor, and it
    	// leaves chiCursor unchanged.
    	state.tileAnchor.srcY = (short)statusY;
        state.tileAnchor.srcX = (short)deskNum;
        state.tileAnchor.resId = res;
        // The anchor takes the size of the wall tile at the indicator position.
        state.tileAnchor.width = state.wallTiles[laiziPos].width;
        state.tileAnchor.height = state.wallTiles[laiziPos].height;
        state.tileAnchor.visible = true;
        // Set only after the anchor is fully placed and visible.
        state.laiziBox.visible = true;
    }

    /*
     * Fills the player-zero gang selection area with candidate tiles. markSpecialTiles resets gangArea and, when bit 0x20 of bankerX is set,
     * offers three kinds of candidates: tiles whose countTiles result is 3, a full set of values 17–20
     * in slot 0, and a full set of 21–23 in slot 1. It then offers tiles that match flipped meld
     * options, and it returns how many slots it filled. It changes the GameState passed in and
     * resolves image names through context.
     */
	/**
	 * Each branch writes a slot only while that slot's visible flag is false, so a slot claimed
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
				short sCard = ((Tile) hand.tiles.get(card)).getValue();
				// A tile counted 3 goes to the first free slot among 2, 3 and 4, with its image,
				// its value and priority 0x20. Once all three slots are taken, further candidates
				// are dropped and not counted.
				if (3 == countTiles(hand.tiles, sCard, hand.tileCount, card)) {
						if (!((SelectableSprite) gameState.gangArea.tiles.get(2)).visible) {
							((SelectableSprite) gameState.gangArea.tiles.get(2)).resId = ((Tile) hand.tiles.get(card)).resId;
							((SelectableSprite) gameState.gangArea.tiles.get(2)).setValue(((Tile) hand.tiles.get(card)).getValue());
							((SelectableSprite) gameState.gangArea.tiles.get(2)).priority = 0x20;
							((SelectableSprite) gameState.gangArea.tiles.get(2)).visible = true;
							add_count++;
						} else if (!((SelectableSprite) gameState.gangArea.tiles.get(3)).visible) {
								((SelectableSprite) gameState.gangArea.tiles.get(3)).resId = ((Tile) hand.tiles.get(card)).resId;
								((SelectableSprite) gameState.gangArea.tiles.get(3)).setValue(((Tile) hand.tiles.get(card)).getValue());
								((SelectableSprite) gameState.gangArea.tiles.get(3)).priority = 0x20;
								((SelectableSprite) gameState.gangArea.tiles.get(3)).visible = true;
								add_count++;
						} else if (!((SelectableSprite) gameState.gangArea.tiles.get(4)).visible) {
								((SelectableSprite) gameState.gangArea.tiles.get(4)).resId = ((Tile) hand.tiles.get(card)).resId;
								((SelectableSprite) gameState.gangArea.tiles.get(4)).setValue(((Tile) hand.tiles.get(card)).getValue());
								((SelectableSprite) gameState.gangArea.tiles.get(4)).priority = 0x20;
								((SelectableSprite) gameState.gangArea.tiles.get(4)).visible = true;
								add_count++;
						}
					}
				}
			// dealX is filled from the last tile of player zero only while both dealX and dealDY
			// are still zero, so a value already set is kept.
			if ((gameState.dealDY == 0) && (gameState.dealX == 0)) {
				gameState.dealX = ((Tile) gameState.players[0].tiles
						.get(gameState.players[0].tileCount - 1)).getValue();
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
					short sCard = ((Tile) gameState.players[0].tiles.get(card)).getValue();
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
							&& !((SelectableSprite) gameState.gangArea.tiles.get(0)).visible) {
						add_count++;
						int iii = ResourceLookup.getResourceId(context, "fg1");
						((SelectableSprite) gameState.gangArea.tiles.get(0)).resId=iii;
						((SelectableSprite) gameState.gangArea.tiles.get(0)).priority=0x20;
						((SelectableSprite) gameState.gangArea.tiles.get(0)).visible = true;
					}
					// In the same way, slot 1 takes image "fg2" only when 21, 22 and 23 are all
					// present.
					if (0!=(gong_zg_flag & gong_fc_flag & gong_fa_flag))
							 {
									if(!((SelectableSprite) gameState.gangArea.tiles.get(1)).visible)
										{
											add_count++;
											 int ii = ResourceLookup.getResourceId(context,"fg2");
											 ((SelectableSprite) gameState.gangArea.tiles.get(1)).resId=ii;
											 ((SelectableSprite) gameState.gangArea.tiles.get(1)).priority=0x20;
											 ((SelectableSprite) gameState.gangArea.tiles.get(1)).visible = true;
										}
								 }
				}
			}

			// Options that are flipped and have a count other than 0 and 145 offer every hand tile
			// whose value equals that count. Each such tile goes to the first free slot of 2–4
			// with priority 0x40, so two tiles of that value can take two slots.
			for (byte optIndex = 0; optIndex < hand.meldCount; optIndex++) {
					Logger.log("opt :draw = "+(hand.melds.get(optIndex)).flipped+" mj_value = "+(int) (hand.melds.get(optIndex)).count);
					if ((hand.melds.get(optIndex)).flipped && 0 != (hand.melds.get(optIndex)).count && 145 != (hand.melds.get(optIndex)).count)
						for (byte card = 0; card < hand.tileCount; card++) {
							if ((hand.melds.get(optIndex)).count==((Tile) hand.tiles.get(card)).getValue()) {
									if (false == ((SelectableSprite) gameState.gangArea.tiles.get(2)).visible) {
										((SelectableSprite) gameState.gangArea.tiles.get(2)).resId = ((Tile) hand.tiles.get(card)).resId;
										((SelectableSprite) gameState.gangArea.tiles.get(2)).setValue(((Tile) hand.tiles.get(card)).getValue());
										((SelectableSprite) gameState.gangArea.tiles.get(2)).priority = 0x40;
										((SelectableSprite) gameState.gangArea.tiles.get(2)).visible = true;
										add_count++;
									} else if (!((SelectableSprite) gameState.gangArea.tiles.get(3)).visible) {
											((SelectableSprite) gameState.gangArea.tiles.get(3)).resId = ((Tile) hand.tiles.get(card)).resId;
											((SelectableSprite) gameState.gangArea.tiles.get(3)).setValue(((Tile) hand.tiles.get(card)).getValue());
											((SelectableSprite) gameState.gangArea.tiles.get(3)).priority = 0x40;
											((SelectableSprite) gameState.gangArea.tiles.get(3)).visible = true;
											add_count++;
									} else if (!((SelectableSprite) gameState.gangArea.tiles.get(4)).visible) {
											((SelectableSprite) gameState.gangArea.tiles.get(4)).resId = ((Tile) hand.tiles.get(card)).resId;
											((SelectableSprite) gameState.gangArea.tiles.get(4)).setValue(((Tile) hand.tiles.get(card)).getValue());
											((SelectableSprite) gameState.gangArea.tiles.get(4)).priority = 0x40;
											((SelectableSprite) gameState.gangArea.tiles.get(4)).visible = true;
											add_count++;
									}
							}
					}
			}
		return add_count;
	}
}
