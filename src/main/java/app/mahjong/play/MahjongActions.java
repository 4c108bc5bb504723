/*
 * Applies table events to each seat's tile state: drawing, discarding, chow, pong and kong melds,
 * the action of type 128, and the final reveal of every hand. Each seat's TableState holds a hand
 * array of FlaggedSprite slots whose first handCount entries are live, plus meld and discard
 * arrays with their own counts. The removal helpers hide slots and lower the count; the index and
 * value helpers also compact survivors forward and re-sort through sortHand. Image ids come from
 * getOwnTileRid for seat 0's face-up tiles and from getTileRid for the rest, and both need the
 * Context until release clears it. Several GameState fields carry state between calls:
 * infoRenderer.hasPending and lastWin mark a discard not yet placed in a pile, lastKong records
 * the last kong added to a pong, lastAction is a preferred hand index for seat 0's discard, and
 * lastMeld and score are read by showAllHands.
 */
package app.mahjong.play;

import app.model.sprite.FlaggedSprite;
import app.model.table.TableState;
import app.model2.SeatTiming;
import app.game.overlay.LaiziLayout;
import app.game.overlay.PlayerLayout;
import app.game.view.GameState;
import app.table.DirectionIndicator;
import app.table.GangSelector;
import app.table.ToastOverlay;
import com.util.Logger;
import app.log.MediaHelper;

import android.content.Context;

public final class MahjongActions {
    /**
     * Used only to turn drawable names into resource ids in getOwnTileRid and getTileRid;
     * release() sets it to null, and any later lookup passes that null on.
     */
    private Context context;

    public MahjongActions(Context ctx) {
        this.context = ctx;
    }

    // ---- Removal helpers ----

    private static void removeTileByIndex(byte targetIdx, TableState hand, GameState ps) {
        // Removes the tile at targetIdx by hiding it, pulling each later visible tile forward into
        // the gap, lowering handCount by one and re-sorting with both laizi values from
        // menuRenderer. An index outside 0..14 returns without changes. Example with handCount 5
        // and targetIdx 1: slot 2 is copied into 1, 3 into 2 and 4 into 3, slot 4 ends hidden, and
        // handCount becomes 4.
        Logger.log("outInHandMaJiongByIndex index=" + targetIdx
                + " mj=" + (int) hand.hand.get(targetIdx).getFlags()
                + " inhandcount=" + (int) hand.handCount);
        Logger.log("outinhandmajiong 222");

        if (targetIdx < 0 || targetIdx > 14) {
            Logger.log("outInHandMaJiongByIndex 指定位置拿走麻将出错");
            return;
        }

        hand.hand.get(targetIdx).visible = false;

        // Removing the last live slot needs no compaction; hiding it and lowering handCount is
        // enough.
        if (targetIdx != hand.handCount - 1) {
            byte gIdx = 0;
            FlaggedSprite temp = new FlaggedSprite();
            // For each hidden slot from the target on, search forward for the nearest visible slot
            // and copy its flags and image down; the source becomes hidden, so the gap moves one
            // step right on each pass. Only flags and resId move, so every slot keeps its own x
            // and y. The walk ends at index handCount-1.
            for (byte i = targetIdx; i < hand.handCount; i++) {
                if (hand.handCount - 1 == i) {
                    temp.resId = 0;
                    break;
                }
                if (hand.hand.get(i).visible) continue;
                gIdx = (byte) (i + 1);
                Logger.log("outinhandmajiong 444 gindex=" + gIdx);
                // The search stops at handCount-1 even when that slot is hidden; the visibility
                // test below then skips the copy.
                while (!hand.hand.get(gIdx).visible && gIdx != hand.handCount - 1) {
                    ++gIdx;
                }
                Logger.log("outinhandmajiong 555 gindex=" + gIdx);
                if (hand.hand.get(gIdx).visible) {
                    temp.setFlags(hand.hand.get(gIdx).getFlags());
                    temp.resId = hand.hand.get(gIdx).resId;
                    hand.hand.get(gIdx).visible = false;
                    hand.hand.get(i).setFlags(temp.getFlags());
                    hand.hand.get(i).resId = temp.resId;
                    hand.hand.get(i).visible = true;
                }
            }
        }
        --hand.handCount;
        // Sorting runs after the count is lowered, so the hidden leftover slot lies outside the
        // sorted range.
        sortHand(hand, ps.menuRenderer.laiziCard.getUnsignedFlags(),
                ps.menuRenderer.laiziCard2.getUnsignedFlags());
    }

    /**
     * Removes up to count tiles whose unsigned flag value equals tileValue: the first matching
     * indexes are recorded, those slots are hidden, survivors are shifted forward over the gaps,
     * handCount drops by count and the hand is re-sorted. Example: values [3,5,5,7,5] with count 2
     * and tileValue 5 find indexes 1 and 2; compaction copies 7 into slot 1 and the last 5 into
     * slot 2, leaving [3,7,5] with handCount 3.
     */
    private static void removeTilesByValue(byte count, short tileValue,
                                           TableState hand, GameState ps) {
        byte gIdx = 0;
        Logger.log("outinhandmajiong num=" + count
                + " mj=" + (int) tileValue + " inhandcount=" + (int) hand.handCount);

        byte[] foundPositions = new byte[count];
        // -1 marks an unfilled entry; hand indexes are never negative, so the hide loop below
        // ignores unfilled entries.
        for (int i = 0; i < count; i++, i = (byte) i) foundPositions[i] = -1;

        // Find all matching tiles
        Logger.log("outinhandmajiong 111");
        // Matches are stored in hand order, and the scan stops as soon as the last of the count
        // entries is filled, so only the first count matches are removed.
        byte posIdx = 0;
        for (byte i = 0; i < hand.handCount; i++) {
            if (tileValue == hand.hand.get(i).getUnsignedFlags()) {
                while (foundPositions[posIdx] != -1) ++posIdx;
                foundPositions[posIdx] = i;
                if (posIdx == count - 1) break;
            }
        }

        Logger.log("outinhandmajiong 222");
        // Hide removed tiles
        for (byte i = 0; i < count; i++) {
            // Hides each recorded index; entries still at -1 equal no j and hide nothing.
            for (byte j = 0; j < hand.handCount; j++) {
                if (foundPositions[i] == j) {
                    hand.hand.get(j).visible = false;
                }
            }
        }

        Logger.log("outinhandmajiong 333");
        // Compact: shift non-hidden tiles forward
        FlaggedSprite temp = new FlaggedSprite();
        // Same forward-fill compaction as in removeTileByIndex, but it starts at slot 0 so several
        // gaps anywhere in the hand are closed in one sweep; each pass moves the nearest later
        // visible tile into the current hidden slot.
        for (byte i = 0; i < hand.handCount; i++) {
            if (hand.handCount - 1 == i) break;
            if (hand.hand.get(i).visible) continue;
            gIdx = (byte) (i + 1);
            Logger.log("outinhandmajiong 444 gindex=" + gIdx);
            while (!hand.hand.get(gIdx).visible && gIdx != hand.handCount - 1) {
                ++gIdx;
            }
            Logger.log("outinhandmajiong 555 gindex=" + gIdx);
            if (hand.hand.get(gIdx).visible) {
                temp.setFlags(hand.hand.get(gIdx).getFlags());
                temp.resId = hand.hand.get(gIdx).resId;
                hand.hand.get(gIdx).visible = false;
                hand.hand.get(i).setFlags(temp.getFlags());
                hand.hand.get(i).resId = temp.resId;
                hand.hand.get(i).visible = true;
            }
        }
        // The count is lowered only after compaction, because the sweep above must still reach the
        // former last slots to pull tiles out of them.
        hand.handCount -= count;
        temp.resId = 0;
        sortHand(hand, ps.menuRenderer.laiziCard.getUnsignedFlags(),
                ps.menuRenderer.laiziCard2.getUnsignedFlags());
    }

