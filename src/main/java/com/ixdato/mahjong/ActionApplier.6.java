/*
 * Applies one encoded table operation for a seat to the shared game state. applyAction unpacks an
 * operation code and up to three 12-bit tile values, then branches on the code. Depending on the
 * code it records per-seat tallies in GameConfig.seatData, queues pending actions in modes 0 and
 * 2, sets currentSeat and hands off to a meld or kong routine. applyHandKong handles code 16: it
 * records the kong in the hand's next slot, shifts the remaining tiles on screen and removes three
 * tiles, compacting and resorting seat 0's hand. It also clears state.screenSize.selected, which
 * the code 128 branch later reads to choose where the winning tile comes from.
 */
package com.ixdato.mahjong;

import android.content.Context;
import com.game.RuleSet;
import com.fendatia.Hand;
import com.fendatia.Tile;
import app.config.GameConfig;
import com.util.Logger;

// Applies the table operations received for a seat to the game state and the hand layout.
public final class ActionApplier {
    /**
     * Android Context held by this applier; releaseContext drops the reference.
     */
    private Context context;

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
                if (mahjongId == hand.tiles.get(handIdx).getId()) {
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
                    if (mahjongId == hand.tiles.get(handIdx).getId()) {
                        secondMatch = handIdx;
                        break;
                    }
                }
            }
            for (handIdx = (byte) (secondMatch + 1); handIdx < hand.tileCount; ++handIdx) {
                if (handIdx != firstMatch && handIdx != secondMatch) {
                    if (mahjongId == hand.tiles.get(handIdx).getId()) {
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
        // pos comes from lookupTileName for this seat and tile id and is written into all four
        // piles of the next free slot, indexed by slotCount. slotCount must therefore be below the
        // size of the slot list.
        pos = lookupTileName(state, seat, mahjongId);
        hand.slots.get(hand.slotCount).handPile.pos = pos;
        hand.slots.get(hand.slotCount).discardPile.pos = pos;
        hand.slots.get(hand.slotCount).meldPile.pos = pos;
        hand.slots.get(hand.slotCount).wallPile.pos = pos;
        // The slot's count holds the kong's tile id; the code 128 branch of applyAction can read a
        // slot count back as the winning tile and then zero it.
        hand.slots.get(hand.slotCount).count = mahjongId;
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
                    hand.tiles.get(firstMatch).selected = false;
                    hand.tiles.get(secondMatch).selected = false;
                    hand.tiles.get(thirdMatch).selected = false;
                    hand.tileCount -= 3;
                } else if (secondMatch == hand.tileCount - 3) {
                    if (thirdMatch == hand.tileCount - 2) {
                        tmpTile1.setFace(hand.tiles.get(hand.tileCount - 1).getFace());
                        tmpTile1.pos = hand.tiles.get(hand.tileCount - 1).pos;
                    } else if (thirdMatch == hand.tileCount - 1) {
                        tmpTile1.setFace(hand.tiles.get(hand.tileCount - 2).getFace());
                        tmpTile1.pos = hand.tiles.get(hand.tileCount - 2).pos;
                    } else {
                        // Cannot be reached under increasing indices: a third match after n-3 and
                        // below n is always n-2 or n-1.
                        Logger.log("showGangPai  出错1111");
                    }
                    hand.tiles.get(firstMatch).setFace(tmpTile1.getFace());
                    hand.tiles.get(firstMatch).pos = tmpTile1.pos;

                    hand.tiles.get(hand.tileCount - 1).selected = false;
                    hand.tiles.get(hand.tileCount - 2).selected = false;
                    hand.tiles.get(hand.tileCount - 3).selected = false;
                    hand.tileCount -= 3;
                    // Mode 2 resorts with all four wild tile ids and every other mode with the
                    // primary and secondary ones only; every branch that moved tiles makes the
                    // same choice.
                    if (2 == GameConfig.gameType) {
                        sortHandWild(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId(),
                                state.extraWildTile.getId(), state.spareWildTile.getId());
                    } else {
                        sortHandLaizi(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId());
                    }
                } else if (secondMatch == hand.tileCount - 2) {
                    // With the second match at n-2 the third can only be n-1, so n-3 is the lone
                    // non-match and goes into firstMatch. The else log below is likewise
                    // unreachable.
                    if (thirdMatch == hand.tileCount - 1) {
                        tmpTile1.setFace(hand.tiles.get(hand.tileCount - 3).getFace());
                        tmpTile1.pos = hand.tiles.get(hand.tileCount - 3).pos;
                        hand.tiles.get(firstMatch).setFace(tmpTile1.getFace());
                        hand.tiles.get(firstMatch).pos = tmpTile1.pos;

                        hand.tiles.get(hand.tileCount - 1).selected = false;
                        hand.tiles.get(hand.tileCount - 2).selected = false;
                        hand.tiles.get(hand.tileCount - 3).selected = false;
                        hand.tileCount -= 3;
                        if (2 == GameConfig.gameType) {
                            sortHandWild(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId(), state.extraWildTile.getId(), state.spareWildTile.getId());
                        } else {
                            sortHandLaizi(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId());
                        }
                    } else {
                        Logger.log("showGangPai   出错2222");
                    }
                } else if (thirdMatch == hand.tileCount - 3) {
                    tmpTile1.setFace(hand.tiles.get(hand.tileCount - 1).getFace());
                    tmpTile1.pos = hand.tiles.get(hand.tileCount - 1).pos;
                    tmpTile2.setFace(hand.tiles.get(hand.tileCount - 2).getFace());
                    tmpTile2.pos = hand.tiles.get(hand.tileCount - 2).pos;
                    hand.tiles.get(firstMatch).setFace(tmpTile2.getFace());
                    hand.tiles.get(firstMatch).pos = tmpTile2.pos;
                    hand.tiles.get(secondMatch).setFace(tmpTile1.getFace());
                    hand.tiles.get(secondMatch).pos = tmpTile1.pos;

                    hand.tiles.get(hand.tileCount - 1).selected = false;
                    hand.tiles.get(hand.tileCount - 2).selected = false;
                    hand.tiles.get(hand.tileCount - 3).selected = false;
                    // The two filled positions end with selected true and the three dropped tail
                    // entries with it false. The branches that fill only firstMatch leave that
                    // position's flag as it was.
                    hand.tiles.get(firstMatch).selected = true;
                    hand.tiles.get(secondMatch).selected = true;
                    hand.tileCount -= 3;
                    if (2 == GameConfig.gameType) {
                        sortHandWild(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId(), state.extraWildTile.getId(), state.spareWildTile.getId());
                    } else {
                        sortHandLaizi(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId());
                    }
                } else if (thirdMatch == hand.tileCount - 2) {
                    // Third match at n-2 leaves n-3 and n-1 as the non-matches: n-3 goes to
                    // firstMatch and n-1 to secondMatch.
                    tmpTile1.setFace(hand.tiles.get(hand.tileCount - 1).getFace());
                    tmpTile1.pos = hand.tiles.get(hand.tileCount - 1).pos;
                    tmpTile2.setFace(hand.tiles.get(hand.tileCount - 3).getFace());
                    tmpTile2.pos = hand.tiles.get(hand.tileCount - 3).pos;
                    hand.tiles.get(firstMatch).setFace(tmpTile2.getFace());
                    hand.tiles.get(firstMatch).pos = tmpTile2.pos;
                    hand.tiles.get(secondMatch).setFace(tmpTile1.getFace());
                    hand.tiles.get(secondMatch).pos = tmpTile1.pos;

                    hand.tiles.get(hand.tileCount - 1).selected = false;
                    hand.tiles.get(hand.tileCount - 2).selected = false;
                    hand.tiles.get(hand.tileCount - 3).selected = false;
                    hand.tiles.get(firstMatch).selected = true;
                    hand.tiles.get(secondMatch).selected = true;
                    hand.tileCount -= 3;
                    if (2 == GameConfig.gameType) {
                        sortHandWild(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId(), state.extraWildTile.getId(), state.spareWildTile.getId());
                    } else {
                        sortHandLaizi(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId());
                    }
                } else if (thirdMatch == hand.tileCount - 1) {
                    // Third match at n-1 leaves n-3 and n-2 as the non-matches: n-3 goes to
                    // firstMatch and n-2 to secondMatch.
                    tmpTile1.setFace(hand.tiles.get(hand.tileCount - 2).getFace());
                    tmpTile1.pos = hand.tiles.get(hand.tileCount - 2).pos;
                    tmpTile2.setFace(hand.tiles.get(hand.tileCount - 3).getFace());
                    tmpTile2.pos = hand.tiles.get(hand.tileCount - 3).pos;
                    hand.tiles.get(firstMatch).setFace(tmpTile2.getFace());
                    hand.tiles.get(firstMatch).pos = tmpTile2.pos;
                    hand.tiles.get(secondMatch).setFace(tmpTile1.getFace());
                    hand.tiles.get(secondMatch).pos = tmpTile1.pos;

                    hand.tiles.get(hand.tileCount - 1).selected = false;
                    hand.tiles.get(hand.tileCount - 2).selected = false;
                    hand.tiles.get(hand.tileCount - 3).selected = false;
                    hand.tiles.get(firstMatch).selected = true;
                    hand.tiles.get(secondMatch).selected = true;
                    hand.tileCount -= 3;
                    if (2 == GameConfig.gameType) {
                        sortHandWild(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId(), state.extraWildTile.getId(), state.spareWildTile.getId());
                    } else {
                        sortHandLaizi(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId());
                    }
                } else {
                    // All three matches lie before n-3, so every tail tile is kept: n-2 fills
                    // firstMatch, n-1 fills secondMatch and n-3 fills thirdMatch. Example: n = 14
                    // with matches 0, 3, 5 moves tile 12 to 0, 13 to 3 and 11 to 5, leaving 11
                    // tiles.
                    hand.tiles.get(firstMatch).selected = false;
                    hand.tiles.get(secondMatch).selected = false;
                    hand.tiles.get(thirdMatch).selected = false;

                    tmpTile1.setFace(hand.tiles.get(hand.tileCount - 1).getFace());
                    tmpTile1.pos = hand.tiles.get(hand.tileCount - 1).pos;
                    tmpTile2.setFace(hand.tiles.get(hand.tileCount - 2).getFace());
                    tmpTile2.pos = hand.tiles.get(hand.tileCount - 2).pos;
                    tmpTile3.setFace(hand.tiles.get(hand.tileCount - 3).getFace());
                    tmpTile3.pos = hand.tiles.get(hand.tileCount - 3).pos;
                    hand.tiles.get(firstMatch).setFace(tmpTile2.getFace());
                    hand.tiles.get(firstMatch).pos = tmpTile2.pos;
                    hand.tiles.get(secondMatch).setFace(tmpTile1.getFace());
                    hand.tiles.get(secondMatch).pos = tmpTile1.pos;
                    hand.tiles.get(thirdMatch).setFace(tmpTile3.getFace());
                    hand.tiles.get(thirdMatch).pos = tmpTile3.pos;

                    hand.tiles.get(hand.tileCount - 1).selected = false;
                    hand.tiles.get(hand.tileCount - 2).selected = false;
                    hand.tiles.get(hand.tileCount - 3).selected = false;
                    hand.tiles.get(firstMatch).selected = true;
                    hand.tiles.get(secondMatch).selected = true;
                    hand.tiles.get(thirdMatch).selected = true;
                    hand.tileCount -= 3;
                    if (2 == GameConfig.gameType) {
                        sortHandWild(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId(), state.extraWildTile.getId(), state.spareWildTile.getId());
                    } else {
                        sortHandLaizi(state.players[0], state.primaryWildTile.getId(), state.secondaryWildTile.getId());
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
                hand.tiles.get(hand.tileCount - 1).selected = false;
                hand.tiles.get(hand.tileCount - 2).selected = false;
                hand.tiles.get(hand.tileCount - 3).selected = false;
                hand.tileCount -= 3;
                break;
            case 2:
                for (handIdx = 0; handIdx < hand.tileCount; ++handIdx) {
                    // Seat 2 moves left by three side tile widths plus 8, the mirror of seat 0's
                    // shift.
                    hand.tiles.get(handIdx).x -= (rules.sideTileWidth * 3 + 8);
                }
                hand.tiles.get(hand.tileCount - 1).selected = false;
                hand.tiles.get(hand.tileCount - 2).selected = false;
                hand.tiles.get(hand.tileCount - 3).selected = false;
                hand.tileCount -= 3;
                break;
            case 3:
                for (handIdx = 0; handIdx < hand.tileCount; ++handIdx) {
                    // Seat 3 moves up by (sideTileHeight + 3) * 3, e.g. 20 gives 69.
                    hand.tiles.get(handIdx).y -= (rules.sideTileHeight + 3) * 3;
                }
                hand.tiles.get(hand.tileCount - 1).selected = false;
                hand.tiles.get(hand.tileCount - 2).selected = false;
                hand.tiles.get(hand.tileCount - 3).selected = false;
                hand.tileCount -= 3;
                break;
        }
        // The slot is marked flipped before slotCount is bumped, so slotCount - 1 in the logs
        // below names the slot just filled. A seat outside 0 to 3 still gets a slot even though no
        // tiles were removed.
        hand.slots.get(hand.slotCount).flipped = true;
        hand.slotCount++;
        // With this cleared, a following code 128 action cannot take its winning tile from
        // screenSize; only huSeat remains as a source.
        state.screenSize.selected = false;
        Logger.log("倒铺 杠牌seatindex = " + seat + " optCount = " + hand.slotCount + " draw = " + hand.slots.get(hand.slotCount - 1).flipped);
        Logger.log("倒铺 draw = " + hand.slots.get(hand.slotCount - 1).flipped);
        Logger.log("倒铺 x = " + hand.slots.get(hand.slotCount - 1).width);
        Logger.log("倒铺 y = " + hand.slots.get(hand.slotCount - 1).height);
        Logger.log("倒铺 mj_value = " + hand.slots.get(hand.slotCount - 1).count);
    }

    public final void releaseContext() {
        context = null;
    }

    /**
     * opAndMj12 packs the operation code in its upper 16 bits and the first tile in its low 12.
     * mj345 packs the second tile in bits 16 to 27 and the third in its low 12. draw is used only
     * by code 128. Codes other than 4, 8, 16, 32, 64 and 128 change nothing beyond clearing
     * isDiscarding.
     */
    public final void applyAction(byte seat, int opAndMj12, int mj345, GameState state, byte draw, RuleSet rules) {
        // Cleared up front; only codes 16, 32 and 64 set it again, and only for seat 0 in modes 0
        // and 2.
        state.isDiscarding = false;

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
            // to 1. Code 8 also sets isPlaying when the local seat acts in modes 0 and 2.
            case 4:
                state.currentSeat = 1;
                applyMeld(state, seat, mj1, mj2, rules, opt);

                // Opponent seats 1 to 3 map to openTiles rows 0 to 2, and column 6 belongs to
                // codes 4 and 8. If the flag is clear it is only set; if it is already set, the
                // matching openCounts entry is reset to 0 instead. Seat 0 has no row and is
                // skipped.
                if (seat > 0 && seat < 4) {
                    if (!state.openTiles[seat - 1][6].selected) {
                        state.openTiles[seat - 1][6].selected = true;
                    } else {
                        state.openCounts[seat - 1][6] = 0;
                    }
                }
                break;
            case 8:
                if ((GameConfig.gameType == 0 || 2 == GameConfig.gameType) && seat == 0) {
                    state.isPlaying = true;
                }

                state.currentSeat = 1;
                applyMeld(state, seat, mj1, mj2, rules, opt);

                if (seat > 0
                        && seat < 4) {
                    if (!state.openTiles[seat - 1][6].selected) {
                        state.openTiles[seat - 1][6].selected = true;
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
                if (GameConfig.gameType == 0 || 2 == GameConfig.gameType) {
                    if (seat == 0) {
                        state.isDiscarding = true;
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
                    if (!state.openTiles[seat - 1][7].selected) {
                        state.openTiles[seat - 1][7].selected = true;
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
                if (GameConfig.gameType == 0 || 2 == GameConfig.gameType) {
                    if (seat == 0) {
                        state.isDiscarding = true;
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
                            if (!state.openTiles[seat - 1][5].selected) {
                                state.openTiles[seat - 1][5].selected = true;
                            } else {
                                state.openCounts[seat - 1][5] = 0;
                            }
                        }
                    } else if (colors[1] != colors[2] && colors[1] > 4) {
                        GameConfig.seatData[seat][GameConfig.seatData[seat][18] * 2 + 18 - 1] = colors[1];
                        GameConfig.seatData[seat][GameConfig.seatData[seat][18] * 2 + 18] = 10;
                        addGangMeld(state, seat, mj1, rules);

                        if (seat > 0 && seat < 4) {
                            if (!state.openTiles[seat - 1][5].selected) {
                                state.openTiles[seat - 1][5].selected = true;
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
                            if (!state.openTiles[seat - 1][7].selected) {
                                state.openTiles[seat - 1][7].selected = true;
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
                if (GameConfig.gameType == 0 || 2 == GameConfig.gameType) {
                    if (seat == 0) {
                        state.isDiscarding = true;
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
                    if (!state.openTiles[seat - 1][7].selected) {
                        state.openTiles[seat - 1][7].selected = true;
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
                // and 2, and adds draw to drawRecord.
                state.currentSeat = 1;
                if (GameConfig.gameType == 0 || 2 == GameConfig.gameType) {
                    state.lastDiscardSeat = seat;
                }
                state.drawRecord += draw;
                // The winning tile id is taken from screenSize if it is selected, otherwise from
                // the slot that huSeat names. Either source is cleared after reading, so it is
                // used once. If neither applies, winTiles keeps its previous value.
                if (state.screenSize.selected
                        || state.huSeat != -1) {
                    short winMahjongBoxCode = 0;
                    if (state.screenSize.selected) {
                        winMahjongBoxCode = state.screenSize.getId();
                        state.screenSize.selected = false;
                    } else if (state.huSeat != -1) {
                        // huSeat packs a player index above bit 4 and a slot index in its low
                        // nibble. Example: huSeat = 0x23 reads players[2].slots[3].count and then
                        // zeroes that count.
                        winMahjongBoxCode = state.players[state.huSeat >> 4].slots.get(state.huSeat & 0x0F).count;
                        state.players[state.huSeat >> 4].slots.get(state.huSeat & 0x0F).count = 0;
                    }

                    state.winTiles = winMahjongBoxCode;
                }
                // Column 8 of openTiles tracks code 128 for seats 1 to 3, with the same
                // set-then-reset rule as the other codes.
                if (seat > 0
                        && seat < 4) {
                    if (!state.openTiles[seat - 1][8].selected) {
                        state.openTiles[seat - 1][8].selected = true;
                    } else {
                        state.openCounts[seat - 1][8] = 0;
                    }
                }
                break;
        }
    }
}
