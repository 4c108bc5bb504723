/*
 * Decides whether a hand of tiles is a winning hand and returns 128 or 0. check turns the tiles
 * into a 43-slot count array, with wild cards counted apart, and asks isCompleteWithPair whether
 * the tiles plus wilds split into one pair and groups of three. When that holds, it tests further
 * shapes and ORs HU_ bit flags into a result mask: a full rank-1-to-9 run in one suit
 * (checkSuitHu), and shapes built around huCard (checkDiscardHu and checkFlagPattern). The group
 * search is a pair of mutually recursive methods, searchMeldsFallback for triplets and searchMelds
 * for runs, which share the count array, a stack of records used to undo choices, and lists of
 * encoded states already known to fail. checkSuitHu and checkDiscardHu write their reduced counts
 * back into the caller's array on success, so check copies savedCounts back in before its later
 * retries.
 */
package com.fendatia;

import com.game.Hand;
import com.game.Tile;
import com.util.Logger;

public final class HuChecker {
    /**
     * Width of a records row: meld type, start slot, number of wild cards used, and up to three
     * slots that wild cards filled.
     */
    private byte RECORD_MAJIANG_LINE = 6;
    /**
     * Number of count slots, 0 to 42; every work copy in this class has this size.
     */
    private byte MAX_CARD_MAJIANG = 43;
    /**
     * Rows in the records stack, room for four melds; four times this value sizes each list of
     * dead-end states.
     */
    private byte MAX_RECORD_MAJIANG = 4;
    /**
     * Result bits ORed into check's mask: HU_OVER is bit 0, set for a complete hand with pair; the
     * others sit at bits 4, 8, 16, 17, 20, 24 and 29, and check tests some of them in groups
     * through hex masks.
     */
    private int HU_OVER = 1;
    private int HU_PINGHUQ = 16;
    private int HU_LU = 256;
    private int HU_SG = 65536;
    private int HU_AE = 131072;
    private int HU_BAO = 1048576;
    private int HU_BAD = 16777216;
    private int HU_WD = 536870912;
    /**
     * Type tags stored in records column 0: 3 marks a triplet and 1 a run.
     */
    private byte AAA = 3;
    private byte ABC = 1;
    private byte HANDCARD_MAX = 14;

