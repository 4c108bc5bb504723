/*
 * Applies tile actions to a four-seat table: it moves two tiles out of a hand into a meld, maps
 * server seats to client seats, sorts encoded hands, hit-tests touches and finds kong candidates.
 * The only instance state is the Android context used for image lookups. applyMeld updates a Hand
 * in the shared GameState. It fills the meld at index meldCount, stores the tile value in that
 * meld's count field for a pong, marks it flipped and then advances meldCount. markQuadCandidates
 * and hasOptionTile later read those same meld fields, so a meld is only seen after applyMeld has
 * finished. The sort helpers work on a raw short array whose slot 14 holds the tile count.
 */
package com.ixdato.mahjong;

import android.content.Context;

import com.game.Hand;
import com.game.Tile;
import app.config.GameConfig;
import com.util.Logger;
import com.util.ResourceLookup;
import com.game.RuleSet;

public final class ActionApplier {
    /**
     * Used only by loadTileImageId to resolve drawable resource names into ids.
     */
    private Context context;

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
            int imageId = getMeldImageId(gameState, seatIndex, targetTile);
            activePlayer.melds.get(activePlayer.meldCount).handPile.imageId = imageId;
            activePlayer.melds.get(activePlayer.meldCount).discardPile.imageId = imageId;
            activePlayer.melds.get(activePlayer.meldCount).meldPile.imageId = imageId;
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
                    // new meld. For example, with ownTileWidth 40 each tile moves 128 px.
                    activePlayer.tiles.get(i).x += 3 * ruleSet.ownTileWidth + 8;
                }
                // 如果摸到的牌与要碰吃的牌相连，就从后面先减

                if ((firstMatchIndex == activePlayer.tileCount - 2) && (secondMatchIndex == activePlayer.tileCount - 1)) {
                    // Both matched tiles are already the last two slots, so hiding them and
                    // shrinking tileCount is enough. The branches below copy only code and imageId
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
                        holeCard.setCode(activePlayer.tiles.get(activePlayer.tileCount - 2)
                                .getCode());
                        holeCard.imageId = activePlayer.tiles
                                .get(activePlayer.tileCount - 2).imageId;
                        activePlayer.tiles.get(firstMatchIndex).setCode(
                                holeCard.getCode());
                        activePlayer.tiles.get(firstMatchIndex).imageId = holeCard.imageId;
                        activePlayer.tiles.get(activePlayer.tileCount - 1).visible = false;
                        activePlayer.tiles.get(activePlayer.tileCount - 2).visible = false;
                        activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);

                    } else if (secondMatchIndex == activePlayer.tileCount - 2) {

                        // Mirror case: the second match is at tileCount-2, so the last tile is
                        // copied into the first match's slot. This also covers a first match at
                        // tileCount-1, which is then overwritten with its own value.
                        holeCard.setCode(activePlayer.tiles.get(activePlayer.tileCount - 1)
                                .getCode());
                        holeCard.imageId = activePlayer.tiles
                                .get(activePlayer.tileCount - 1).imageId;
                        activePlayer.tiles.get(firstMatchIndex).setCode(
                                holeCard.getCode());
                        activePlayer.tiles.get(firstMatchIndex).imageId = holeCard.imageId;
                        activePlayer.tiles.get(activePlayer.tileCount - 1).visible = false;
                        activePlayer.tiles.get(activePlayer.tileCount - 2).visible = false;
                        activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);

                    } else {
                        // Neither case applies, so both gaps are filled from the tail. The tile at
                        // tileCount-2 goes to the first match and the last tile goes to the
                        // second, then both tail slots are hidden.
                        holeCard
                                .setCode(activePlayer.tiles.get(activePlayer.tileCount - 1).getCode());
                        holeCard.imageId = activePlayer.tiles.get(activePlayer.tileCount - 1).imageId;
                        modTargetTile.setCode(activePlayer.tiles.get(activePlayer.tileCount - 2).getCode());
                        modTargetTile.imageId = activePlayer.tiles.get(activePlayer.tileCount - 2).imageId;
                        activePlayer.tiles.get(firstMatchIndex).setCode(
                                modTargetTile.getCode());
                        activePlayer.tiles.get(firstMatchIndex).imageId = modTargetTile.imageId;
                        activePlayer.tiles.get(secondMatchIndex).setCode(
                                holeCard.getCode());
                        activePlayer.tiles.get(secondMatchIndex).imageId = holeCard.imageId;
                        activePlayer.tiles.get(activePlayer.tileCount - 1).visible = false;
                        activePlayer.tiles.get(activePlayer.tileCount - 2).visible = false;

                        // These flags are set after the tail is hidden, so if a filled slot is
                        // also a tail slot it ends up shown.
                        activePlayer.tiles.get(firstMatchIndex).visible = true;
                        activePlayer.tiles.get(secondMatchIndex).visible = true;

                        activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);

                        // 手牌中间空出位置后重新排列
                        if (2 == GameConfig.gameType) {
                            // The layout is redone only in this branch, because only here do the
                            // gaps sit inside the hand rather than at its end. The layout call
                            // depends on the number of players.
                            repositionHand2(gameState.players[0], gameState.laiziAnchor.getValue(), gameState.discardAnchor.getValue(), gameState.meldAnchor1.getValue(), gameState.meldAnchor2.getValue());
                        } else {
                            repositionHand(gameState.players[0], gameState.laiziAnchor.getValue(), gameState.discardAnchor.getValue());
                        }
                    }
                }
                break;
            case 1:
                // 吃碰之后手牌沿Y方向下移
                for (byte i = 0; i < activePlayer.tileCount; i++) {
                    // Other seats have no tile search, so they always drop their last two slots.
                    // This hand moves down by three tile heights less 1 px each. For example, with
                    // nextTileHeight 30 it moves 87 px.
                    activePlayer.tiles.get(i).y += (ruleSet.nextTileHeight - 1) * 3;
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
                    activePlayer.tiles.get(i).x -= 3 * ruleSet.oppositeTileWidth + 8;
                }

                activePlayer.tiles.get(activePlayer.tileCount - 1).visible = false;
                activePlayer.tiles.get(activePlayer.tileCount - 2).visible = false;
                activePlayer.tileCount = (byte) (activePlayer.tileCount - 2);
                break;
            case 3:
                // 吃碰之后手牌沿Y方向上移
                for (byte i = 0; i < activePlayer.tileCount; i++) {
                    // Moves up by three times the tile height plus 3. For example,
                    // previousTileHeight 30 gives a shift of 99 px.
                    activePlayer.tiles.get(i).y -= 3 * (ruleSet.previousTileHeight + 3);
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
        gameState.screenSize.visible = false;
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

    // is point in the rect ?
    public static boolean isPointInRectShort(float rectLeft, float rectTop, short width, short height,
                                             float pointX, float pointY) {
        // The same inclusive test, taking short sizes.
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
                if (!gameState.gangArea.options.get(4).visible) {
                    gameState.gangArea.options.get(4).imageId = player0.tiles
                            .get(i).imageId;
                    gameState.gangArea.options.get(4)
                            .setValue(player0.tiles.get(i).getValue());
                    gameState.gangArea.options.get(4).priority = 32;
                    gameState.gangArea.options.get(4).visible = true;
                    numOfGang++;
                } else {
                    // Once slots 4, 5 and 6 are all visible, further candidates are dropped and
                    // not counted.
                    if (!gameState.gangArea.options.get(5).visible) {
                        gameState.gangArea.options.get(5).imageId = player0.tiles.get(i).imageId;
                        gameState.gangArea.options.get(5).setValue(
                                player0.tiles.get(i).getValue());
                        gameState.gangArea.options.get(5).priority = 32;
                        gameState.gangArea.options.get(5).visible = true;
                        numOfGang++;
                    } else if (!gameState.gangArea.options.get(6).visible) {
                        gameState.gangArea.options.get(6).imageId = player0.tiles.get(i).imageId;
                        gameState.gangArea.options.get(6).setValue(
                                player0.tiles.get(i).getValue());
                        gameState.gangArea.options.get(6).priority = 32;
                        gameState.gangArea.options.get(6).visible = true;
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

                        if (!gameState.gangArea.options.get(4).visible) {
                            gameState.gangArea.options.get(4).imageId = player0.tiles
                                    .get(i).imageId;
                            gameState.gangArea.options.get(4).setValue(
                                    player0.tiles.get(i).getValue());
                            gameState.gangArea.options.get(4).priority = 64;
                            gameState.gangArea.options.get(4).visible = true;

                            numOfGang++;

                        } else if (!gameState.gangArea.options.get(5).visible) {
                            gameState.gangArea.options.get(5).imageId = player0.tiles.get(i).imageId;
                            gameState.gangArea.options.get(5).setValue(
                                    player0.tiles.get(i).getValue());
                            gameState.gangArea.options.get(5).priority = 64;
                            gameState.gangArea.options.get(5).visible = true;

                            numOfGang++;

                        } else if (!gameState.gangArea.options.get(6).visible) {
                            gameState.gangArea.options.get(6).imageId = player0.tiles.get(i).imageId;
                            gameState.gangArea.options.get(6).setValue(
                                    player0.tiles.get(i).getValue());
                            gameState.gangArea.options.get(6).priority = 64;
                            gameState.gangArea.options.get(6).visible = true;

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

        // The name is the seat's prefix followed by the decimal value of scoreBase plus the tile
        // value, cast to short. For example, with prefix p, base 100 and tile value 17, the name
        // is p117.
        String simileyName = (new StringBuilder(
                String.valueOf(gameState.stateChars[seatIndex]))).append(
                (Short.toString((short) (gameState.scoreBase[seatIndex] + mj_value))))
                .toString();
        // The resource id comes from ResourceLookup using the context field, and is returned
        // without any check.
        imageId = ResourceLookup.getResourceId(context, simileyName);
        return imageId;
    }
}