    /**
     * Drops the last count live slots by hiding them and lowering handCount, without looking at
     * their values; seats 1 to 3 remove tiles this way in melds and discards. Counts other than 1
     * to 4 change nothing.
     */
    private static void removeLastTiles(int count, TableState hand) {
        switch (count) {
            case 1:
                hand.hand.get(hand.handCount - 1).visible = false;
                hand.handCount--;
                break;
            case 2:
                hand.hand.get(hand.handCount - 1).visible = false;
                hand.hand.get(hand.handCount - 2).visible = false;
                hand.handCount -= 2;
                break;
            case 3:
                hand.hand.get(hand.handCount - 1).visible = false;
                hand.hand.get(hand.handCount - 2).visible = false;
                hand.hand.get(hand.handCount - 3).visible = false;
                hand.handCount -= 3;
                break;
            case 4:
                hand.hand.get(hand.handCount - 1).visible = false;
                hand.hand.get(hand.handCount - 2).visible = false;
                hand.hand.get(hand.handCount - 3).visible = false;
                hand.hand.get(hand.handCount - 4).visible = false;
                hand.handCount -= 4;
                break;
        }
    }

    /**
     * Reorders the first handCount slots in place: up to four tiles equal to laiziValue go to the
     * front, up to four equal to laiziPiValue follow them, and the rest are bubble-sorted with the
     * higher high nibble first and, within one high nibble, the lower low nibble first. Only resId
     * and flags are swapped, so each slot's screen position stays put while its contents change.
     */
    public static void sortHand(TableState hand, short laiziValue, short laiziPiValue) {
        Logger.log("in sort---laizi=" + laiziValue + " laizipi=" + laiziPiValue);

        // foundPositions receives indexes in ascending order; the scan stops after the fourth hit,
        // so the four-element array is never overrun.
        byte foundCount = 0;
        byte[] foundPositions = new byte[4];
        byte idx = 0;
        while (idx < hand.handCount) {
            if (hand.hand.get(idx).getUnsignedFlags() == laiziValue) {
                foundCount = (byte) (foundCount + 1);
                foundPositions[foundCount - 1] = idx;
                if (foundCount > 3) break;
            }
            ++idx;
        }
        Logger.log("in sort laizi_count = " + (int) foundCount);

        // Swapping slot i with the i-th found index gathers the matches at 0..foundCount-1. Found
        // indexes are distinct and ascending, so each is at least i and a swap is needed only when
        // it is larger. Example: matches at 2 and 5 swap slots 0 with 2 and 1 with 5.
        for (int i = 0; i < foundCount; ++i) {
            if (foundPositions[i] > i) {
                int tempResId = hand.hand.get(i).resId;
                short tempFlags = hand.hand.get(i).getFlags();
                hand.hand.get(i).resId = hand.hand.get(foundPositions[i]).resId;
                hand.hand.get(i).setFlags(hand.hand.get(foundPositions[i]).getFlags());
                hand.hand.get(foundPositions[i]).resId = tempResId;
                hand.hand.get(foundPositions[i]).setFlags(tempFlags);
            }
        }

        // The second scan starts past the gathered block so the first group is not counted again,
        // and it reuses foundPositions from index 0.
        idx = foundCount;
        byte piCount = 0;
        while (idx < hand.handCount) {
            if (hand.hand.get(idx).getUnsignedFlags() == laiziPiValue) {
                piCount = (byte) (piCount + 1);
                foundPositions[piCount - 1] = idx;
                if (piCount > 3) break;
            }
            ++idx;
        }
        Logger.log("in sort pizi1_count = " + (int) piCount);

        // sortStart is the first slot held by neither group; the general sort touches only slots
        // from here to handCount-1.
        byte sortStart = (byte) (piCount + foundCount);

        // i - foundCount indexes the second group's recorded positions, placing those tiles from
        // foundCount onward.
        for (int i = foundCount; i < sortStart; ++i) {
            if (foundPositions[i - foundCount] > i) {
                int tempResId = hand.hand.get(i).resId;
                short tempFlags = hand.hand.get(i).getFlags();
                hand.hand.get(i).resId = hand.hand.get(foundPositions[i - foundCount]).resId;
                hand.hand.get(i).setFlags(hand.hand.get(foundPositions[i - foundCount]).getFlags());
                hand.hand.get(foundPositions[i - foundCount]).resId = tempResId;
                hand.hand.get(foundPositions[i - foundCount]).setFlags(tempFlags);
            }
        }

        // Bubble sort remaining tiles
        for (int i = sortStart; i < hand.handCount; ++i) {
            // Each pass compares neighbours from sortStart; a pass with no swap means the range is
            // in order, so the method returns early. Example with (high, low) pairs (2,1), (1,3),
            // (2,5): the first pass swaps the last two to give (2,1), (2,5), (1,3), and the second
            // pass finds nothing to swap.
            boolean swapped = false;
            for (int j = sortStart; j < hand.handCount - 1; ++j) {
                byte highNibble1 = hand.hand.get(j).getHighNibble();
                byte lowNibble1 = hand.hand.get(j).getLowNibble();
                byte highNibble2 = hand.hand.get(j + 1).getHighNibble();
                byte lowNibble2 = hand.hand.get(j + 1).getLowNibble();
                if (highNibble1 < highNibble2 || (highNibble1 == highNibble2 && lowNibble1 > lowNibble2)) {
                    int tempResId = hand.hand.get(j).resId;
                    short tempFlags = hand.hand.get(j).getFlags();
                    hand.hand.get(j).resId = hand.hand.get(j + 1).resId;
                    hand.hand.get(j).setFlags(hand.hand.get(j + 1).getFlags());
                    hand.hand.get(j + 1).resId = tempResId;
                    hand.hand.get(j + 1).setFlags(tempFlags);
                    swapped = true;
                }
            }
            if (!swapped) return;
        }
    }