    /**
     * Tile values carry the suit in bits 4 to 7 (16, 32, 64 or 128) and the rank in bits 0 to 3. A
     * tile whose low byte equals either wild card's low byte is counted as wild. huCard uses the
     * same encoding and is compared with the wild cards and with slot 25. mode 1 reduces the
     * result to HU_WD, and anyHu lets HU_OVER alone count as a win.
     */
    public final int check(Hand hand, int wildCard1, int wildCard2, int huCard, boolean anyHu, char mode) {
        int result = 0;
        // Sized 14, so a hand holding more tiles throws ArrayIndexOutOfBoundsException in the loop
        // below.
        int[] handCodes = new int[this.HANDCARD_MAX];
        int[] suit1Counts = new int[8];
        int[] suit2Counts = new int[10];
        int[] suit3Counts = new int[10];
        int[] suit4Counts = new int[10];
        // A one-element array, so that checkSuitHu and checkDiscardHu can write back the number of
        // wild cards they leave unused.
        int[] wildCount = new int[1];
        int[] counts = new int[this.MAX_CARD_MAJIANG];
        int[] savedCounts = new int[this.MAX_CARD_MAJIANG];
        int handIndex = 0;

        int k;
        for (k = 0; k < hand.tileCount; ++k) {
            handCodes[handIndex++] = ((Tile) hand.tiles.get(k)).getValue();
            // Only the low 8 bits are compared, so bits above 7 in a tile or wild value play no
            // part in the wild test.
            if ((wildCard1 & 255) != (((Tile) hand.tiles.get(k)).getValue() & 255) && (wildCard2 & 255) != (((Tile) hand.tiles.get(k)).getValue() & 255)) {
                // The high nibble picks the suit. A value with any other nibble, such as 48, falls
                // to default and is counted neither as a tile nor as a wild.
                switch (((Tile) hand.tiles.get(k)).getValue() & 240) {
                    case 16:
                        // suit1Counts has 8 entries, so a rank above 7 in suit 16 throws; the
                        // other suits accept ranks 0 to 9.
                        ++suit1Counts[((Tile) hand.tiles.get(k)).getValue() & 15];
                        break;
                    case 32:
                        ++suit2Counts[((Tile) hand.tiles.get(k)).getValue() & 15];
                        break;
                    case 64:
                        ++suit3Counts[((Tile) hand.tiles.get(k)).getValue() & 15];
                        break;
                    case 128:
                        ++suit4Counts[((Tile) hand.tiles.get(k)).getValue() & 15];
                        break;
                    default:
                        break;
                }
            } else {
                // wildCount[0] counts tiles matching either wild value together.
                ++wildCount[0];
            }
        }

        // counts layout: 0 = wild cards, 1..7 first suit, 10..18 second, 21..29 third, 32..40 fourth
        for (k = 0; k < 8; ++k) {
            // Slot 0 receives rank 0 of suit 16. The completeness checks replace slot 0 in their
            // copies with the wild count, so a rank-0 tile of suit 16 takes no part in them.
            counts[k] = suit1Counts[k];
        }

        // Slots 8, 19 and 30 stay zero between suits, so a run crossing from one suit into the
        // next has to fill the gap slot with a wild card.
        counts[8] = 0;

        for (k = 0; k < 10; ++k) {
            // Suit 32 rank r lands at slot r + 9, so ranks 1 to 9 fill slots 10 to 18; suits 64
            // and 128 follow the same pattern with offsets 20 and 31.
            counts[k + 9] = suit2Counts[k];
        }

        counts[19] = 0;

        for (k = 0; k < 10; ++k) {
            counts[k + 20] = suit3Counts[k];
        }

        counts[30] = 0;

        for (k = 0; k < 10; ++k) {
            counts[k + 31] = suit4Counts[k];
        }

        // Slots 41 and 42 pad the array so that a run starting at slot 40 can read slot + 2 in
        // bounds.
        counts[41] = 0;
        counts[42] = 0;

        // Snapshot of the whole hand. checkSuitHu and checkDiscardHu overwrite counts on success,
        // and the later retries copy this back first.
        for (k = 0; k < 43; ++k) {
            savedCounts[k] = counts[k];
        }

        // Gate for everything else: if the tiles and wilds do not split into a pair and melds,
        // result stays 0.
        if (this.isCompleteWithPair(counts, wildCount[0]) != 0) {
            result |= this.HU_OVER;
            // mode is compared with the char value 1, not the digit '1'. For mode 1 the block is
            // skipped and result becomes exactly HU_WD, which drops HU_OVER.
            if (mode != 1) {
                // HU_BAD marks a complete hand that holds no wild cards.
                if (wildCount[0] == 0) {
                    result |= this.HU_BAD;
                }

                // Turns index 0 of the three ten-entry suit arrays into each suit's total tile
                // count over ranks 0 to 9. Suit 16 is not summed and is never tested for a full
                // run below.
                for (k = 1; k < 10; ++k) {
                    suit2Counts[0] += suit2Counts[k];
                    suit3Counts[0] += suit3Counts[k];
                    suit4Counts[0] += suit4Counts[k];
                }

                // The wild count before any checkSuitHu call; it is used for the HU_BAO test and
                // to restore wildCount later, since checkSuitHu may lower wildCount[0].
                int wilds = wildCount[0];
                int suitHuMask;
                // A one-to-nine run needs nine tiles, so a suit is tried only when its total plus
                // the wild cards reaches 9; for example, 7 tiles of suit 32 and 2 wilds make 9 and
                // qualify. Suits are tried in the order the nested branches give, and the first
                // run that checkSuitHu accepts ends the search.
                if (suit2Counts[0] + wildCount[0] >= 9) {
                    suitHuMask = 32;
                    // On success checkSuitHu has removed the nine run tiles from counts and
                    // lowered wildCount[0] by the wilds it used, so the later pattern tests see
                    // only the rest of the hand.
                    if (this.checkSuitHu(counts, huCard, wildCount, 32) != 0) {
                        result |= this.HU_LU;
                        // HU_BAO needs at least one wild card in the hand and the first wild
                        // card's suit nibble equal to the run's suit.
                        if (wilds != 0 && 32 == (wildCard1 & 240)) {
                            result |= this.HU_BAO;
                        }
                    } else if (suit3Counts[0] + wildCount[0] >= 9) {
                        suitHuMask = 64;
                        if (this.checkSuitHu(counts, huCard, wildCount, 64) != 0) {
                            result |= this.HU_LU;
                            if (wilds != 0 && 64 == (wildCard1 & 240)) {
                                result |= this.HU_BAO;
                            }
                        } else if (suit4Counts[0] + wildCount[0] >= 9) {
                            suitHuMask = 128;
                            if (this.checkSuitHu(counts, huCard, wildCount, 128) != 0) {
                                result |= this.HU_LU;
                                if (wilds != 0 && 128 == (wildCard1 & 240)) {
                                    result |= this.HU_BAO;
                                }
                            }
                        }
                    } else if (suit4Counts[0] + wildCount[0] >= 9) {
                        suitHuMask = 128;
                        if (this.checkSuitHu(counts, huCard, wildCount, 128) != 0) {
                            result |= this.HU_LU;
                            if (wilds != 0 && 128 == (wildCard1 & 240)) {
                                result |= this.HU_BAO;
                            }
                        }
                    }
                } else if (suit3Counts[0] + wildCount[0] >= 9) {
                    suitHuMask = 64;
                    if (this.checkSuitHu(counts, huCard, wildCount, 64) != 0) {
                        result |= this.HU_LU;
                        if (wilds != 0 && 64 == (wildCard1 & 240)) {
                            result |= this.HU_BAO;
                        }
                    } else if (suit2Counts[0] + wildCount[0] >= 9) {
                        suitHuMask = 32;
                        if (this.checkSuitHu(counts, huCard, wildCount, 32) != 0) {
                            result |= this.HU_LU;
                            if (wilds != 0 && 32 == (wildCard1 & 240)) {
                                result |= this.HU_BAO;
                            }
                        } else if (suit4Counts[0] + wildCount[0] >= 9) {
                            suitHuMask = 128;
                            if (this.checkSuitHu(counts, huCard, wildCount, 128) != 0) {
                                result |= this.HU_LU;
                                if (wilds != 0 && 128 == (wildCard1 & 240)) {
                                    result |= this.HU_BAO;
                                }
                            }
                        }
                    } else if (suit4Counts[0] + wildCount[0] >= 9) {
                        suitHuMask = 128;
                        if (this.checkSuitHu(counts, huCard, wildCount, 128) != 0) {
                            result |= this.HU_LU;
                            if (wilds != 0 && 128 == (wildCard1 & 240)) {
                                result |= this.HU_BAO;
                            }
                        }
                    }
                } else if (suit4Counts[0] + wildCount[0] >= 9) {
                    suitHuMask = 128;
                    if (this.checkSuitHu(counts, huCard, wildCount, 128) != 0) {
                        result |= this.HU_LU;
                        if (wilds != 0 && 128 == (wildCard1 & 240)) {
                            result |= this.HU_BAO;
                        }
                    } else if (suit4Counts[0] + wildCount[0] >= 9) {
                        suitHuMask = 64;
                        if (this.checkSuitHu(counts, huCard, wildCount, 64) != 0) {
                            result |= this.HU_LU;
                            if (wilds != 0 && 64 == (wildCard1 & 240)) {
                                result |= this.HU_BAO;
                            }
                        } else if (suit4Counts[0] + wildCount[0] >= 9) {
                            suitHuMask = 32;
                            if (this.checkSuitHu(counts, huCard, wildCount, 32) != 0) {
                                result |= this.HU_LU;
                                if (wilds != 0 && 32 == (wildCard1 & 240)) {
                                    result |= this.HU_BAO;
                                }
                            }
                        }
                    } else if (suit4Counts[0] + wildCount[0] >= 9) {
                        suitHuMask = 32;
                        if (this.checkSuitHu(counts, huCard, wildCount, 32) != 0) {
                            result |= this.HU_LU;
                            if (wilds != 0 && 32 == (wildCard1 & 240)) {
                                result |= this.HU_BAO;
                            }
                        }
                    }
                } else {
                    // suitHuMask keeps the last suit tried, whether or not checkSuitHu accepted
                    // it; only the value 64 is read below.
                    suitHuMask = 0;
                }

                // checkFlagPattern reads counts and wildCount without changing them. It returns 2
                // or 1 for its two accepted shapes and 0 for none.
                int flagResult = this.checkFlagPattern(counts, wildCard1, wildCard2, huCard, wildCount);
                if (flagResult == 2) {
                    // A flag result of 2 takes precedence over every other branch and adds both
                    // HU_PINGHUQ and HU_AE.
                    result = this.HU_PINGHUQ | result | this.HU_AE;
                } else if ((result & 3840) == 256) {
                    // checkDiscardHu works on the counts already reduced by the run, and on
                    // success it reduces counts and wildCount further.
                    int discardResult = this.checkDiscardHu(counts, wildCard1, wildCard2, huCard, wildCount);
                    if (discardResult != 0) {
                        if (discardResult == 1) {
                            result |= this.HU_SG;
                        } else if (discardResult == 2) {
                            result |= this.HU_AE;
                        }
                    } else if (flagResult == 1) {
                        result |= this.HU_PINGHUQ;
                    } else if (suitHuMask == 64) {
                        // 69 is suit nibble 64 with rank 5, which is slot 25 (5 + 20) in the
                        // counts layout, the slot that checkFlagPattern and checkSuitHu single
                        // out.
                        if ((huCard & 255) == 69) {
                            result |= this.HU_PINGHUQ;
                        } else if ((huCard & 255) == (wildCard1 & 255) || (huCard & 255) == (wildCard2 & 255)) {
                            for (k = 0; k < 43; ++k) {
                                counts[k] = savedCounts[k];
                            }

                            // wildCount[0] is set one below the saved count to match the wild now
                            // counted at slot 25; for example, 3 wilds become 2 wilds plus one
                            // extra tile at slot 25.
                            ++counts[25];
                            wildCount[0] = wilds - 1;
                            if (this.checkSuitHu(counts, 4165, wildCount, suitHuMask) != 0) {
                                result |= this.HU_PINGHUQ;
                            }

                            --counts[25];
                        }
                    }

                    // 983280 is 0xF00F0 (bits 4 to 7 and 16 to 19) and 15728640 is 0xF00000 (bits
                    // 20 to 23), so this runs only when none of HU_PINGHUQ, HU_SG, HU_AE or HU_BAO
                    // was set.
                    if ((983280 & result) == 0 && (15728640 & result) == 0) {
                        for (k = 0; k < 43; ++k) {
                            counts[k] = savedCounts[k];
                        }

                        // Both the counts and the wild count return to the whole hand, since
                        // earlier calls may have reduced them, so the flag shape is retried
                        // without the run removed.
                        wildCount[0] = wilds;
                        if (this.checkFlagPattern(counts, wildCard1, wildCard2, huCard, wildCount) == 2) {
                            // 15732480 is 0xF00F00, and clearing it drops HU_LU and HU_BAO, so the
                            // flag shape replaces the run result rather than adding to it.
                            result = ~15732480 & result | this.HU_PINGHUQ | this.HU_AE;
                        }
                    }
                } else if (flagResult == 1) {
                    // Without a run, shape 1 of checkFlagPattern alone adds HU_PINGHUQ, and
                    // checkDiscardHu is not tried.
                    result |= this.HU_PINGHUQ;
                } else {
                    // Here counts still holds the whole hand, because no checkSuitHu call
                    // succeeded on this path.
                    int discardResult = this.checkDiscardHu(counts, wildCard1, wildCard2, huCard, wildCount);
                    if (discardResult == 1) {
                        result |= this.HU_SG;
                    } else if (discardResult == 2) {
                        result |= this.HU_AE;
                    }
                }
            } else {
                result = this.HU_WD;
            }
        }

        // Without anyHu a win needs a bit above bit 3; with anyHu any set bit counts. For example,
        // a result of 1 (HU_OVER only) returns 0 when anyHu is false and 128 when it is true.
        if (!anyHu) {
            if ((result & ~15) > 0) {
                Logger.log("check: huPaiResult=" + result + ",flag=" + anyHu);
                return 128;
            }
        } else if (result > 0) {
            Logger.log("check: huPaiResult=" + result + ",flag=" + anyHu);
            return 128;
        }

        return 0;
    }

