/*
 * Reorders a hand's tiles and moves the wall cursors kept in GameState. initWallPosition turns
 * four packed dice values and a turn byte into the starting wallCursor, sideCursor and winCursor
 * on a ring of 136 positions. drawTile then reads from wallCursor and steps it forward one
 * position at a time, so it picks up where initWallPosition left the cursor. The two sort methods
 * work on a Hand in place: they put the requested wild kinds at the front in a fixed order and
 * bubble-sort the remaining tiles. They reorder by exchanging the slot and id values of the Tile
 * objects, not by moving objects in the list.
 */
package com.ixdato.mahjong;

import android.content.Context;

import com.game.Hand;
import com.game.Tile;
import com.util.Logger;
import com.util.ResourceLookup;

import java.util.List;

public final class ActionApplier {

    /**
     * Read only by lookupTileName, which passes it to ResourceLookup.
     */
    private Context context;

    public ActionApplier(Context context) {
        this.context = context;
    }

    /**
     * Builds a key from the string form of stateChars[seat], followed by the decimal text of
     * scoreBase[seat] + offset, and returns what ResourceLookup gives for that key. The sum is
     * cast to short, so it wraps past 32767. For example, a string form of x with scoreBase 10 and
     * offset 3 gives the key x13.
     */
    private int lookupTileName(GameState state, byte seat, short offset) {
        String res_name = (new StringBuilder(String.valueOf(state.stateChars[seat])))
                .append(Short.toString((short) (state.scoreBase[seat] + offset)))
                .toString();
        return ResourceLookup.getResourceId(this.context, res_name);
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
            if (((Tile) tiles.get(i)).getKind() == card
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
    public static void initWallPosition(byte turnByte, int diceBytes,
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
     * then bubble-sorts the rest. Only hand.size is used as the bound, not the list's own size.
     */
    public static void sortHandLaizi(Hand hand, short laiziId,
                                     short laiziPi1Id) {
        byte laiziCount = 0;
        byte[] laiziSwappedIndex = new byte[4];
        byte laiziPi1Count = 0;
        byte[] laiziPi1SwappedIndex = new byte[4];
        boolean swapped;

        for (byte i = 0; i < hand.size; i++) {
            if (((Tile) hand.tiles.get(i)).getKind() == laiziId)// have found a laizi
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
            // The swap exchanges the slot and id values between the two Tile objects. The list
            // keeps the same objects in the same positions.
            temp = ((Tile) hand.tiles.get(i)).slot;
            temp_id = ((Tile) hand.tiles.get(i)).getId();
            ((Tile) hand.tiles.get(i)).slot = ((Tile) hand.tiles
                    .get(laiziSwappedIndex[i])).slot;
            ((Tile) hand.tiles.get(i)).setId(((Tile) hand.tiles
                    .get(laiziSwappedIndex[i])).getId());
            ((Tile) hand.tiles.get(laiziSwappedIndex[i])).slot = temp;
            ((Tile) hand.tiles.get(laiziSwappedIndex[i])).setId(temp_id);
        }

        // The scan starts after the wild block, so tiles already moved to the front are not
        // counted again.
        for (byte i = laiziCount; i < hand.size; i++) {
            if (((Tile) hand.tiles.get(i)).getKind() == laiziPi1Id)// have found a laizi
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
            temp = ((Tile) hand.tiles.get(i)).slot;
            temp_id = ((Tile) hand.tiles.get(i)).getId();
            ((Tile) hand.tiles.get(i)).slot = ((Tile) hand.tiles
                    .get(laiziPi1SwappedIndex[i - laiziCount])).slot;
            ((Tile) hand.tiles.get(i)).setId(((Tile) hand.tiles
                    .get(laiziPi1SwappedIndex[i - laiziCount])).getId());
            ((Tile) hand.tiles.get(laiziPi1SwappedIndex[i - laiziCount])).slot = temp;
            ((Tile) hand.tiles.get(laiziPi1SwappedIndex[i - laiziCount]))
                    .setId(temp_id);
        }

        // Bubble sort over the tiles after both wild blocks. The outer index only counts passes,
        // and each pass scans the whole remaining range.
        for (byte i = (byte) (laiziCount + laiziPi1Count); i < hand.size; i++) {
            swapped = false;
            byte j = (byte) (laiziCount + laiziPi1Count);
            for (; j < hand.size - 1; j++) {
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
                    temp = ((Tile) hand.tiles.get(j)).slot;
                    temp_id = ((Tile) hand.tiles.get(j)).getId();
                    ((Tile) hand.tiles.get(j)).slot = ((Tile) hand.tiles
                            .get(j + 1)).slot;
                    ((Tile) hand.tiles.get(j)).setId(((Tile) hand.tiles
                            .get(j + 1)).getId());
                    ((Tile) hand.tiles.get(j + 1)).slot = temp;
                    ((Tile) hand.tiles.get(j + 1)).setId(temp_id);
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
     * Same as sortHandLaizi but with four wild kinds. The blocks are ordered by kind value, not by
     * argument position.
     */
    public static void sortHandWild(Hand hand, short laiziId,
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

        for (i = 0; i < hand.size; i++) {
            if (((Tile) hand.tiles.get(i)).getKind() == current_laizi_id)// have found a laizi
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
            temp1 = ((Tile) hand.tiles.get(i)).slot;
            temp_id = ((Tile) hand.tiles.get(i)).getId();
            ((Tile) hand.tiles.get(i)).slot = ((Tile) hand.tiles
                    .get(laiziSwappedIndex[i])).slot;
            ((Tile) hand.tiles.get(i)).setId(((Tile) hand.tiles
                    .get(laiziSwappedIndex[i])).getId());
            ((Tile) hand.tiles.get(laiziSwappedIndex[i])).slot = temp1;
            ((Tile) hand.tiles.get(laiziSwappedIndex[i])).setId(temp_id);
        }

        // Second-smallest kind. Its indices are offset by laiziCount in the same way as in
        // sortHandLaizi.
        current_laizi_id = inWild[1];
        for (i = laiziCount; i < hand.size; i++) {
            if (((Tile) hand.tiles.get(i)).getKind() == current_laizi_id)// have found a laizi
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
            temp1 = ((Tile) hand.tiles.get(i)).slot;
            temp_id = ((Tile) hand.tiles.get(i)).getId();
            ((Tile) hand.tiles.get(i)).slot = ((Tile) hand.tiles
                    .get(laiziPi1SwappedIndex[i - laiziCount])).slot;
            ((Tile) hand.tiles.get(i)).setId(((Tile) hand.tiles
                    .get(laiziPi1SwappedIndex[i - laiziCount])).getId());
            ((Tile) hand.tiles.get(laiziPi1SwappedIndex[i - laiziCount])).slot = temp1;
            ((Tile) hand.tiles.get(laiziPi1SwappedIndex[i - laiziCount]))
                    .setId(temp_id);
        }

        // Third block, starting after the first two blocks.
        current_laizi_id = inWild[2];
        for (i = (byte) (laiziCount + laiziPi1Count); i < hand.size; i++) {
            if (((Tile) hand.tiles.get(i)).getKind() == current_laizi_id)// have found a laizi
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
            temp1 = ((Tile) hand.tiles.get(i)).slot;
            temp_id = ((Tile) hand.tiles.get(i)).getId();
            ((Tile) hand.tiles.get(i)).slot = ((Tile) hand.tiles
                    .get(laiziPi2SwappedIndex[i
                    - laiziCount - laiziPi1Count])).slot;
            ((Tile) hand.tiles.get(i)).setId(((Tile) hand.tiles
                    .get(laiziPi2SwappedIndex[i
                    - laiziCount - laiziPi1Count])).getId());
            ((Tile) hand.tiles.get(laiziPi2SwappedIndex[i - laiziCount
                    - laiziPi1Count])).slot = temp1;
            ((Tile) hand.tiles.get(laiziPi2SwappedIndex[i - laiziCount
                    - laiziPi1Count])).setId(temp_id);
        }

        // Fourth block, starting after the first three blocks.
        current_laizi_id = inWild[3];
        for (i = (byte) (laiziCount + laiziPi1Count + laiziPi2Count); i < hand.size; i++) {
            if (((Tile) hand.tiles.get(i)).getKind() == current_laizi_id)// have found a laizi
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
            temp1 = ((Tile) hand.tiles.get(i)).slot;
            temp_id = ((Tile) hand.tiles.get(i)).getId();
            ((Tile) hand.tiles.get(i)).slot = ((Tile) hand.tiles
                    .get(laiziPi3SwappedIndex[i - laiziCount
                    - laiziPi1Count - laiziPi2Count])).slot;
            ((Tile) hand.tiles.get(i)).setId(((Tile) hand.tiles
                    .get(laiziPi3SwappedIndex[i - laiziCount
                    - laiziPi1Count - laiziPi2Count])).getId());
            ((Tile) hand.tiles.get(
                    laiziPi3SwappedIndex[i - laiziCount - laiziPi1Count
                    - laiziPi2Count])).slot = temp1;
            ((Tile) hand.tiles.get(
                    laiziPi3SwappedIndex[i - laiziCount - laiziPi1Count
                    - laiziPi2Count])).setId(temp_id);
        }

        // m fixes the start of the unsorted range so every pass begins there, while i only counts
        // passes.
        byte m = i = (byte) (laiziCount + laiziPi1Count + laiziPi2Count + laiziPi3Count);
        for (; i < hand.size; i++) {
            swapped = false;
            j = m;
            for (; j < hand.size - 1; j++) {
                byte adjacentGroup1 = ((Tile) hand.tiles.get(j)).getGroup();
                byte adjacentRank1 = ((Tile) hand.tiles.get(j)).getRank();
                byte adjacentGroup2 = ((Tile) hand.tiles.get(j + 1)).getGroup();
                byte adjacentRank2 = ((Tile) hand.tiles.get(j + 1)).getRank();
                // Same ordering as sortHandLaizi: descending group, then ascending rank within a
                // group.
                if (adjacentGroup1 < adjacentGroup2
                        || (adjacentGroup1 == adjacentGroup2 && adjacentRank1 > adjacentRank2)) {
                    int temp1;
                    short temp_id;
                    temp1 = ((Tile) hand.tiles.get(j)).slot;
                    temp_id = ((Tile) hand.tiles.get(j)).getId();
                    ((Tile) hand.tiles.get(j)).slot = ((Tile) hand.tiles
                            .get(j + 1)).slot;
                    ((Tile) hand.tiles.get(j)).setId(((Tile) hand.tiles
                            .get(j + 1)).getId());
                    ((Tile) hand.tiles.get(j + 1)).slot = temp1;
                    ((Tile) hand.tiles.get(j + 1)).setId(temp_id);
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
    public static void drawTile(GameState gameState) {
        Logger.log("jiepai_front开始");
        (gameState.wallTiles[gameState.wallCursor]).revealed = false;
        // Wraps at 136, so after position 135 the next draw reads position 0.
        gameState.wallCursor = (short) ((gameState.wallCursor + 1) % 136);
    }

}