    // ---- Meld actions ----

    private void addKong(GameState ps, byte seatIdx, short tileValue) {
        // Records a kong in the seat's next meld slot: the first three images are the seat's
        // backImages entry, the fourth is the face image for tileValue, and phase stores tileValue
        // so addKongFromPong and countKongs can find the meld by value. The hand then loses four
        // tiles, by value for seat 0 and from the end for the other seats. meldCount is
        // incremented last because every line above reaches the new meld through it.
        TableState hand = ps.handRenderer.players[seatIdx];
        int backResId = ps.handRenderer.backImages[seatIdx];
        hand.melds.get(hand.meldCount).first.resId = backResId;
        hand.melds.get(hand.meldCount).second.resId = backResId;
        hand.melds.get(hand.meldCount).third.resId = backResId;
        hand.melds.get(hand.meldCount).phase = tileValue;
        int kongResId = getTileRid(tileValue, seatIdx, ps.aiPlayer);

        // Shift per seat before removal: seat 0 moves right by player0OptWidth*3+10, seat 1 down
        // by (player1OptYHeight-1)*3, seat 2 left by player2OptWidth*3+8, seat 3 up by
        // (player3OptYHeight-2)*3. Removal moves only flags and images, so the remaining tiles
        // keep these shifted coordinates.
        switch (seatIdx) {
            case 0:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).x += ps.handRenderer.player0OptWidth * 3 + 10;
                }
                hand.melds.get(hand.meldCount).fourth.resId = kongResId;
                removeTilesByValue((byte) 4, tileValue, hand, ps);
                break;
            case 1:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).y += (ps.handRenderer.player1OptYHeight - 1) * 3;
                }
                hand.melds.get(hand.meldCount).fourth.resId = kongResId;
                removeLastTiles(4, hand);
                break;
            case 2:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).x -= ps.handRenderer.player2OptWidth * 3 + 8;
                }
                hand.melds.get(hand.meldCount).fourth.resId = kongResId;
                removeLastTiles(4, hand);
                break;
            case 3:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).y -= (ps.handRenderer.player3OptYHeight - 2) * 3;
                }
                hand.melds.get(hand.meldCount).fourth.resId = kongResId;
                removeLastTiles(4, hand);
                break;
        }
        hand.melds.get(hand.meldCount).active = true;
        ++hand.meldCount;
    }

    /**
     * Hit test with inclusive edges on all four sides, using srcWidth and srcHeight as the size; a
     * tile whose size is zero matches only its exact x, y point.
     */
    public static boolean isPointInTile(FlaggedSprite tile, float x, float y) {
        float left = tile.x;
        float top = tile.y;
        float right = tile.x + tile.srcWidth;
        float bottom = tile.y + tile.srcHeight;
        if (x < left || x > right) return false;
        return y >= top && y <= bottom;
    }

    /**
     * True when at least two live slots have unsigned flags equal to tileValue; the scan stops at
     * the second match, and an empty hand gives false.
     */
    public static boolean hasAtLeastTwo(short tileValue, TableState hand) {
        byte count = 0;
        boolean result = false;
        for (byte i = 0; i < hand.handCount; ++i) {
            if (tileValue == hand.hand.get(i).getUnsignedFlags()) {
                ++count;
                if (2 == count) break;
            }
        }
        if (count > 1) result = true;
        return result;
    }

    /**
     * Records a pong in the seat's next meld: all four meld images get the face image of
     * tileValue, phase stores the value for a later addKongFromPong, the hand shifts as in
     * addKong, and three tiles are removed, by value for seat 0 and from the end for the others.
     * Clearing infoRenderer.hasPending keeps drawTile from also placing the pending discard in a
     * pile.
     */
    private void addPong(GameState ps, byte seatIdx, short tileValue) {
        TableState hand = ps.handRenderer.players[seatIdx];
        int resId = getTileRid(tileValue, seatIdx, ps.aiPlayer);
        hand.melds.get(hand.meldCount).first.resId = resId;
        hand.melds.get(hand.meldCount).second.resId = resId;
        hand.melds.get(hand.meldCount).third.resId = resId;
        hand.melds.get(hand.meldCount).fourth.resId = resId;
        hand.melds.get(hand.meldCount).phase = tileValue;

        switch (seatIdx) {
            case 0:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).x += ps.handRenderer.player0OptWidth * 3 + 10;
                }
                removeTilesByValue((byte) 3, tileValue, hand, ps);
                break;
            case 1:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).y += (ps.handRenderer.player1OptYHeight - 1) * 3;
                }
                removeLastTiles(3, hand);
                break;
            case 2:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).x -= ps.handRenderer.player2OptWidth * 3 + 8;
                }
                removeLastTiles(3, hand);
                break;
            case 3:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).y -= (ps.handRenderer.player3OptYHeight - 2) * 3;
                }
                removeLastTiles(3, hand);
                break;
        }
        hand.melds.get(hand.meldCount).active = true;
        ++hand.meldCount;
        ps.infoRenderer.hasPending = false;
    }

    /**
     * Records a chow: the meld's first three images and its phase all come from the single value
     * handleOption passes in, the fourth image is left untouched, and the hand shifts as for the
     * other melds. Seat 0 removes two tiles equal to that value; other seats drop their last two.
     * Like addPong it clears hasPending, so drawTile does not also place the discard in a pile.
     */
    private void addChow(GameState ps, byte seatIdx, short tileValue) {
        TableState hand = ps.handRenderer.players[seatIdx];
        int resId = getTileRid(tileValue, seatIdx, ps.aiPlayer);
        hand.melds.get(hand.meldCount).first.resId = resId;
        hand.melds.get(hand.meldCount).second.resId = resId;
        hand.melds.get(hand.meldCount).third.resId = resId;
        hand.melds.get(hand.meldCount).phase = tileValue;

        switch (seatIdx) {
            case 0:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).x += ps.handRenderer.player0OptWidth * 3 + 10;
                }
                removeTilesByValue((byte) 2, tileValue, hand, ps);
                break;
            case 1:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).y += (ps.handRenderer.player1OptYHeight - 1) * 3;
                }
                removeLastTiles(2, hand);
                break;
            case 2:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).x -= ps.handRenderer.player2OptWidth * 3 + 8;
                }
                removeLastTiles(2, hand);
                break;
            case 3:
                for (byte i = 0; i < hand.handCount; ++i) {
                    hand.hand.get(i).y -= (ps.handRenderer.player3OptYHeight - 2) * 3;
                }
                removeLastTiles(2, hand);
                break;
        }
        hand.melds.get(hand.meldCount).active = true;
        ++hand.meldCount;
        ps.infoRenderer.hasPending = false;
    }

    /**
     * Finds the first of the seat's meldCount melds whose phase equals tileValue, sets its fourth
     * image to the face image, records that meld in ps.lastKong and removes one matching tile by
     * value, for every seat alike. When no meld matches, nothing changes and lastKong keeps its
     * previous value.
     */
    private void addKongFromPong(GameState ps, byte seatIdx, short tileValue) {
        TableState hand = ps.handRenderer.players[seatIdx];
        byte meldCount = hand.meldCount;
        byte i = 0;
        while (i < meldCount) {
            if (hand.melds.get(i).phase != tileValue) {
                i++;
                continue;
            }
            Logger.log("showKaiGang 找到碰杠的牌  牌值为:" + (int) tileValue);
            int resId = getTileRid(tileValue, seatIdx, ps.aiPlayer);
            hand.melds.get(i).fourth.resId = resId;
            // meld index in the low nibble, seat in the high nibble
            ps.lastKong = (byte) (i & 0xf | seatIdx << 4 & 0xf0);
            removeTilesByValue((byte) 1, tileValue, hand, ps);
            break;
        }
    }

    // ---- Count kongs available ----

    public final byte countKongs(GameState ps) {
        // Rebuilds seat 0's kong choice list and returns how many entries it filled. All gangCount
        // selector entries are cleared first and the selector hidden; then tiles held four times
        // are offered with level 32 and tiles matching an active meld's phase with level 64, the
        // same codes handleOption routes to addKong and addKongFromPong. Each candidate goes into
        // the first of gangs 0, 1 and 2 whose visible flag is false; when all three are visible
        // the candidate is skipped.
        TableState myHand = ps.handRenderer.players[0];
        GangSelector gangRenderer = ps.playerRenderer;
        for (int i = 0; i < gangRenderer.gangCount; ++i) {
            gangRenderer.gangs.get(i).visible = false;
            gangRenderer.gangs.get(i).level = 0;
            gangRenderer.gangs.get(i).setFlags((short) 0);
        }
        gangRenderer.visible = false;
        byte kongCount = 0;
        // A tile is offered only when exactly three later slots share its value, so with four
        // copies only the first copy is offered. Example: values [5,5,5,5] give a later count of 3
        // at index 0 and 2 at index 1.
        for (byte i = 0; i < myHand.handCount; ++i) {
            short tile = myHand.hand.get(i).getUnsignedFlags();
            byte count = myHand.handCount;
            byte sameCount = 0;
            // count later tiles of the same value, at most three
            for (byte k = (byte) (i + 1); k < count; k++) {
                if (myHand.hand.get(k).getUnsignedFlags() != tile) continue;
                ++sameCount;
                if (sameCount > 2) break;
            }
            if (3 != sameCount) continue;
            int resId = getOwnTileRid(myHand.hand.get(i).getUnsignedFlags());
            short flags = myHand.hand.get(i).getFlags();
            if (!ps.playerRenderer.gangs.get(0).visible) {
                ++kongCount;
                ps.playerRenderer.setGang(0, resId, flags, (byte) 32);
                continue;
            }
            if (!ps.playerRenderer.gangs.get(1).visible) {
                ++kongCount;
                ps.playerRenderer.setGang(1, resId, flags, (byte) 32);
                continue;
            }
            if (ps.playerRenderer.gangs.get(2).visible) continue;
            ++kongCount;
            ps.playerRenderer.setGang(2, resId, flags, (byte) 32);
        }
        // Inactive melds and melds whose phase is 0 or 145 are skipped; for the rest, every hand
        // tile equal to the phase is offered unless it equals either laizi value.
        for (int i = 0; i < myHand.meldCount; ++i) {
            if (!myHand.melds.get(i).active ||
                    myHand.melds.get(i).phase == 0 ||
                    myHand.melds.get(i).phase == 145) continue;
            for (int j = 0; j < myHand.handCount; ++j) {
                short tileValue = myHand.hand.get(j).getUnsignedFlags();
                boolean isLaizi = ps.menuRenderer.laiziCard.getUnsignedFlags() == tileValue;
                if (ps.menuRenderer.laiziCard2.getUnsignedFlags() == tileValue) isLaizi = true;
                if (isLaizi || myHand.melds.get(i).phase != tileValue) continue;
                int resId = getOwnTileRid(myHand.hand.get(j).getUnsignedFlags());
                short flags = myHand.hand.get(j).getFlags();
                if (!ps.playerRenderer.gangs.get(0).visible) {
                    ++kongCount;
                    ps.playerRenderer.setGang(0, resId, flags, (byte) 64);
                    continue;
                }
                if (!ps.playerRenderer.gangs.get(1).visible) {
                    ++kongCount;
                    ps.playerRenderer.setGang(1, resId, flags, (byte) 64);
                    continue;
                }
                if (ps.playerRenderer.gangs.get(2).visible) continue;
                ++kongCount;
                ps.playerRenderer.setGang(2, resId, flags, (byte) 64);
            }
        }
        return kongCount;
    }

    // ---- Resource ID lookups ----

    public final int getOwnTileRid(short tileValue) {
        // Resolves seat 0's face-up image by drawable name: the letter o followed by tileValue +
        // 100 in decimal, so tile value 17 looks up o117.
        String resName = "o" + Short.toString((short) (tileValue + 100));
        int resId = MediaHelper.getDrawableId(this.context, resName);
        Logger.log("getOwnMJRid rid=" + resId);
        return resId;
    }

    /**
     * Builds a drawable name from the seat's entry in ps.stops followed by tileValue +
     * ps.delays[seatIdx] in decimal, then resolves it through MediaHelper with the stored context;
     * seatIdx must be a valid index into both arrays.
     */
    public final int getTileRid(short tileValue, byte seatIdx, SeatTiming ps) {
        Logger.log("getMJRid mj=" + tileValue + " seat=" + seatIdx);
        String resName = ps.stops[seatIdx] + Short.toString((short) (tileValue + ps.delays[seatIdx]));
        int resId = MediaHelper.getDrawableId(this.context, resName);
        return resId;
    }

    /**
     * Call only when no more image lookups will be made, since both resource methods pass this
     * field on.
     */
    public final void release() {
        this.context = null;
    }

    // ---- Game actions ----

    public final void drawTile(byte seatIdx, GameState ps, short tileValue, DirectionIndicator ps2) {
        // Appends tileValue as a new live slot at index handCount, placed just past the current
        // row, and makes that seat the one held in scoreRenderer.seat. It also resets the four
        // direction animations, moves any pending discard into the discards of seat ps.lastWin,
        // and clears ps.lastKong, so a type-128 action after a draw can no longer read the kong
        // meld. The hand array must have a slot at index handCount.
        Logger.log("jiepai seatindex=" + (int) seatIdx
                + " inHandCount=" + (int) ps.handRenderer.players[seatIdx].handCount);

        TableState hand = ps.handRenderer.players[seatIdx];
        short y;
        short x;

        // Position of the new tile by seat, measured from slot 0 along the row, with a 20-pixel
        // gap on three seats. Example for seat 0: slot 0 at x 100, handCount 13 and
        // player0InhandWidth 40 give x = 100 + 520 + 20 = 640. Seat 2 reuses the y already stored
        // in slot handCount.
        switch (seatIdx) {
            case 0:
                x = (short) (hand.hand.get(0).x
                        + hand.handCount * ps.handRenderer.player0InhandWidth + 20);
                y = (short) (ps.handRenderer.player0InhandTop + 6);
                break;
            case 1:
                x = (short) (hand.hand.get(0).x
                        - hand.handCount * ps.handRenderer.player1InhandXWidth);
                y = (short) (hand.hand.get(0).y
                        + hand.handCount * ps.handRenderer.player1InhandYHeight + 20);
                break;
            case 2:
                x = (short) (hand.hand.get(0).x
                        - hand.handCount * ps.handRenderer.player2InhandWidth - 20);
                y = hand.hand.get(hand.handCount).y;
                break;
            case 3:
                x = (short) (hand.hand.get(0).x
                        - hand.handCount * ps.handRenderer.player3InhandXWidth);
                y = (short) (hand.hand.get(0).y
                        - hand.handCount * ps.handRenderer.player3InhandYHeight - 20);
                break;
            default:
                y = 0;
                x = 0;
                break;
        }

        ps2.leftAnim.frameIndex = -1;
        ps2.oppositeAnim.frameIndex = -1;
        ps2.rightAnim.frameIndex = -1;
        ps2.selfAnim.frameIndex = -1;

        ps2.leftAnim.lastFrameTime = 0L;
        ps2.oppositeAnim.lastFrameTime = 0L;
        ps2.rightAnim.lastFrameTime = 0L;
        ps2.selfAnim.lastFrameTime = 0L;

        ps.scoreRenderer.seat = seatIdx;
        Logger.log("direct_flag=" + (int) ps.scoreRenderer.seat);

        // The slot first gets the seat's handImages entry; seat 0 then overwrites it with its
        // face-up image looked up from the same flags.
        hand.hand.get(hand.handCount).resId =
                ps.handRenderer.handImages[seatIdx];
        hand.hand.get(hand.handCount).setFlags(tileValue);
        hand.hand.get(hand.handCount).x = x;
        hand.hand.get(hand.handCount).y = y;

        if (seatIdx == 0) {
            int resId = getOwnTileRid(hand.hand.get(hand.handCount).getUnsignedFlags());
            hand.hand.get(hand.handCount).resId = resId;
        }
        hand.hand.get(hand.handCount).visible = true;
        // handCount grows only after the slot is filled and made visible, so every index above
        // refers to the new tile.
        ++hand.handCount;

        // A discard still pending when the next tile is drawn goes to seat ps.lastWin at index
        // discardCount, with its image built from infoRenderer.cardImage; the pending flag and
        // lastWin are then reset so it is not placed twice.
        if (-1 != ps.lastWin && ps.infoRenderer.hasPending) {
            hand = ps.handRenderer.players[ps.lastWin];
            int resId = getTileRid(ps.infoRenderer.cardImage.getUnsignedFlags(),
                    ps.lastWin, ps.aiPlayer);
            hand.discards.get(hand.discardCount).resId = resId;
            hand.discards.get(hand.discardCount).visible = true;
            ++hand.discardCount;
            ps.infoRenderer.hasPending = false;
            ps.lastWin = -1;
        }
        ps.lastKong = -1;
    }

    /**
     * Applies one claim action to seatIdx by actionType: 8 calls addChow, 16 addPong and 32
     * addKong with the first tile, 64 calls addKongFromPong with the third, and 128 records the
     * seat in ps.lastMeld and may store a tile value in ps.score. Each of these then shows
     * ToastOverlay message 4 for type 8, 5 for types 16, 32 and 64, and 6 for type 128; any other
     * action type changes nothing. tiles must hold at least three entries.
     */
    public final void handleOption(byte seatIdx, GameState ps, short actionType, short[] tiles) {
        // Only the low eight bits of each entry are kept, so 0x0115 becomes 0x15.
        short tiles1 = (short) (tiles[0] & 255);
        short tiles2 = (short) (tiles[1] & 255);
        short tiles3 = (short) (tiles[2] & 255);
        Logger.log("8-5 daoPu:opt=" + actionType + " seatindex=" + seatIdx
                + " mj1=" + tiles1 + " mj2=" + tiles2 + " mj3=" + tiles3);
        switch (actionType) {
            case 8:
                this.addChow(ps, seatIdx, tiles1);
                ToastOverlay.getInstance().showMessage((byte) 4, seatIdx);
                break;
            case 16:
                this.addPong(ps, seatIdx, tiles1);
                ToastOverlay.getInstance().showMessage((byte) 5, seatIdx);
                break;
            case 32:
                this.addKong(ps, seatIdx, tiles1);
                ToastOverlay.getInstance().showMessage((byte) 5, seatIdx);
                break;
            case 64:
                this.addKongFromPong(ps, seatIdx, tiles3);
                ToastOverlay.getInstance().showMessage((byte) 5, seatIdx);
                break;
            case 128:
                ps.lastMeld = seatIdx;
                // For type 128 the value comes from the pending discard when there is one, which
                // is then cleared, otherwise from the meld recorded in ps.lastKong, whose fourth
                // image id is set to 0. With neither set, ps.score keeps its previous value.
                if (ps.infoRenderer.hasPending || ps.lastKong != -1) {
                    short mj;
                    if (ps.infoRenderer.hasPending) {
                        mj = ps.infoRenderer.cardImage.getUnsignedFlags();
                        ps.infoRenderer.hasPending = false;
                    } else if (ps.lastKong != -1) {
                        mj = ps.handRenderer.players[
                                (ps.lastKong >> 4)].melds.get((ps.lastKong & 15)).phase;
                        ps.handRenderer.players[
                                (ps.lastKong >> 4)].melds.get((ps.lastKong & 15)).fourth.resId = 0;
                    } else {
                        mj = 0;
                    }
                    ps.score = mj;
                }
                ToastOverlay.getInstance().showMessage((byte) 6, seatIdx);
                break;
        }
    }

    /**
     * Removes tileValue from the seat's hand and shows it as the current discard. The image is
     * built from infoRenderer.cardImage, which must already hold the tile. Exceptions are logged and
     * not rethrown.
     */
    public final void outCard(byte seatIdx, short tileValue, GameState ps) {
        // The image id is looked up before any removal, so it does not depend on the changed hand.
        // Seat 0 nudges its last slot 10 pixels left, removes the discarded value, and then puts
        // every remaining live slot on row ps.cutLine.
        try {
            Logger.log("outcard--seatindex=" + (int) seatIdx + " mj_value=" + tileValue);
            TableState hand = ps.handRenderer.players[seatIdx];
            int resId = getTileRid(ps.infoRenderer.cardImage.getUnsignedFlags(),
                    seatIdx, ps.aiPlayer);
            switch (seatIdx) {
                case 0: {
                    hand.hand.get(hand.handCount - 1).x -= 10;
                    TableState actualHand = ps.handRenderer.players[seatIdx];
                    // ps.lastAction is tried first as the exact slot to remove; it is used only
                    // when it is a live index that still holds tileValue, otherwise the first slot
                    // with that value goes. It is reset to -1 whenever it was in range, match or
                    // not.
                    if (ps.lastAction >= 0 && ps.lastAction < actualHand.handCount) {
                        if (tileValue == actualHand.hand.get(ps.lastAction).getUnsignedFlags()) {
                            removeTileByIndex(ps.lastAction, actualHand, ps);
                        } else {
                            removeTilesByValue((byte) 1, tileValue, actualHand, ps);
                        }
                        ps.lastAction = -1;
                    } else {
                        // Without a usable lastAction, the last live slot is removed by index when
                        // it matches, which skips compaction; otherwise the first matching slot is
                        // removed by value.
                        Logger.log("outInHandMaJiongByIndex---seatindex=" + (int) seatIdx
                                + "  mj_value=" + (int) tileValue
                                + " mj=" + (int) actualHand.hand.get(actualHand.handCount - 1).getUnsignedFlags());
                        if (tileValue == actualHand.hand.get(actualHand.handCount - 1).getUnsignedFlags()) {
                            removeTileByIndex((byte) (actualHand.handCount - 1), actualHand, ps);
                        } else {
                            removeTilesByValue((byte) 1, tileValue, actualHand, ps);
                        }
                    }
                    ps.infoRenderer.showDiscard(seatIdx, resId);
                    // Realigns every remaining tile to the same y, whichever slots had their
                    // contents moved during removal.
                    for (int i = 0; i < hand.handCount; ++i) {
                        hand.hand.get(i).y = ps.cutLine;
                    }
                    break;
                }
                case 1:
                    // Seats 1 to 3 nudge their last slot 10 pixels along their own row direction
                    // and then drop it, whatever tileValue is.
                    hand.hand.get(hand.handCount - 1).y -= 10;
                    removeLastTiles(1, hand);
                    ps.infoRenderer.showDiscard(seatIdx, resId);
                    break;
                case 2:
                    hand.hand.get(hand.handCount - 1).x += 10;
                    removeLastTiles(1, hand);
                    ps.infoRenderer.showDiscard(seatIdx, resId);
                    break;
                case 3:
                    hand.hand.get(hand.handCount - 1).y += 10;
                    removeLastTiles(1, hand);
                    ps.infoRenderer.showDiscard(seatIdx, resId);
                    break;
            }
        } catch (Exception e) {
            Logger.log("outCard err:" + e.toString());
        }
    }

    /**
     * Reveals the hands from a message: data[1] is the tile count for seatIdx and the tile values
     * follow from offset 2. Nonzero values are collected into ps.tileLayout[seatIdx], whose
     * element 14 counts how many are stored. When exactly three seats have counters equal to their
     * handCount, every layout row is sorted, seats 3, 2 and 1 are redrawn face up from their rows,
     * seat 0 is redrawn from its own hand, and tileLayout is set to null. Input for seat 0 is
     * ignored.
     */
    public final void showAllHands(byte seatIdx, byte[] data, GameState ps) {
        if (seatIdx == 0) return;
        try {
            byte handCount = data[1];
            Logger.log("HuPai--seatindex= " + seatIdx + " 牌的数目：painum=" + handCount);
            // More than 14 values would not fit before element 14, which holds the counter, so
            // such a message is dropped.
            if (handCount > 14) {
                Logger.log("HuPai牌的数目出错：painum=" + handCount);
                return;
            }
            TableState hand = ps.handRenderer.players[seatIdx];
            // When the message's count differs from the local one, slots 0..handCount-1 become the
            // live set, so the redraw shows exactly the reported number of tiles.
            if (handCount != ps.handRenderer.players[seatIdx].handCount) {
                byte hc = ps.handRenderer.players[seatIdx].handCount;
                int i;
                for (i = 0; i < hc; ++i) {
                    hand.hand.get(i).visible = false;
                }
                for (i = 0; i < handCount; i++, i = (byte) i) {
                    hand.hand.get(i).visible = true;
                }
                hand.handCount = handCount;
            }
            short[] allCards = new short[handCount];
            int idx = 2;
            // Values are read with readShortLE at offsets 2, 4, 6 and so on, one per tile.
            for (int i = 0; i < handCount; i++, i = (byte) i) {
                allCards[i] = MediaHelper.readShortLE(data, idx);
                idx += 2;
            }
            Logger.log("showLeftMj inHandCount = " + (int) hand.handCount);
            idx = 0;
            int counter = 0;
            // Zero values are skipped; copying stops once the stored counter reaches the hand
            // count or every input value is used, and idx < 15 keeps writes inside the row. The
            // counter stays in the row between calls, so a seat already at its count is not filled
            // again.
            while (ps.tileLayout[seatIdx][14] < hand.handCount) {
                if (allCards[counter] != 0 && idx < 15 && idx >= 0) {
                    ps.tileLayout[seatIdx][idx] = allCards[counter];
                    ++ps.tileLayout[seatIdx][14];
                    idx++;
                    idx = (byte) idx;
                }
                ++counter;
                counter = (byte) counter;
                if (counter >= handCount) break;
            }
            int finishedCount = 0;
            // A seat counts as finished when its stored counter equals its handCount; the redraw
            // below runs only when exactly three seats qualify.
            for (byte i = 0; i < 4; ++i, i = (byte) i) {
                if (ps.tileLayout[i][14] == ps.handRenderer.players[i].handCount) {
                    finishedCount++;
                    finishedCount = (byte) finishedCount;
                }
            }
            if (finishedCount == 3) {
                for (byte i = 0; i < 4; ++i, i = (byte) i) {
                    // For the seat in ps.lastMeld with a handCount of the form 3n+2 (2, 5, 8, 11,
                    // 14), sortLaiziHand leaves the final tile out of the sort so it stays last.
                    if (i == ps.lastMeld && (ps.handRenderer.players[i].handCount - 2) % 3 == 0) {
                        sortLaiziHand(ps.tileLayout[i], true, ps.menuRenderer);
                    } else {
                        sortLaiziHand(ps.tileLayout[i], false, ps.menuRenderer);
                    }
                }
                ps.menuRenderer.laiziCard.visible = false;
                if (3 == finishedCount) {
                    int resId = 0;
                    // Seats are redrawn in the order 3, 2, 1, 0; the one-second Thread.sleep on
                    // the calling thread comes just before seat 0, and an interrupt lands in the
                    // catch below with tileLayout cleared.
                    for (byte i = 3; i >= 0; i--) {
                        if (i == 0) {
                            Thread.sleep(1000L);
                            // Seat 0 is laid out from its own hand flags, not from tileLayout:
                            // slot 0 moves to row player0OptTop and 300 pixels right, and each
                            // later slot sits player0OptWidth to the right of the one before.
                            // Setting srcWidth and srcHeight to 0 reduces each tile's area in
                            // isPointInTile to a single point.
                            ps.handRenderer.players[0].hand.get(0).y = ps.handRenderer.player0OptTop;
                            ps.handRenderer.players[0].hand.get(0).x += 300;
                            byte hc = ps.handRenderer.players[0].handCount;
                            for (byte j = 0; j < hc; j++) {
                                resId = getTileRid(ps.handRenderer.players[0].hand.get(j).getUnsignedFlags(), (byte) 0, ps.aiPlayer);
                                PlayerLayout boardRenderer = ps.handRenderer;
                                Logger.log("setOwnLeftMJRid rid=" + resId + " index=" + j);
                                boardRenderer.players[0].hand.get(j).srcWidth = 0;
                                boardRenderer.players[0].hand.get(j).srcHeight = 0;
                                boardRenderer.players[0].hand.get(j).resId = resId;
                                boardRenderer.players[0].hand.get(j).visible = true;
                                if (j > 0) {
                                    ps.handRenderer.players[0].hand.get(j).x = (short) (ps.handRenderer.players[0].hand.get(j - 1).x + ps.handRenderer.player0OptWidth);
                                    ps.handRenderer.players[0].hand.get(j).y = ps.handRenderer.players[0].hand.get(0).y;
                                }
                            }
                            // Both branches add the 20-pixel gap before the last tile only when
                            // ps.score is 0 and handCount has the form 3n+2; the lastMeld -1
                            // branch reads players[i], and i is 0 here.
                            if (ps.lastMeld != -1 && ps.score == 0) {
                                if ((ps.handRenderer.players[0].handCount - 2) % 3 == 0) {
                                    ps.handRenderer.players[0].hand.get(ps.handRenderer.players[0].handCount - 1).x += 20;
                                }
                            } else if (-1 == ps.lastMeld && ps.score == 0 && (ps.handRenderer.players[i].handCount - 2) % 3 == 0) {
                                ps.handRenderer.players[0].hand.get(ps.handRenderer.players[0].handCount - 1).x += 20;
                            }
                            Logger.log("showleftmj i = 0 4444");
                        } else {
                            // Seats 1 to 3 take their tiles from tileLayout, using the low eight
                            // bits for the image and the full stored value as flags; each slot
                            // after the first is offset from the one before by the seat's opt
                            // width or height, and the final slot follows the same extra-offset
                            // rule as seat 0.
                            for (byte j = 0; j < ps.tileLayout[i][14]; j++) {
                                resId = getTileRid((short) (ps.tileLayout[i][j] & 255), i, ps.aiPlayer);
                                PlayerLayout boardRenderer = ps.handRenderer;
                                short tile = ps.tileLayout[i][j];
                                Logger.log("setOwnLeftMJRid rid=" + resId + " index=" + j + " seatindex=" + i + " mj=" + tile);
                                boardRenderer.players[i].hand.get(j).srcWidth = 0;
                                boardRenderer.players[i].hand.get(j).srcHeight = 0;
                                boardRenderer.players[i].hand.get(j).resId = resId;
                                boardRenderer.players[i].hand.get(j).setFlags(tile);
                                boardRenderer.players[i].hand.get(j).visible = true;
                                if (j > 0) {
                                    switch (i) {
                                        case 1:
                                            ps.handRenderer.players[i].hand.get(j).y = (short) (ps.handRenderer.players[i].hand.get(j - 1).y + ps.handRenderer.player1OptYHeight);
                                            ps.handRenderer.players[i].hand.get(j).x = (short) (ps.handRenderer.players[i].hand.get(j - 1).x - ps.handRenderer.player1OptXWidth);
                                            if (j == ps.tileLayout[i][14] - 1) {
                                                if (ps.lastMeld != -1 && ps.score == 0) {
                                                    if ((ps.handRenderer.players[i].handCount - 2) % 3 == 0) {
                                                        ps.handRenderer.players[i].hand.get(j).y += 20;
                                                        ps.handRenderer.players[i].hand.get(j).x -= 5;
                                                    }
                                                    // This break leaves only the switch; the j loop goes
                                                    // on, and since this is the last tile the loop then
                                                    // ends.
                                                    break;
                                                }
                                                if (-1 == ps.lastMeld && ps.score == 0 && (ps.handRenderer.players[i].handCount - 2) % 3 == 0) {
                                                    ps.handRenderer.players[i].hand.get(j).y += 20;
                                                    ps.handRenderer.players[i].hand.get(j).x -= 5;
                                                }
                                            }
                                            break;
                                        case 2:
                                            ps.handRenderer.players[i].hand.get(j).x = (short) (ps.handRenderer.players[i].hand.get(j - 1).x - ps.handRenderer.player2OptWidth);
                                            if (j == ps.tileLayout[i][14] - 1) {
                                                if (ps.lastMeld != -1 && ps.score == 0) {
                                                    if ((ps.handRenderer.players[i].handCount - 2) % 3 == 0) {
                                                        ps.handRenderer.players[i].hand.get(j).x -= 20;
                                                    }
                                                    break;
                                                }
                                                if (-1 == ps.lastMeld && ps.score == 0 && (ps.handRenderer.players[i].handCount - 2) % 3 == 0) {
                                                    ps.handRenderer.players[i].hand.get(j).x -= 20;
                                                }
                                            }
                                            break;
                                        case 3:
                                            ps.handRenderer.players[i].hand.get(j).y = (short) (ps.handRenderer.players[i].hand.get(j - 1).y - ps.handRenderer.player3OptYHeight);
                                            ps.handRenderer.players[i].hand.get(j).x = (short) (ps.handRenderer.players[i].hand.get(j - 1).x - ps.handRenderer.player3OptXWidth);
                                            if (j == ps.tileLayout[i][14] - 1) {
                                                if (ps.lastMeld != -1 && ps.score == 0) {
                                                    if ((ps.handRenderer.players[i].handCount - 2) % 3 == 0) {
                                                        ps.handRenderer.players[i].hand.get(j).y -= 20;
                                                        ps.handRenderer.players[i].hand.get(j).x += 5;
                                                    }
                                                    break;
                                                }
                                                if (-1 == ps.lastMeld && ps.score == 0 && (ps.handRenderer.players[i].handCount - 2) % 3 == 0) {
                                                    ps.handRenderer.players[i].hand.get(j).y -= 20;
                                                    ps.handRenderer.players[i].hand.get(j).x += 5;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
                // With tileLayout null, it must be reallocated before the next round's
                // showAllHands calls; until then each call fails on the null row and is only
                // logged by the catch.
                ps.tileLayout = null;
            }
        } catch (Exception e) {
            // Any failure, including an out-of-range index into data or an interrupted sleep, also
            // discards the partial layout.
            ps.tileLayout = null;
            Logger.log("Exception in showLeftMj err:" + e.toString());
        }
    }

    /**
     * Array form of sortHand for a tileLayout row: element 14 is the count, values are compared by
     * their low eight bits, and the result has up to four values equal to laiziCard first, then up
     * to four equal to laiziCard2, then the rest by high nibble descending and low nibble
     * ascending. With sortall true the count is reduced by one so the final tile keeps its place;
     * a row with count 5 then sorts only elements 0..3.
     */
    private static void sortLaiziHand(short[] keybyte, boolean sortall, LaiziLayout ps) {
        byte i = 0;
        short[] temp_flag = new short[4];
        short laizi = ps.laiziCard.getUnsignedFlags();
        short laizi2 = ps.laiziCard2.getUnsignedFlags();
        byte pai_num = sortall ? (byte) (keybyte[14] - 1) : (byte) keybyte[14];
        byte s = 0;
        while (i < pai_num) {
            if ((keybyte[i] & 255) == laizi) {
                s = (byte) (s + 1);
                temp_flag[s - 1] = i;
                if (s > 3) {
                    break;
                }
            }
            ++i;
        }
        Logger.log("in sort laizi_count = " + s);
        i = 0;
        while (i < s) {
            // Whole shorts are swapped, so any bits above the low eight travel with the value.
            if (temp_flag[i] > i) {
                short pai1 = keybyte[i];
                keybyte[i] = keybyte[temp_flag[i]];
                keybyte[temp_flag[i]] = pai1;
            }
            i = (byte) (i + 1);
        }
        byte st = 0;
        i = s;
        while (i < pai_num) {
            if ((keybyte[i] & 255) == laizi2) {
                Logger.log("have laizipi");
                st = (byte) (st + 1);
                temp_flag[st - 1] = i;
                if (st > 3) {
                    break;
                }
            }
            ++i;
        }
        Logger.log("in sort pizi1_count = " + st);
        st = (byte) (st + s);
        i = s;
        while (i < st) {
            if (temp_flag[i - s] > i) {
                short pai1 = keybyte[i];
                keybyte[i] = keybyte[temp_flag[i - s]];
                keybyte[temp_flag[i - s]] = pai1;
            }
            i = (byte) (i + 1);
        }
        i = st;
        while (i < pai_num) {
            boolean paiswaped = false;
            byte j = st;
            while (j < pai_num - 1) {
                // Nibbles come from the low byte: 0x25 gives high 2 and low 5, and 0x25 stays
                // ahead of 0x13 because its high nibble is larger.
                byte high1 = (byte) ((keybyte[j] & 255) >> 4 & 15);
                byte cypt1 = (byte) (keybyte[j] & 255 & 15);
                byte high2 = (byte) ((keybyte[j + 1] & 255) >> 4 & 15);
                byte cypt2 = (byte) (keybyte[j + 1] & 255 & 15);
                if (high1 < high2 || (high1 == high2 && cypt1 > cypt2)) {
                    short pai1 = keybyte[j];
                    keybyte[j] = keybyte[j + 1];
                    keybyte[j + 1] = pai1;
                    paiswaped = true;
                }
                j = (byte) (j + 1);
            }
            // A pass with no swap ends the sort early.
            if (!paiswaped) break;
            ++i;
        }
    }
}