    /**
     * Returns 1 if the counts, with wilds wild cards, split into one pair and melds, and 0
     * otherwise. Each slot holding a tile is tried as the pair, from the lowest such slot upward,
     * and the rest goes to searchMeldsFallback. counts is only read; all changes go to a copy.
     */
    private int isCompleteWithPair(int[] counts, int wilds) {
        int result = 1;
        int[] work = new int[this.MAX_CARD_MAJIANG];
        int[] recordCount = new int[1];
        int[] aaaCount = new int[1];
        int[] abcCount = new int[1];

        // Finds the lowest slot in 1 to 40 that holds a tile; neither the pair nor the meld search
        // starts below it.
        int first = 1;
        while (true) {
            if (first > 40) {
                first = 0;
                break;
            }
            if (counts[first] > 0) {
                break;
            }
            first++;
        }

        // With no natural tiles, exactly two wild cards make the pair and the hand is complete.
        // Any other count is logged, first becomes 0, and the loop below starts from slot 0, the
        // wild slot.
        if (first > 40) {
            if (wilds == 2) {
                return result;
            }
            Logger.log("@@@@@出错：手上的牌出错\n");
        }

        for (int k = 0; k < this.MAX_CARD_MAJIANG; ++k) {
            work[k] = counts[k];
        }

        // From here slot 0 of the copy holds the wild count, and every meld search draws on it to
        // cover missing tiles.
        work[0] = wilds;

        // try every tile as the pair, then look for melds in the rest
        for (int pair = first; pair <= 40; ++pair) {
            // While natural tiles exist, the pair is only placed on a slot holding one, so two
            // wild cards alone are not tried as the pair.
            if (work[pair] > 0) {
                work[pair] -= 2;
                // A single tile plus one wild can still make the pair: work[pair] of 1 drops to
                // -1, and with one wild, -1 + 1 = 0 passes.
                if (work[pair] + work[0] >= 0) {
                    aaaCount[0] = 0;
                    abcCount[0] = 0;
                    // The shortfall is charged to slot 0. The tile slot itself stays negative,
                    // which the meld search passes over because it acts only on counts above 0.
                    if (work[pair] < 0) {
                        work[0] += work[pair];
                    }

                    recordCount[0] = 0;
                    // Fresh records and dead-end lists are made for each pair choice, so state
                    // from a failed choice does not carry over; aaaCount and abcCount are reset
                    // above for the same reason.
                    int[][] records = new int[this.MAX_RECORD_MAJIANG][this.RECORD_MAJIANG_LINE];
                    // searchMeldsFallback returns 40 (end) when the remaining tiles were placed
                    // and 0 on failure. On failure work is rebuilt from counts because the search
                    // may leave it part-changed, and the continue skips the += 2 below.
                    if (this.searchMeldsFallback(work, first, 40, records, recordCount, 1, new int[this.MAX_RECORD_MAJIANG * 4], aaaCount, new int[this.MAX_RECORD_MAJIANG * 4], abcCount) == 0) {
                        for (int k = 0; k < this.MAX_CARD_MAJIANG; ++k) {
                            work[k] = counts[k];
                        }

                        work[0] = wilds;
                        continue;
                    }

                    // The first pair choice whose rest splits into melds decides the result.
                    return result;
                }

                // Undoes the trial pair when even the wilds could not cover it.
                work[pair] += 2;
            }
        }

        return 0;
    }

    /**
     * Returns 1 if the counts, with wilds wild cards, split into melds alone with no pair, and 0
     * otherwise. An array with no natural tiles counts as complete whatever wilds holds.
     */
    private int isCompleteNoPair(int[] counts, int wilds) {
        int result = 1;
        int[] work = new int[this.MAX_CARD_MAJIANG];
        int[] recordCount = new int[1];
        int[] aaaCount = new int[1];
        int[] abcCount = new int[1];

        int index = 1;
        int first;
        while (true) {
            if (index > 40) {
                first = 0;
                break;
            }
            if (counts[index] > 0) {
                first = index;
                break;
            }
            index++;
        }

        if (index <= 40) {
            for (int k = 0; k < this.MAX_CARD_MAJIANG; ++k) {
                work[k] = counts[k];
            }

            work[0] = wilds;

            // Each pass runs the search from first on a copy that is restored after a failure, and
            // the first success returns 1.
            for (int attempt = first; attempt <= 40; ++attempt) {
                aaaCount[0] = 0;
                abcCount[0] = 0;
                recordCount[0] = 0;
                int[][] records = new int[this.MAX_RECORD_MAJIANG][this.RECORD_MAJIANG_LINE];
                if (this.searchMeldsFallback(work, first, 40, records, recordCount, 1, new int[this.MAX_RECORD_MAJIANG * 4], aaaCount, new int[this.MAX_RECORD_MAJIANG * 4], abcCount) != 0) {
                    return result;
                }

                for (int k = 0; k < this.MAX_CARD_MAJIANG; ++k) {
                    work[k] = counts[k];
                }

                work[0] = wilds;
            }

            return 0;
        }

        return result;
    }

    // Searches for triplets (AAA); returns end on success and 0 on failure.
    private int searchMeldsFallback(int[] counts, int index, int end, int[][] records, int[] recordCount, int state, int[] aaaNotDeal, int[] aaaCount, int[] abcNotDeal, int[] abcCount) {
        // Steps past empty and negative slots. If no slot above 0 is found before end, everything
        // was placed and end is returned.
        do {
            if (counts[index] > 0) {
                for (int n = 0; n < aaaCount[0]; ++n) {
                    // Each triplet dead-end entry encodes a slot as (count << 8) + slot; for
                    // example, 3 tiles at slot 12 give 780. Meeting a recorded state means this
                    // path already failed, so the last meld is popped and undone before the search
                    // goes on.
                    if ((counts[index] << 8) + index == aaaNotDeal[n]) {
                        if (recordCount[0] <= 0) {
                            return 0;
                        }

                        --recordCount[0];
                        if (recordCount[0] < 0) {
                            return 0;
                        }

                        // Columns 0 to 2 give the type, start slot and wilds used; the row is then
                        // cleared so it can be reused.
                        int type = records[recordCount[0]][0];
                        index = records[recordCount[0]][1];
                        int usedWilds = records[recordCount[0]][2];
                        records[recordCount[0]][0] = 0;
                        records[recordCount[0]][1] = 0;
                        records[recordCount[0]][2] = 0;
                        records[recordCount[0]][3] = 0;
                        records[recordCount[0]][4] = 0;
                        records[recordCount[0]][5] = 0;
                        // Undoing a triplet gives back its three tiles and its wilds, records the
                        // restored state as a dead end, and then tries a run from that slot
                        // through searchMelds.
                        if (type == this.AAA) {
                            counts[index] += 3;
                            counts[0] = usedWilds + counts[0];
                            aaaNotDeal[aaaCount[0]] = (counts[index] << 8) + index;
                            if (aaaCount[0] < this.MAX_RECORD_MAJIANG * 4) {
                                ++aaaCount[0];
                            } else {
                                Logger.log("出错：(pAAACanNotDeal[0]) = " + aaaCount[0] + ", 超出了 %d" + this.MAX_RECORD_MAJIANG * 4);
                            }

                            if (this.searchMelds(counts, index, end, records, recordCount, state, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                                return end;
                            }
                        } else {
                            // Any tag other than AAA or ABC, such as an empty row, ends the search
                            // as a failure.
                            if (type != this.ABC) {
                                return 0;
                            }

                            ++counts[index];
                            ++counts[index + 1];
                            ++counts[index + 2];
                            counts[0] = usedWilds + counts[0];
                            // Run states pack the start slot and three counts as start + (c0 << 8)
                            // + (c1 << 12) + (c2 << 16); for example, counts 1, 1, 1 from slot 10
                            // give 10 + 256 + 4096 + 65536 = 69898.
                            abcNotDeal[abcCount[0]] = (counts[index] << 8) + index + (counts[index + 1] << 12) + (counts[index + 2] << 16);
                            if (abcCount[0] < this.MAX_RECORD_MAJIANG * 4) {
                                ++abcCount[0];
                            } else {
                                Logger.log("出错：(pABCCanNotDeal[]) =" + abcCount[0] + ", 超出了 %d" + this.MAX_RECORD_MAJIANG * 4);
                            }

                            if (this.searchMeldsFallback(counts, index, end, records, recordCount, state, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                                return end;
                            }
                        }
                    }
                }

                if (index > end) {
                    return end;
                }

                // Tries a triplet at the lowest slot holding tiles, with wilds covering a
                // shortfall; for example, 2 tiles and 1 wild give -1 + 1 = 0 and succeed.
                counts[index] -= 3;
                if (counts[index] + counts[0] < 0) {
                    counts[index] += 3;
                    // state 0 means the run alternative at this point has already failed, so the
                    // search steps back by undoing the last recorded meld. With state 1 it first
                    // tries a run here through searchMelds in state 0.
                    if (state == 0) {
                        // backtrack: undo the last recorded meld
                        --recordCount[0];
                        // An empty records stack leaves no earlier choice to revise, so the search
                        // fails back to its caller.
                        if (recordCount[0] < 0) {
                            return 0;
                        }

                        int type = records[recordCount[0]][0];
                        int start = records[recordCount[0]][1];
                        int usedWilds = records[recordCount[0]][2];
                        records[recordCount[0]][0] = 0;
                        records[recordCount[0]][1] = 0;
                        records[recordCount[0]][2] = 0;
                        records[recordCount[0]][3] = 0;
                        records[recordCount[0]][4] = 0;
                        records[recordCount[0]][5] = 0;
                        if (type == this.AAA) {
                            counts[start] += 3;
                            counts[0] = usedWilds + counts[0];
                            aaaNotDeal[aaaCount[0]] = (counts[start] << 8) + start;
                            if (aaaCount[0] < this.MAX_RECORD_MAJIANG * 4) {
                                ++aaaCount[0];
                            } else {
                                Logger.log("出错：(pAAACanNotDeal[0]) =" + aaaCount[0] + ", 超出了 %d" + this.MAX_RECORD_MAJIANG * 4);
                            }

                            if (this.searchMelds(counts, start, end, records, recordCount, state, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                                return end;
                            }
                        } else {
                            if (type != this.ABC) {
                                return 0;
                            }

                            ++counts[start];
                            ++counts[start + 1];
                            ++counts[start + 2];
                            counts[0] = usedWilds + counts[0];
                            abcNotDeal[abcCount[0]] = (counts[start] << 8) + start + (counts[start + 1] << 12) + (counts[start + 2] << 16);
                            if (abcCount[0] < this.MAX_RECORD_MAJIANG * 4) {
                                ++abcCount[0];
                            } else {
                                Logger.log("出错：(pABCCanNotDeal[]) =" + abcCount[0] + ", 超出了 %d" + this.MAX_RECORD_MAJIANG * 4);
                            }

                            if (this.searchMeldsFallback(counts, start, end, records, recordCount, state, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                                return end;
                            }
                        }
                    } else if (this.searchMelds(counts, index, end, records, recordCount, 0, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                        return end;
                    }
                } else {
                    // Records the triplet with its start slot. When wilds filled it, column 2
                    // holds how many and column 3 the slot, and slot 0 pays for them while the
                    // tile slot stays negative.
                    records[recordCount[0]][0] = this.AAA;
                    records[recordCount[0]][1] = index;
                    if (counts[index] < 0) {
                        counts[0] += counts[index];
                        records[recordCount[0]][2] = 0 - counts[index];
                        records[recordCount[0]][3] = index;
                    }

                    // The stack holds four rows; when it is full the row is logged and recordCount
                    // is not advanced.
                    if (recordCount[0] < this.MAX_RECORD_MAJIANG) {
                        ++recordCount[0];
                    } else {
                        Logger.log("dealAAA()函数操作出错，record[][]记录超出了MAX_RECORD_MAJIANG = %d\n" + this.MAX_RECORD_MAJIANG);
                    }

                    // After a triplet the search continues from the same slot through searchMelds
                    // in state 1, so the next group may be a run or a triplet.
                    if (this.searchMelds(counts, index, end, records, recordCount, 1, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                        return end;
                    }
                }

                // Reached only when neither choice at this slot led to end.
                return 0;
            }
        } while (++index < end);

        return end;
    }

    // Searches for sequences (ABC); returns end on success and 0 on failure.
    private int searchMelds(int[] counts, int index, int end, int[][] records, int[] recordCount, int state, int[] aaaNotDeal, int[] aaaCount, int[] abcNotDeal, int[] abcCount) {
        // Does the same scan and dead-end check as searchMeldsFallback, but the key covers three
        // consecutive slots because a run depends on all three.
        do {
            if (counts[index] > 0) {
                for (int n = 0; n < abcCount[0]; ++n) {
                    if ((counts[index] << 8) + index + (counts[index + 1] << 12) + (counts[index + 2] << 16) == abcNotDeal[n]) {
                        if (recordCount[0] <= 0) {
                            return 0;
                        }

                        --recordCount[0];
                        if (recordCount[0] < 0) {
                            return 0;
                        }

                        int type = records[recordCount[0]][0];
                        index = records[recordCount[0]][1];
                        int usedWilds = records[recordCount[0]][2];
                        records[recordCount[0]][0] = 0;
                        records[recordCount[0]][1] = 0;
                        records[recordCount[0]][2] = 0;
                        records[recordCount[0]][3] = 0;
                        records[recordCount[0]][4] = 0;
                        records[recordCount[0]][5] = 0;
                        if (type == this.AAA) {
                            counts[index] += 3;
                            counts[0] = usedWilds + counts[0];
                            aaaNotDeal[aaaCount[0]] = (counts[index] << 8) + index;
                            if (aaaCount[0] < this.MAX_RECORD_MAJIANG * 4) {
                                ++aaaCount[0];
                            } else {
                                Logger.log("出错：(pAAACanNotDeal[0]) = " + aaaCount[0] + ", 超出了 %d" + this.MAX_RECORD_MAJIANG * 4);
                            }

                            if (this.searchMelds(counts, index, end, records, recordCount, state, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                                return end;
                            }
                        } else {
                            if (type != this.ABC) {
                                return 0;
                            }

                            ++counts[index];
                            ++counts[index + 1];
                            ++counts[index + 2];
                            counts[0] = usedWilds + counts[0];
                            abcNotDeal[abcCount[0]] = (counts[index] << 8) + index + (counts[index + 1] << 12) + (counts[index + 2] << 16);
                            if (abcCount[0] < this.MAX_RECORD_MAJIANG * 4) {
                                ++abcCount[0];
                            } else {
                                Logger.log("出错：(pABCCanNotDeal[]) = " + abcCount[0] + "%d, 超出了 %d" + this.MAX_RECORD_MAJIANG * 4);
                            }

                            if (this.searchMeldsFallback(counts, index, end, records, recordCount, state, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                                return end;
                            }
                        }
                    }
                }

                // Runs are never started below slot 10, so tiles at slots 1 to 9 can only be
                // grouped as triplets: the state is marked and the search switches to
                // searchMeldsFallback in state 0.
                if (index < 10) {
                    abcNotDeal[abcCount[0]] = (counts[index] << 8) + index + (counts[index + 1] << 12) + (counts[index + 2] << 16);
                    if (abcCount[0] > this.MAX_RECORD_MAJIANG * 4) {
                        Logger.log("出错：(pABCCanNotDeal[]) =" + abcCount[0] + " 超出了 %d" + this.MAX_RECORD_MAJIANG * 4);
                    } else {
                        ++abcCount[0];
                    }

                    if (this.searchMeldsFallback(counts, index, end, records, recordCount, 0, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                        return end;
                    }

                    return 0;
                }

                if (index <= end) {
                    // Takes one tile from each of the three slots; each slot that goes negative
                    // costs one wild from slot 0.
                    for (int k = 0; k < 3; ++k) {
                        --counts[index + k];
                    }

                    if (counts[index] < 0) {
                        --counts[0];
                    }

                    if (counts[index + 1] < 0) {
                        --counts[0];
                    }

                    if (counts[index + 2] < 0) {
                        --counts[0];
                    }

                    // Not enough wilds: the wilds taken and the three tiles are all given back
                    // before another choice is made.
                    if (counts[0] < 0) {
                        if (counts[index] < 0) {
                            ++counts[0];
                        }

                        if (counts[index + 1] < 0) {
                            ++counts[0];
                        }

                        if (counts[index + 2] < 0) {
                            ++counts[0];
                        }

                        ++counts[index];
                        ++counts[index + 1];
                        ++counts[index + 2];
                        // As in searchMeldsFallback, state 0 means the triplet alternative already
                        // failed here, so the last meld is undone; otherwise a triplet is tried at
                        // this slot in state 0.
                        if (state == 0) {
                            // backtrack: undo the last recorded meld
                            --recordCount[0];
                            if (recordCount[0] < 0) {
                                return 0;
                            }

                            int type = records[recordCount[0]][0];
                            int start = records[recordCount[0]][1];
                            int usedWilds = records[recordCount[0]][2];
                            records[recordCount[0]][0] = 0;
                            records[recordCount[0]][1] = 0;
                            records[recordCount[0]][2] = 0;
                            records[recordCount[0]][3] = 0;
                            records[recordCount[0]][4] = 0;
                            records[recordCount[0]][5] = 0;
                            if (type == this.AAA) {
                                counts[start] += 3;
                                counts[0] = usedWilds + counts[0];
                                aaaNotDeal[aaaCount[0]] = (counts[start] << 8) + start;
                                if (aaaCount[0] < this.MAX_RECORD_MAJIANG * 4) {
                                    ++aaaCount[0];
                                } else {
                                    Logger.log("出错：(pAAACanNotDeal[0]) = " + aaaCount[0] + ", 超出了 %d" + this.MAX_RECORD_MAJIANG * 4);
                                }

                                if (this.searchMelds(counts, start, end, records, recordCount, state, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                                    return end;
                                }
                            } else {
                                if (type != this.ABC) {
                                    return 0;
                                }

                                ++counts[start];
                                ++counts[start + 1];
                                ++counts[start + 2];
                                counts[0] = usedWilds + counts[0];
                                abcNotDeal[abcCount[0]] = (counts[start] << 8) + start + (counts[start + 1] << 12) + (counts[start + 2] << 16);
                                if (abcCount[0] < this.MAX_RECORD_MAJIANG * 4) {
                                    ++abcCount[0];
                                } else {
                                    Logger.log("出错：(pABCCanNotDeal[]) = " + abcCount[0] + ", 超出了 %d" + this.MAX_RECORD_MAJIANG * 4);
                                }

                                if (this.searchMeldsFallback(counts, start, end, records, recordCount, state, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                                    return end;
                                }
                            }
                        } else if (this.searchMeldsFallback(counts, index, end, records, recordCount, 0, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                            return end;
                        }
                    } else {
                        // Columns 3 to 5 name the slots that wilds filled; for example, a run from
                        // slot 21 with slot 22 empty stores 1 in column 2 and 22 in column 4.
                        records[recordCount[0]][0] = this.ABC;
                        records[recordCount[0]][1] = index;
                        if (counts[index] < 0) {
                            records[recordCount[0]][2]++;
                            records[recordCount[0]][3] = index;
                        }

                        if (counts[index + 1] < 0) {
                            records[recordCount[0]][2]++;
                            records[recordCount[0]][4] = index + 1;
                        }

                        if (counts[index + 2] < 0) {
                            records[recordCount[0]][2]++;
                            records[recordCount[0]][5] = index + 2;
                        }

                        if (recordCount[0] < this.MAX_RECORD_MAJIANG) {
                            ++recordCount[0];
                        } else {
                            Logger.log("dealABC()函数操作出错，record[][]记录超出了MAX_RECORD_MAJIANG = " + this.MAX_RECORD_MAJIANG);
                        }

                        // After a run the search goes on from the same slot with triplets first,
                        // in state 1.
                        if (this.searchMeldsFallback(counts, index, end, records, recordCount, 1, aaaNotDeal, aaaCount, abcNotDeal, abcCount) == end) {
                            return end;
                        }
                    }

                    return 0;
                }

                // Reached only when the slot index has passed the end bound.
                return end;
            }
        } while (++index < end);

        return end;
    }

    /**
     * Returns nonzero when ranks 1 to 9 of the suit can each be laid out once, with wilds filling
     * gaps, and the rest still forms a complete hand with pair. On success it writes the rest into
     * counts and the wilds left into counts[0] and wildCount[0]; on failure both stay untouched.
     * Suit 64 may return 2 instead of 1, and any suit other than 32, 64 or 128 returns 0.
     */
    private int checkSuitHu(int[] counts, int huCard, int[] wildCount, int suit) {
        int result = 1;
        int[] work = new int[this.MAX_CARD_MAJIANG];

        // Slot 0 is not copied from counts; the wild count takes its place.
        for (int k = 1; k < this.MAX_CARD_MAJIANG; ++k) {
            work[k] = counts[k];
        }

        work[0] = wildCount[0];
        int wilds = wildCount[0];

        // take one of each of the nine tiles of the suit, filling gaps with wild cards
        switch (suit & 240) {
            case 32: {
                int k;
                // Slots 10 to 18 are ranks 1 to 9 of suit 32. Each missing rank costs one wild,
                // and running out breaks early so k stays below 19 and the test fails; for
                // example, with ranks 3 and 7 missing and 1 wild, the second gap takes wilds to
                // -1.
                for (k = 10; k < 19; ++k) {
                    if (work[k] > 0) {
                        --work[k];
                    } else if (--wilds < 0) {
                        break;
                    }
                }

                // isCompleteWithPair sees the hand minus the nine run tiles, with only the wilds
                // that remain.
                if (k == 19 && this.isCompleteWithPair(work, wilds) != 0) {
                    for (int j = 1; j < this.MAX_CARD_MAJIANG; ++j) {
                        counts[j] = work[j];
                    }

                    counts[0] = wilds;
                    wildCount[0] = wilds;
                    return result;
                }
                break;
            }
            case 64: {
                int k;
                for (k = 21; k < 30; ++k) {
                    if (work[k] > 0) {
                        --work[k];
                    } else if (--wilds < 0) {
                        break;
                    }
                }

                if (k == 30 && this.isCompleteWithPair(work, wilds) != 0) {
                    for (int j = 1; j < this.MAX_CARD_MAJIANG; ++j) {
                        counts[j] = work[j];
                    }

                    counts[0] = wilds;
                    wildCount[0] = wilds;
                    // Since wildCount[0] has just been set to wilds, the right side of the &&
                    // holds. The result is therefore 2 exactly when huCard's low byte is 69 (slot
                    // 25), and 1 otherwise.
                    if ((huCard & 255) != 69 && (wilds >= wildCount[0] || work[25] != 0)) {
                        return result;
                    }

                    return 2;
                }
                break;
            }
            case 128: {
                int k;
                for (k = 32; k < 41; ++k) {
                    if (work[k] > 0) {
                        --work[k];
                    } else if (--wilds < 0) {
                        break;
                    }
                }

                // Suit 128 uses slots 32 to 40 in the same way.
                if (k == 41 && this.isCompleteWithPair(work, wilds) != 0) {
                    for (int j = 1; j < this.MAX_CARD_MAJIANG; ++j) {
                        counts[j] = work[j];
                    }

                    counts[0] = wilds;
                    wildCount[0] = wilds;
                    return result;
                }
                break;
            }
            default:
                break;
        }

        return 0;
    }

    /**
     * Tests shapes built around huCard. It first takes huCard out of the hand, spending a wild
     * when its slot is empty or when huCard is itself wild. It returns 2 if two more wilds can be
     * set aside and the rest forms a complete hand with pair, 1 if one more wild can be set aside
     * and the rest forms melds without a pair, and 0 otherwise. On success counts and wildCount
     * receive the reduced hand.
     */
    private int checkDiscardHu(int[] counts, int wildCard1, int wildCard2, int huCard, int[] wildCount) {
        int result = 0;
        int[] work = new int[this.MAX_CARD_MAJIANG];

        for (int k = 0; k < this.MAX_CARD_MAJIANG; ++k) {
            work[k] = counts[k];
        }

        work[0] = wildCount[0];
        int wilds = wildCount[0];
        // A huCard equal to a wild card is taken from the wild count rather than from a slot.
        if ((huCard & 255) != (wildCard1 & 255) && (huCard & 255) != (wildCard2 & 255)) {
            int slot;
            // An unrecognised suit nibble gives slot -1, and then nothing is taken out for huCard.
            switch (huCard & 240) {
                case 16:
                    slot = huCard & 15;
                    break;
                case 32:
                    // Same slot layout as check: rank plus 0, 9, 20 or 31 by suit.
                    slot = (huCard & 15) + 9;
                    break;
                case 64:
                    slot = (huCard & 15) + 20;
                    break;
                case 128:
                    slot = (huCard & 15) + 31;
                    break;
                default:
                    slot = -1;
                    break;
            }

            // remove the winning tile, using a wild card when it is missing
            if (slot >= 0 && --work[slot] < 0) {
                // For example, if huCard maps to slot 14 holding 0 tiles, work[14] drops to -1, so
                // one wild is spent instead and the slot goes back to 0.
                --wilds;
                ++work[slot];
            }
        } else {
            --wilds;
        }

        // wilds may already be negative here, when huCard was missing and no wilds were held; then
        // both branches are skipped and 0 is returned.
        if (wilds - 2 >= 0) {
            int remaining = wilds - 2;
            if (this.isCompleteWithPair(work, remaining) != 0) {
                for (int k = 0; k < this.MAX_CARD_MAJIANG; ++k) {
                    counts[k] = work[k];
                }

                counts[0] = remaining;
                wildCount[0] = remaining;
                return 2;
            }

            // This equals wilds - 1, so the no-pair test sets aside one wild instead of two. For
            // example, 3 wilds left after removing huCard try the pair test with 1 wild, then the
            // no-pair test with 2.
            int remainingNoPair = remaining + 2 - 1;
            if (this.isCompleteNoPair(work, remainingNoPair) != 0) {
                for (int k = 0; k < this.MAX_CARD_MAJIANG; ++k) {
                    counts[k] = work[k];
                }

                counts[0] = remainingNoPair;
                wildCount[0] = remainingNoPair;
                return 1;
            }
        } else if (wilds - 1 >= 0) {
            int remaining = wilds - 1;
            if (this.isCompleteNoPair(work, remaining) != 0) {
                for (int k = 0; k < this.MAX_CARD_MAJIANG; ++k) {
                    counts[k] = work[k];
                }

                counts[0] = remaining;
                wildCount[0] = remaining;
                return 1;
            }
        }

        return result;
    }

    /**
     * Returns nonzero only when huCard's low byte is 69 or matches a wild card, and 0 otherwise.
     * Shape 2 sets aside three slot-25 tiles drawn from huCard, wilds and natural tiles, and needs
     * the rest to be complete with a pair. Shape 1 sets aside one tile each from slots 24, 25 and
     * 26 instead. It reads counts and wildCount but changes only its own copy.
     */
    private int checkFlagPattern(int[] counts, int wildCard1, int wildCard2, int huCard, int[] wildCount) {
        int result = 0;
        int[] work = new int[this.MAX_CARD_MAJIANG];

        for (int k = 0; k < this.MAX_CARD_MAJIANG; ++k) {
            work[k] = counts[k];
        }

        work[0] = wildCount[0];
        int wilds = wildCount[0];
        if ((huCard & 255) == 69 || (huCard & 255) == (wildCard1 & 255) || (huCard & 255) == (wildCard2 & 255)) {
            if ((huCard & 255) != (wildCard1 & 255) && (huCard & 255) != (wildCard2 & 255)) {
                // huCard is a natural slot-25 tile here: two wilds go, plus one more slot-25 tile,
                // natural if present and otherwise a third wild.
                wilds -= 2;
                if (work[25] - 1 >= 0) {
                    --work[25];
                } else {
                    --wilds;
                }
            } else {
                // huCard is wild: three wilds go, but when the wild value is itself 69 and slot 25
                // holds a tile, that natural tile replaces one of them.
                wilds -= 3;
                if ((huCard & 255) == 69 && work[25] > 0) {
                    --work[25];
                    ++wilds;
                }
            }

            // Falls back to the 24-25-26 shape when the wilds ran out or the rest is not complete.
            if (wilds < 0 || this.isCompleteWithPair(work, wilds) == 0) {
                for (int k = 0; k < this.MAX_CARD_MAJIANG; ++k) {
                    work[k] = counts[k];
                }

                work[0] = wildCount[0];
                int remaining = wildCount[0];
                if ((huCard & 255) != (wildCard1 & 255) && (huCard & 255) != (wildCard2 & 255)) {
                    // A natural huCard is taken from slot 25. A wild huCard costs one wild, which
                    // is again swapped for a natural slot-25 tile when its value is 69.
                    --work[25];
                } else {
                    --remaining;
                    if ((huCard & 255) == 69 && work[25] > 0) {
                        --work[25];
                        ++remaining;
                    }
                }

                // Slots 24 and 26 each give one natural tile or cost one wild; for example, with
                // work[24] at 0, work[26] at 1 and 1 wild, remaining drops to 0 and the test still
                // runs.
                if (work[24] - 1 >= 0) {
                    --work[24];
                } else {
                    --remaining;
                }

                if (remaining >= 0) {
                    if (work[26] - 1 >= 0) {
                        --work[26];
                    } else {
                        --remaining;
                    }

                    if (remaining >= 0 && this.isCompleteWithPair(work, remaining) != 0) {
                        return 1;
                    }
                }

                return result;
            }

            // The three-slot-25 shape succeeded with the rest complete.
            result = 2;
        }

        return result;
    }
}
