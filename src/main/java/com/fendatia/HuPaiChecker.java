/*
 * Decides whether a hand of tile values is a winning hand and which extra shapes it also fits,
 * folding the findings into bit flags that check turns into 128 or 0. check counts tiles into a
 * 43-slot array and a wild count; canWinWithPair removes a pair and lets the mutually recursive
 * searchMeldsAlt (triplets) and searchMelds (sequences) use up the rest, with wilds covering gaps.
 * The two searches share the counts, a record stack of placed melds and two lists of failed states
 * through array arguments. canCompleteSuit and tryDiscardWin overwrite counts on success, so check
 * restores a saved copy before later tests.
 */
package com.fendatia;

import com.game.Hand;
import com.game.Tile;
import com.util.Logger;

/**
 * Every field is set only by its initializer and no method writes one, so calls to check share no
 * state; all working arrays are created inside each call.
 */
public final class HuPaiChecker {
   /**
    * Columns per meld record: type, start slot, wilds used, then the slots that a wild filled for
    * the first, second and third tile of the meld, left at 0 where a real tile was used.
    */
   private byte recordCols = 6;
   /**
    * Slots in the count array: the suits sit at 0–7, 9–18, 20–29 and 31–40, slots 8, 19, 30, 41
    * and 42 stay zero, and the helpers put the wild count in slot 0 of their working copies. Slots
    * 41 and 42 let a sequence starting at slot 40 read two slots past it without leaving the
    * array.
    */
   private byte tileKindCount = 43;
   /**
    * Capacity of the meld record stack; each of the two failed-state lists is sized to four times
    * this, 16 entries.
    */
   private byte maxRecord = 4;
   /**
    * Each flag is a single bit, grouped by hex digit. check tests them through the masks
    * 0xf00, 0xf00f0, 0xf00000 and ~15, so moving a flag to another digit changes those tests.
    */
   private int flagBase = 1;
   private int flagPingHu = 16;
   private int flagSuitMatch = 256;
   private int flagSequence = 65536;
   private int flagSpecial = 131072;
   private int flagFlush = 1048576;
   private int flagNoExtra = 16777216;
   /**
    * Type codes written to column 0 of a record; a cleared row has type 0, which the undo paths
    * treat as failure and return 0.
    */
   private byte tripletType = 3;
   private byte sequenceType = 1;
   /**
    * Length of handTiles in check, which receives one entry per tile in the hand.
    */
   private byte handSize = 14;

   // Tries every tile kind as the pair and checks whether the rest splits into melds.
   private int canWinWithPair(int[] counts, int wildCount) {
      // Works on a copy, so the caller's counts are left unchanged; each failed pair choice
      // rebuilds the copy from counts.
      int[] work = new int[this.tileKindCount];
      int[] recordCount = new int[1];
      int[] tripletFailCount = new int[1];
      int[] sequenceFailCount = new int[1];
      // Finds the lowest slot from 1 to 40 holding a real tile; both the pair loop and the meld
      // search start there, because every lower slot is empty.
      int first = 1;

      while(true) {
         if(first > 40) {
            first = 0;
            break;
         }

         if(counts[first] > 0) {
            break;
         }

         ++first;
      }

      // No real tile is left: exactly two wilds form the pair on their own and the hand wins. Any
      // other all-wild count is logged and the code goes on with first set to 0.
      if(first > 40) {
         if(wildCount == 2) {
            return 1;
         }

         Logger.log("@@@@@出错：手上的牌出错\n");
      }

      for(int index = 0; index < this.tileKindCount; ++index) {
         work[index] = counts[index];
      }

      // Slot 0 carries the wilds still free, replacing whatever slot 0 held in counts; the search
      // draws on it for every shortfall.
      work[0] = wildCount;

      // Only slots with at least one real tile are tried as the pair, so two wilds alone make the
      // pair only in the all-wild case above.
      for(int pairIndex = first; pairIndex <= 40; ++pairIndex) {
         if(work[pairIndex] > 0) {
            work[pairIndex] -= 2;
            // Example: one tile in the slot and one wild give 1 - 2 = -1 and -1 + 1 = 0, so the
            // pair is allowed; the next step charges the missing tile to the wilds, leaving
            // work[0] at 0 and the slot at -1, which the search then skips.
            if(work[pairIndex] + work[0] >= 0) {
               tripletFailCount[0] = 0;
               sequenceFailCount[0] = 0;
               if(work[pairIndex] < 0) {
                  work[0] += work[pairIndex];
               }

               recordCount[0] = 0;
               // Each pair choice gets a fresh record stack and fresh failed-state lists. A
               // non-zero result means no real tile remains from first onwards; leftover wilds do
               // not block a win.
               if(this.searchMeldsAlt(work, first, 40, new int[this.maxRecord][this.recordCols], recordCount, 1, new int[this.maxRecord * 4], tripletFailCount, new int[this.maxRecord * 4], sequenceFailCount) == 0) {
                  // The search leaves work partly consumed, so it is rebuilt from counts, wild
                  // slot included, before the next pair is tried.
                  for(int index = 0; index < this.tileKindCount; ++index) {
                     work[index] = counts[index];
                  }

                  work[0] = wildCount;
                  continue;
               }

               return 1;
            }

            // Too few tiles even with wilds: the two are put back and the next slot is tried.
            work[pairIndex] += 2;
         }
      }

      return 0;
   }

   /**
    * Tests two fixed shapes around slot 25, the slot that value 69 maps to (69 & 240 = 64, (69 &
    * 15) + 20 = 25), with slots 24 and 26 beside it. Returns 2 when three units taken for slot 25
    * leave a winning hand, 1 when a 24-25-26 run does, and 0 otherwise, including when winTile is
    * neither 69 nor a wild. Neither counts nor wildCount is changed.
    */
   private int tryWinTile(int[] counts, int wildTile1, int wildTile2, int wildTile3, int wildTile4, int winTile, int[] wildCount) {
      int[] work = new int[this.tileKindCount];

      for(int index = 0; index < this.tileKindCount; ++index) {
         work[index] = counts[index];
      }

      work[0] = wildCount[0];
      int wildLeft = wildCount[0];
      int result;
      // Only the low byte of each tile value is compared, here and throughout the class.
      if((winTile & 255) != 69 && (winTile & 255) != (wildTile1 & 255) && (winTile & 255) != (wildTile2 & 255) && (winTile & 255) != (wildTile3 & 255) && (winTile & 255) != (wildTile4 & 255)) {
         result = 0;
      } else {
         // winTile is 69 and not a wild: two wilds plus one tile from slot 25, or a third wild if
         // slot 25 is empty, pay for the shape. Example: 3 wilds and work[25] = 1 leave wildLeft =
         // 1 and work[25] = 0.
         if((winTile & 255) != (wildTile1 & 255) && (winTile & 255) != (wildTile2 & 255) && (winTile & 255) != (wildTile3 & 255) && (winTile & 255) != (wildTile4 & 255)) {
            wildLeft -= 2;
            if(work[25] - 1 >= 0) {
               --work[25];
            } else {
               --wildLeft;
            }
         } else {
            // winTile is a wild: three wilds are charged, but when it is also 69 and slot 25 holds
            // a tile, that tile stands in for one of them.
            wildLeft -= 3;
            if((winTile & 255) == 69 && work[25] > 0) {
               --work[25];
               ++wildLeft;
            }
         }

         // A negative wildLeft means the shape could not be paid for. canWinWithPair sets work[0]
         // from its own argument, so work[0] is not adjusted here.
         if(wildLeft < 0 || this.canWinWithPair(work, wildLeft) == 0) {
            // The second shape starts again from the untouched counts and takes one unit from each
            // of slots 24, 25 and 26.
            for(int index = 0; index < this.tileKindCount; ++index) {
               work[index] = counts[index];
            }

            work[0] = wildCount[0];
            int wildRemaining = wildCount[0];
            // When winTile is not a wild, the slot 25 unit comes from the tile count directly,
            // with no wild fallback.
            if((winTile & 255) != (wildTile1 & 255) && (winTile & 255) != (wildTile2 & 255) && (winTile & 255) != (wildTile3 & 255) && (winTile & 255) != (wildTile4 & 255)) {
               --work[25];
            } else {
               --wildRemaining;
               if((winTile & 255) == 69 && work[25] > 0) {
                  --work[25];
                  ++wildRemaining;
               }
            }

            // Slots 24 and 26 each use a real tile when one is there and a wild otherwise; the
            // test after slot 24 stops early once the wilds run out.
            if(work[24] - 1 >= 0) {
               --work[24];
            } else {
               --wildRemaining;
            }

            if(wildRemaining < 0) {
               return 0;
            }

            if(work[26] - 1 >= 0) {
               --work[26];
            } else {
               --wildRemaining;
            }

            // Gives 1 only when slot 26 could also be paid for and the rest still forms a pair
            // plus melds.
            return wildRemaining < 0 ? 0 : this.canWinWithPair(work, wildRemaining) != 0 ? 1 : 0;
         }

         result = 2;
      }

      return result;
   }

   // Records: each row holds type, start index, wilds used and the indices filled by wilds.
   private int searchMelds(int[] counts, int index, int end, int[][] records, int[] recordCount, int mode, int[] tripletFails, int[] tripletFailCount, int[] sequenceFails, int[] sequenceFailCount) {
      // Slots with no real tile, zero or negative after wilds filled them, are skipped; running
      // off the end without finding one means everything was used.
      do {
         if(counts[index] > 0) {
            // A sequence state key packs the start slot and three counts: slot 12 with counts 1,
            // 1, 2 gives (1 << 8) + 12 + (1 << 12) + (2 << 16) = 135436. A match with a key stored
            // at an earlier undo means this state already failed, so the last placed meld is
            // undone instead.
            for(int failIndex = 0; failIndex < sequenceFailCount[0]; ++failIndex) {
               if((counts[index] << 8) + index + (counts[index + 1] << 12) + (counts[index + 2] << 16) == sequenceFails[failIndex]) {
                  if(recordCount[0] <= 0) {
                     return 0;
                  }

                  // Pops the record stack: the row supplies type, start slot and wilds used, and
                  // is then zeroed so it can be reused.
                  --recordCount[0];
                  if(recordCount[0] < 0) {
                     return 0;
                  }

                  int type = records[recordCount[0]][0];
                  index = records[recordCount[0]][1];
                  int wildUsed = records[recordCount[0]][2];
                  records[recordCount[0]][0] = 0;
                  records[recordCount[0]][1] = 0;
                  records[recordCount[0]][2] = 0;
                  records[recordCount[0]][3] = 0;
                  records[recordCount[0]][4] = 0;
                  records[recordCount[0]][5] = 0;
                  // Undoing a triplet returns its three units to the slot and its wilds to
                  // counts[0], stores the restored state as a failed triplet, then tries a
                  // sequence from that slot.
                  if(type == this.tripletType) {
                     counts[index] += 3;
                     counts[0] = wildUsed + counts[0];
                     tripletFails[tripletFailCount[0]] = (counts[index] << 8) + index;
                     if(tripletFailCount[0] < this.maxRecord * 4) {
                        ++tripletFailCount[0];
                     } else {
                        Logger.log("出错：(pAAACanNotDeal[0]) = " + tripletFailCount[0] + ", 超出了 %d" + this.maxRecord * 4);
                     }

                     if(this.searchMelds(counts, index, end, records, recordCount, mode, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                        return end;
                     }
                  } else {
                     if(type != this.sequenceType) {
                        return 0;
                     }

                     // Undoing a sequence returns one unit to each of its three slots and its
                     // wilds to counts[0], stores the restored state as a failed sequence, then
                     // tries a triplet from that slot.
                     ++counts[index];
                     ++counts[index + 1];
                     ++counts[index + 2];
                     counts[0] = wildUsed + counts[0];
                     sequenceFails[sequenceFailCount[0]] = (counts[index] << 8) + index + (counts[index + 1] << 12) + (counts[index + 2] << 16);
                     if(sequenceFailCount[0] < this.maxRecord * 4) {
                        ++sequenceFailCount[0];
                     } else {
                        Logger.log("出错：(pABCCanNotDeal[]) = " + sequenceFailCount[0] + "%d, 超出了 %d" + this.maxRecord * 4);
                     }

                     if(this.searchMeldsAlt(counts, index, end, records, recordCount, mode, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                        return end;
                     }
                  }
               }
            }

            // Slots below 10 never start a sequence here: the state is stored as a failed sequence
            // and the triplet search runs in mode 0, so a triplet failure at this slot backtracks.
            if(index < 10) {
               sequenceFails[sequenceFailCount[0]] = (counts[index] << 8) + index + (counts[index + 1] << 12) + (counts[index + 2] << 16);
               if(sequenceFailCount[0] > this.maxRecord * 4) {
                  Logger.log("出错：(pABCCanNotDeal[]) =" + sequenceFailCount[0] + " 超出了 %d" + this.maxRecord * 4);
               } else {
                  ++sequenceFailCount[0];
               }

               if(this.searchMeldsAlt(counts, index, end, records, recordCount, 0, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                  return end;
               }

               return 0;
            }

            if(index <= end) {
               // Takes one unit from each of the three slots; every slot that drops below zero
               // costs one wild. Example: counts 1, 0, 1 at slots 21–23 with counts[0] = 1 become
               // 1-1, 0-1, 1-1 = 0, -1, 0 and counts[0] = 0.
               for(int offset = 0; offset < 3; ++offset) {
                  --counts[index + offset];
               }

               if(counts[index] < 0) {
                  --counts[0];
               }

               if(counts[index + 1] < 0) {
                  --counts[0];
               }

               if(counts[index + 2] < 0) {
                  --counts[0];
               }

               // The wilds ran out: the wilds and the slot units are given back in full, leaving
               // counts as they were before this attempt.
               if(counts[0] < 0) {
                  if(counts[index] < 0) {
                     ++counts[0];
                  }

                  if(counts[index + 1] < 0) {
                     ++counts[0];
                  }

                  if(counts[index + 2] < 0) {
                     ++counts[0];
                  }

                  ++counts[index];
                  ++counts[index + 1];
                  ++counts[index + 2];
                  // In mode 0 the previous meld on the stack is undone and the search resumes from
                  // its slot; in any other mode a triplet is tried here in mode 0, so a further
                  // failure backtracks rather than switching between meld types again.
                  if(mode == 0) {
                     --recordCount[0];
                     if(recordCount[0] < 0) {
                        return 0;
                     }

                     int type = records[recordCount[0]][0];
                     int undoIndex = records[recordCount[0]][1];
                     int wildUsed = records[recordCount[0]][2];
                     records[recordCount[0]][0] = 0;
                     records[recordCount[0]][1] = 0;
                     records[recordCount[0]][2] = 0;
                     records[recordCount[0]][3] = 0;
                     records[recordCount[0]][4] = 0;
                     records[recordCount[0]][5] = 0;
                     if(type == this.tripletType) {
                        counts[undoIndex] += 3;
                        counts[0] = wildUsed + counts[0];
                        tripletFails[tripletFailCount[0]] = (counts[undoIndex] << 8) + undoIndex;
                        if(tripletFailCount[0] < this.maxRecord * 4) {
                           ++tripletFailCount[0];
                        } else {
                           Logger.log("出错：(pAAACanNotDeal[0]) = " + tripletFailCount[0] + ", 超出了 %d" + this.maxRecord * 4);
                        }

                        if(this.searchMelds(counts, undoIndex, end, records, recordCount, mode, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                           return end;
                        }
                     } else {
                        if(type != this.sequenceType) {
                           return 0;
                        }

                        ++counts[undoIndex];
                        ++counts[undoIndex + 1];
                        ++counts[undoIndex + 2];
                        counts[0] = wildUsed + counts[0];
                        sequenceFails[sequenceFailCount[0]] = (counts[undoIndex] << 8) + undoIndex + (counts[undoIndex + 1] << 12) + (counts[undoIndex + 2] << 16);
                        if(sequenceFailCount[0] < this.maxRecord * 4) {
                           ++sequenceFailCount[0];
                        } else {
                           Logger.log("出错：(pABCCanNotDeal[]) = " + sequenceFailCount[0] + ", 超出了 %d" + this.maxRecord * 4);
                        }

                        if(this.searchMeldsAlt(counts, undoIndex, end, records, recordCount, mode, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                           return end;
                        }
                     }
                  } else if(this.searchMeldsAlt(counts, index, end, records, recordCount, 0, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                     return end;
                  }
               } else {
                  // The sequence fits: a record is pushed with the wilds used and, in columns 3–5,
                  // each slot a wild filled, and the search goes on in mode 1 from the same slot,
                  // which now holds one tile fewer.
                  records[recordCount[0]][0] = this.sequenceType;
                  records[recordCount[0]][1] = index;
                  if(counts[index] < 0) {
                     ++records[recordCount[0]][2];
                     records[recordCount[0]][3] = index;
                  }

                  if(counts[index + 1] < 0) {
                     ++records[recordCount[0]][2];
                     records[recordCount[0]][4] = index + 1;
                  }

                  if(counts[index + 2] < 0) {
                     ++records[recordCount[0]][2];
                     records[recordCount[0]][5] = index + 2;
                  }

                  // A push beyond maxRecord rows is logged and not counted.
                  if(recordCount[0] < this.maxRecord) {
                     ++recordCount[0];
                  } else {
                     Logger.log("dealABC()函数操作出错，record[][]记录超出了MAX_RECORD_MAJIANG = " + this.maxRecord);
                  }

                  if(this.searchMeldsAlt(counts, index, end, records, recordCount, 1, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                     return end;
                  }
               }

               // The deeper search did not finish the hand, so this branch reports failure to its
               // caller.
               return 0;
            }

            // The start slot lies past end, so nothing in the searched range remains.
            return end;
         }
      } while(++index < end);

      return end;
   }

   /**
    * Tries to remove one tile of each value 1 to 9 of the given suit (slots 10–18, 21–29 or
    * 32–40), with wilds covering gaps, and then a pair and melds from the rest. On success counts
    * and wildCount are overwritten with the reduced hand, which later checks in check work
    * on. On failure neither changes. Callers here only test for non-zero.
    */
   private int canCompleteSuit(int[] counts, int winTile, int[] wildCount, int suit) {
      int[] work = new int[this.tileKindCount];

      // Copies from slot 1 because slot 0 is set from the wild count just below.
      for(int index = 1; index < this.tileKindCount; ++index) {
         work[index] = counts[index];
      }

      work[0] = wildCount[0];
      int wildLeft = wildCount[0];
      // suit & 240 selects the suit; any value other than 32, 64 or 128 returns 0 with nothing
      // changed.
      switch(suit & 240) {
      case 32: {
         int index;
         for(index = 10; index < 19; ++index) {
            if(work[index] > 0) {
               --work[index];
            } else if(--wildLeft < 0) {
               break;
            }
         }

         // Example: slots 10–18 holding 1, 1, 1, 0, 1, 1, 1, 1, 1 with 2 wilds spend one wild at
         // slot 13, so index reaches 19 and the pair test runs with wildLeft = 1.
         if(index == 19 && this.canWinWithPair(work, wildLeft) != 0) {
            for(int copyIndex = 1; copyIndex < this.tileKindCount; ++copyIndex) {
               counts[copyIndex] = work[copyIndex];
            }

            counts[0] = wildLeft;
            wildCount[0] = wildLeft;
            return 1;
         }
         break;
      }
      case 64: {
         int index;
         for(index = 21; index < 30; ++index) {
            if(work[index] > 0) {
               --work[index];
            } else if(--wildLeft < 0) {
               break;
            }
         }

         if(index == 30 && this.canWinWithPair(work, wildLeft) != 0) {
            for(int copyIndex = 1; copyIndex < this.tileKindCount; ++copyIndex) {
               counts[copyIndex] = work[copyIndex];
            }

            counts[0] = wildLeft;
            wildCount[0] = wildLeft;
            // wildCount[0] equals wildLeft at this point, so the first comparison holds and the
            // result is 2 only when the low byte of winTile is 69.
            if((winTile & 255) != 69 && (wildLeft >= wildCount[0] || work[25] != 0)) {
               return 1;
            }

            return 2;
         }
         break;
      }
      case 128: {
         int index;
         for(index = 32; index < 41; ++index) {
            if(work[index] > 0) {
               --work[index];
            } else if(--wildLeft < 0) {
               break;
            }
         }

         if(index == 41 && this.canWinWithPair(work, wildLeft) != 0) {
            for(int copyIndex = 1; copyIndex < this.tileKindCount; ++copyIndex) {
               counts[copyIndex] = work[copyIndex];
            }

            counts[0] = wildLeft;
            wildCount[0] = wildLeft;
            return 1;
         }
         break;
      }
      default:
         break;
      }

      return 0;
   }

   /**
    * Checks whether the counts split fully into melds with no pair, wilds covering shortfalls;
    * leftover wilds are allowed, since the search ends once no real tile is left. A hand with no
    * real tile returns 1. counts is only read, the search runs on a copy.
    */
   private int canWinFromScratch(int[] counts, int wildCount) {
      int[] work = new int[this.tileKindCount];
      int[] recordCount = new int[1];
      int[] tripletFailCount = new int[1];
      int[] sequenceFailCount = new int[1];
      int index = 1;
      int first;

      while(true) {
         if(index > 40) {
            first = 0;
            break;
         }

         if(counts[index] > 0) {
            first = index;
            break;
         }

         ++index;
      }

      if(index <= 40) {
         for(int copyIndex = 0; copyIndex < this.tileKindCount; ++copyIndex) {
            work[copyIndex] = counts[copyIndex];
         }

         work[0] = wildCount;

         // Each pass resets the counters and the copy and runs the same search from first.
         for(int attempt = first; attempt <= 40; ++attempt) {
            tripletFailCount[0] = 0;
            sequenceFailCount[0] = 0;
            recordCount[0] = 0;
            if(this.searchMeldsAlt(work, first, 40, new int[this.maxRecord][this.recordCols], recordCount, 1, new int[this.maxRecord * 4], tripletFailCount, new int[this.maxRecord * 4], sequenceFailCount) != 0) {
               return 1;
            }

            for(int copyIndex = 0; copyIndex < this.tileKindCount; ++copyIndex) {
               work[copyIndex] = counts[copyIndex];
            }

            work[0] = wildCount;
         }

         return 0;
      }

      return 1;
   }

   /**
    * Sets aside one unit for winTile, from its slot or as a wild, then tests the rest. With at
    * least two wilds left it first tries two wilds set aside plus a pair and melds (result 2),
    * then one wild plus melds with no pair (result 1); with exactly one wild left only the second
    * test runs. On success counts and wildCount hold the reduced hand; on 0 neither changes.
    */
   private int tryDiscardWin(int[] counts, int wildTile1, int wildTile2, int wildTile3, int wildTile4, int winTile, int[] wildCount) {
      int[] work = new int[this.tileKindCount];

      for(int index = 0; index < this.tileKindCount; ++index) {
         work[index] = counts[index];
      }

      work[0] = wildCount[0];
      int wildLeft = wildCount[0];
      if((winTile & 255) != (wildTile1 & 255) && (winTile & 255) != (wildTile2 & 255) && (winTile & 255) != (wildTile3 & 255) && (winTile & 255) != (wildTile4 & 255)) {
         int slot;
         // The slot rule matches the layout built in check: 35 gives 35 & 240 = 32, and (35
         // & 15) + 9 = 12.
         switch(winTile & 240) {
         case 16:
            slot = winTile & 15;
            break;
         case 32:
            slot = (winTile & 15) + 9;
            break;
         case 64:
            slot = (winTile & 15) + 20;
            break;
         case 128:
            slot = (winTile & 15) + 31;
            break;
         default:
            slot = -1;
            break;
         }

         // When winTile's slot is empty the removal is undone and a wild pays instead; a value of
         // any other suit removes nothing. Example: 2 wilds and an empty slot leave wildLeft = 1,
         // so only the one-wild test runs.
         if(slot >= 0 && --work[slot] < 0) {
            --wildLeft;
            ++work[slot];
         }
      } else {
         // winTile is itself a wild, so one wild is set aside for it.
         --wildLeft;
      }

      if(wildLeft - 2 >= 0) {
         int pairWild = wildLeft - 2;
         if(this.canWinWithPair(work, pairWild) != 0) {
            // counts receives the copy with winTile removed, and slot 0 is then set to the wilds
            // still free.
            for(int index = 0; index < this.tileKindCount; ++index) {
               counts[index] = work[index];
            }

            counts[0] = pairWild;
            wildCount[0] = pairWild;
            return 2;
         }

         // pairWild + 2 - 1 equals wildLeft - 1, so this second test sets aside one wild instead
         // of two.
         int singleWild = pairWild + 2 - 1;
         if(this.canWinFromScratch(work, singleWild) != 0) {
            for(int index = 0; index < this.tileKindCount; ++index) {
               counts[index] = work[index];
            }

            counts[0] = singleWild;
            wildCount[0] = singleWild;
            return 1;
         }
      } else if(wildLeft - 1 >= 0) {
         int singleWild = wildLeft - 1;
         if(this.canWinFromScratch(work, singleWild) != 0) {
            for(int index = 0; index < this.tileKindCount; ++index) {
               counts[index] = work[index];
            }

            counts[0] = singleWild;
            wildCount[0] = singleWild;
            return 1;
         }
      }

      return 0;
   }

   /**
    * Triplet half of the meld search and the mirror of searchMelds: at the first slot with real
    * tiles it takes three from that slot, letting counts[0] cover a shortfall, then hands over to
    * searchMelds from the same slot. If three cannot be covered it tries a sequence there in mode
    * 0, or in mode 0 undoes the last meld. Returns end on success and 0 on failure.
    */
   private int searchMeldsAlt(int[] counts, int index, int end, int[][] records, int[] recordCount, int mode, int[] tripletFails, int[] tripletFailCount, int[] sequenceFails, int[] sequenceFailCount) {
      do {
         if(counts[index] > 0) {
            for(int failIndex = 0; failIndex < tripletFailCount[0]; ++failIndex) {
               // A triplet state key is (count << 8) + slot, so 2 tiles at slot 23 give 512 + 23 =
               // 535; a match with a stored key means this state failed before, so the last meld
               // is undone.
               if((counts[index] << 8) + index == tripletFails[failIndex]) {
                  if(recordCount[0] <= 0) {
                     return 0;
                  }

                  --recordCount[0];
                  if(recordCount[0] < 0) {
                     return 0;
                  }

                  int type = records[recordCount[0]][0];
                  index = records[recordCount[0]][1];
                  int wildUsed = records[recordCount[0]][2];
                  records[recordCount[0]][0] = 0;
                  records[recordCount[0]][1] = 0;
                  records[recordCount[0]][2] = 0;
                  records[recordCount[0]][3] = 0;
                  records[recordCount[0]][4] = 0;
                  records[recordCount[0]][5] = 0;
                  if(type == this.tripletType) {
                     counts[index] += 3;
                     counts[0] = wildUsed + counts[0];
                     tripletFails[tripletFailCount[0]] = (counts[index] << 8) + index;
                     if(tripletFailCount[0] < this.maxRecord * 4) {
                        ++tripletFailCount[0];
                     } else {
                        Logger.log("出错：(pAAACanNotDeal[0]) = " + tripletFailCount[0] + ", 超出了 %d" + this.maxRecord * 4);
                     }

                     if(this.searchMelds(counts, index, end, records, recordCount, mode, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                        return end;
                     }
                  } else {
                     if(type != this.sequenceType) {
                        return 0;
                     }

                     ++counts[index];
                     ++counts[index + 1];
                     ++counts[index + 2];
                     counts[0] = wildUsed + counts[0];
                     sequenceFails[sequenceFailCount[0]] = (counts[index] << 8) + index + (counts[index + 1] << 12) + (counts[index + 2] << 16);
                     if(sequenceFailCount[0] < this.maxRecord * 4) {
                        ++sequenceFailCount[0];
                     } else {
                        Logger.log("出错：(pABCCanNotDeal[]) =" + sequenceFailCount[0] + ", 超出了 %d" + this.maxRecord * 4);
                     }

                     if(this.searchMeldsAlt(counts, index, end, records, recordCount, mode, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                        return end;
                     }
                  }
               }
            }

            // A start slot past end counts as finished.
            if(index > end) {
               return end;
            }

            counts[index] -= 3;
            // Example: one tile and two wilds give 1 - 3 = -2 and -2 + 2 = 0, so the triplet fits
            // with two wilds; with one wild -2 + 1 < 0, and the three units go back.
            if(counts[index] + counts[0] < 0) {
               counts[index] += 3;
               // In mode 0 the previous meld on the stack is undone and the search resumes from
               // its slot; in any other mode a sequence is tried at this slot in mode 0.
               if(mode == 0) {
                  --recordCount[0];
                  if(recordCount[0] < 0) {
                     return 0;
                  }

                  int type = records[recordCount[0]][0];
                  int undoIndex = records[recordCount[0]][1];
                  int wildUsed = records[recordCount[0]][2];
                  records[recordCount[0]][0] = 0;
                  records[recordCount[0]][1] = 0;
                  records[recordCount[0]][2] = 0;
                  records[recordCount[0]][3] = 0;
                  records[recordCount[0]][4] = 0;
                  records[recordCount[0]][5] = 0;
                  if(type == this.tripletType) {
                     counts[undoIndex] += 3;
                     counts[0] = wildUsed + counts[0];
                     tripletFails[tripletFailCount[0]] = (counts[undoIndex] << 8) + undoIndex;
                     if(tripletFailCount[0] < this.maxRecord * 4) {
                        ++tripletFailCount[0];
                     } else {
                        Logger.log("出错：(pAAACanNotDeal[0]) =" + tripletFailCount[0] + ", 超出了 %d" + this.maxRecord * 4);
                     }

                     if(this.searchMelds(counts, undoIndex, end, records, recordCount, mode, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                        return end;
                     }
                  } else {
                     if(type != this.sequenceType) {
                        return 0;
                     }

                     ++counts[undoIndex];
                     ++counts[undoIndex + 1];
                     ++counts[undoIndex + 2];
                     counts[0] = wildUsed + counts[0];
                     sequenceFails[sequenceFailCount[0]] = (counts[undoIndex] << 8) + undoIndex + (counts[undoIndex + 1] << 12) + (counts[undoIndex + 2] << 16);
                     if(sequenceFailCount[0] < this.maxRecord * 4) {
                        ++sequenceFailCount[0];
                     } else {
                        Logger.log("出错：(pABCCanNotDeal[]) =" + sequenceFailCount[0] + ", 超出了 %d" + this.maxRecord * 4);
                     }

                     if(this.searchMeldsAlt(counts, undoIndex, end, records, recordCount, mode, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                        return end;
                     }
                  }
               } else if(this.searchMelds(counts, index, end, records, recordCount, 0, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                  return end;
               }
            } else {
               // The triplet fits: the slot stays negative by the number of wilds used, the same
               // number is stored in column 2 and taken from counts[0], so an undo needs only += 3
               // on the slot and adding the wilds back.
               records[recordCount[0]][0] = this.tripletType;
               records[recordCount[0]][1] = index;
               if(counts[index] < 0) {
                  counts[0] += counts[index];
                  records[recordCount[0]][2] = 0 - counts[index];
                  records[recordCount[0]][3] = index;
               }

               if(recordCount[0] < this.maxRecord) {
                  ++recordCount[0];
               } else {
                  Logger.log("dealAAA()函数操作出错，record[][]记录超出了MAX_RECORD_MAJIANG = %d\n" + this.maxRecord);
               }

               // The search goes on in mode 1 from the same slot, which now holds three fewer
               // tiles.
               if(this.searchMelds(counts, index, end, records, recordCount, 1, tripletFails, tripletFailCount, sequenceFails, sequenceFailCount) == end) {
                  return end;
               }
            }

            return 0;
         }
      } while(++index < end);

      return end;
   }

   // Returns 128 when the hand can win, otherwise 0.
   public final int check(Hand hand, int wildTile1, int wildTile2, int wildTile3, int wildTile4, int winTile, boolean flag) {
      int result = 0;
      int[] handTiles = new int[this.handSize];
      int[] suit16Counts = new int[8];
      int[] suit32Counts = new int[10];
      int[] suit64Counts = new int[10];
      int[] suit128Counts = new int[10];
      int[] wildCount = new int[1];
      int[] counts = new int[this.tileKindCount];
      int[] savedCounts = new int[this.tileKindCount];
      int tileIndex = 0;

      for(int index = 0; index < hand.tileCount; ++index) {
         handTiles[tileIndex] = ((Tile)hand.tiles.get(index)).getValue();
         ++tileIndex;
         // A tile whose low byte matches any of the four wild values only adds to wildCount; other
         // tiles are counted by suit (value & 240) at position value & 15, and values of any other
         // suit are dropped.
         if((wildTile1 & 255) != (((Tile)hand.tiles.get(index)).getValue() & 255) && (wildTile2 & 255) != (((Tile)hand.tiles.get(index)).getValue() & 255) && (wildTile3 & 255) != (((Tile)hand.tiles.get(index)).getValue() & 255) && (wildTile4 & 255) != (((Tile)hand.tiles.get(index)).getValue() & 255)) {
            switch(((Tile)hand.tiles.get(index)).getValue() & 240) {
            case 16:
               ++suit16Counts[((Tile)hand.tiles.get(index)).getValue() & 15];
               break;
            case 32:
               ++suit32Counts[((Tile)hand.tiles.get(index)).getValue() & 15];
               break;
            case 64:
               ++suit64Counts[((Tile)hand.tiles.get(index)).getValue() & 15];
               break;
            case 128:
               ++suit128Counts[((Tile)hand.tiles.get(index)).getValue() & 15];
               break;
            default:
               break;
            }
         } else {
            ++wildCount[0];
         }
      }

      // Suits are laid out at offsets 0, 9, 20 and 31, with empty separators between them.
      for(int index = 0; index < 8; ++index) {
         counts[index] = suit16Counts[index];
      }

      counts[8] = 0;

      for(int index = 0; index < 10; ++index) {
         counts[index + 9] = suit32Counts[index];
      }

      counts[19] = 0;

      for(int index = 0; index < 10; ++index) {
         counts[index + 20] = suit64Counts[index];
      }

      counts[30] = 0;

      for(int index = 0; index < 10; ++index) {
         counts[index + 31] = suit128Counts[index];
      }

      counts[41] = 0;
      counts[42] = 0;

      // savedCounts keeps the full hand, because canCompleteSuit and tryDiscardWin overwrite
      // counts on success and later branches need the original.
      for(int index = 0; index < 43; ++index) {
         savedCounts[index] = counts[index];
      }

      // Without this base win result stays 0, and check returns 0 whatever flag is.
      if(this.canWinWithPair(counts, wildCount[0]) != 0) {
         result = this.flagBase;
         // flagNoExtra marks a hand holding no wild.
         if(wildCount[0] == 0) {
            result |= this.flagNoExtra;
         }

         // Slot 0 of each suit array becomes that suit's total.
         for(int index = 1; index < 10; ++index) {
            suit32Counts[0] += suit32Counts[index];
            suit64Counts[0] += suit64Counts[index];
            suit128Counts[0] += suit128Counts[index];
         }

         // wilds keeps the original wild count, since wildCount[0] shrinks when canCompleteSuit
         // succeeds.
         int wilds = wildCount[0];
         int flushSuit;
         // Suits are tried in an order led by the first with at least nine tiles counting wilds.
         // The first canCompleteSuit success sets flagSuitMatch and leaves counts reduced, adding
         // flagFlush when wilds exist and the first wild value is of that suit. flushSuit ends as
         // the suit of the last attempt, successful or not, or 0 when no suit qualified.
         if(suit32Counts[0] + wildCount[0] >= 9) {
            flushSuit = 32;
            if(this.canCompleteSuit(counts, winTile, wildCount, 32) != 0) {
               result |= this.flagSuitMatch;
               if(wilds != 0 && 32 == (wildTile1 & 240)) {
                  result |= this.flagFlush;
                  flushSuit = 32;
               }
            } else if(suit64Counts[0] + wildCount[0] >= 9) {
               flushSuit = 64;
               if(this.canCompleteSuit(counts, winTile, wildCount, 64) != 0) {
                  result |= this.flagSuitMatch;
                  if(wilds != 0 && 64 == (wildTile1 & 240)) {
                     result |= this.flagFlush;
                     flushSuit = 64;
                  }
               } else if(suit128Counts[0] + wildCount[0] >= 9) {
                  flushSuit = 128;
                  if(this.canCompleteSuit(counts, winTile, wildCount, 128) != 0) {
                     result |= this.flagSuitMatch;
                     if(wilds != 0 && 128 == (wildTile1 & 240)) {
                        result |= this.flagFlush;
                        flushSuit = 128;
                     }
                  }
               }
            } else if(suit128Counts[0] + wildCount[0] >= 9) {
               flushSuit = 128;
               if(this.canCompleteSuit(counts, winTile, wildCount, 128) != 0) {
                  result |= this.flagSuitMatch;
                  if(wilds != 0 && 128 == (wildTile1 & 240)) {
                     result |= this.flagFlush;
                     flushSuit = 128;
                  }
               }
            }
         } else if(suit64Counts[0] + wildCount[0] >= 9) {
            flushSuit = 64;
            if(this.canCompleteSuit(counts, winTile, wildCount, 64) != 0) {
               result |= this.flagSuitMatch;
               if(wilds != 0 && 64 == (wildTile1 & 240)) {
                  result |= this.flagFlush;
                  flushSuit = 64;
               }
            } else if(suit32Counts[0] + wildCount[0] >= 9) {
               flushSuit = 32;
               if(this.canCompleteSuit(counts, winTile, wildCount, 32) != 0) {
                  result |= this.flagSuitMatch;
                  if(wilds != 0 && 32 == (wildTile1 & 240)) {
                     result |= this.flagFlush;
                     flushSuit = 32;
                  }
               } else if(suit128Counts[0] + wildCount[0] >= 9) {
                  flushSuit = 128;
                  if(this.canCompleteSuit(counts, winTile, wildCount, 128) != 0) {
                     result |= this.flagSuitMatch;
                     if(wilds != 0 && 128 == (wildTile1 & 240)) {
                        result |= this.flagFlush;
                        flushSuit = 128;
                     }
                  }
               }
            } else if(suit128Counts[0] + wildCount[0] >= 9) {
               flushSuit = 128;
               if(this.canCompleteSuit(counts, winTile, wildCount, 128) != 0) {
                  result |= this.flagSuitMatch;
                  if(wilds != 0 && 128 == (wildTile1 & 240)) {
                     result |= this.flagFlush;
                     flushSuit = 128;
                  }
               }
            }
         } else if(suit128Counts[0] + wildCount[0] >= 9) {
            flushSuit = 128;
            if(this.canCompleteSuit(counts, winTile, wildCount, 128) != 0) {
               result |= this.flagSuitMatch;
               if(wilds != 0 && 128 == (wildTile1 & 240)) {
                  result |= this.flagFlush;
                  flushSuit = 128;
               }
            } else if(suit128Counts[0] + wildCount[0] >= 9) {
               flushSuit = 64;
               if(this.canCompleteSuit(counts, winTile, wildCount, 64) != 0) {
                  result |= this.flagSuitMatch;
                  if(wilds != 0 && 64 == (wildTile1 & 240)) {
                     result |= this.flagFlush;
                     flushSuit = 64;
                  }
               } else if(suit128Counts[0] + wildCount[0] >= 9) {
                  flushSuit = 32;
                  if(this.canCompleteSuit(counts, winTile, wildCount, 32) != 0) {
                     result |= this.flagSuitMatch;
                     if(wilds != 0 && 32 == (wildTile1 & 240)) {
                        result |= this.flagFlush;
                        flushSuit = 32;
                     }
                  }
               }
            } else if(suit128Counts[0] + wildCount[0] >= 9) {
               flushSuit = 32;
               if(this.canCompleteSuit(counts, winTile, wildCount, 32) != 0) {
                  result |= this.flagSuitMatch;
                  if(wilds != 0 && 32 == (wildTile1 & 240)) {
                     result |= this.flagFlush;
                     flushSuit = 32;
                  }
               }
            }
         } else {
            flushSuit = 0;
         }

         // Runs on counts as left by the suit step, so after a suit match only the remaining tiles
         // are tested.
         int pairResult = this.tryWinTile(counts, wildTile1, wildTile2, wildTile3, wildTile4, winTile, wildCount);
         // A 2 from tryWinTile sets flagPingHu and flagSpecial on top of whatever is already set.
         if(pairResult == 2) {
            result = this.flagPingHu | result | this.flagSpecial;
         } else if((result & 0xf00) == 256) {
            int discardResult = this.tryDiscardWin(counts, wildTile1, wildTile2, wildTile3, wildTile4, winTile, wildCount);
            if(discardResult != 0) {
               if(discardResult == 1) {
                  result |= this.flagSequence;
               } else if(discardResult == 2) {
                  result |= this.flagSpecial;
               }
            } else if(pairResult == 1) {
               result |= this.flagPingHu;
            } else if(flushSuit == 64) {
               if((winTile & 255) == 69) {
                  result |= this.flagPingHu;
               } else if((winTile & 255) == (wildTile1 & 255) || (winTile & 255) == (wildTile2 & 255)) {
                  for(int index = 0; index < 43; ++index) {
                     counts[index] = savedCounts[index];
                  }

                  ++counts[25];
                  // wildCount[0] is set from wilds, not from its reduced value, so the retry
                  // starts from the original wilds less the one moved.
                  wildCount[0] = wilds - 1;
                  if(this.canCompleteSuit(counts, 4165, wildCount, flushSuit) != 0) {
                     result |= this.flagPingHu;
                  }

                  --counts[25];
               }
            }

            // 0xf00f0 covers flagPingHu, flagSequence and flagSpecial, and 0xf00000 covers
            // flagFlush; when none is set, tryWinTile is retried on the full hand with the
            // original wilds.
            if((0xf00f0 & result) == 0 && (0xf00000 & result) == 0) {
               for(int index = 0; index < 43; ++index) {
                  counts[index] = savedCounts[index];
               }

               wildCount[0] = wilds;
               if(this.tryWinTile(counts, wildTile1, wildTile2, wildTile3, wildTile4, winTile, wildCount) == 2) {
                  // ~0xf00f00 clears flagSuitMatch and flagFlush, so a shape found on the full
                  // hand replaces the suit result.
                  result = ~0xf00f00 & result | this.flagPingHu | this.flagSpecial;
               }
            }
         } else if(pairResult == 1) {
            result |= this.flagPingHu;
         } else {
            // With no suit match and no tryWinTile shape, the discard shapes choose between
            // flagSequence and flagSpecial; a 0 adds nothing.
            int discardResult = this.tryDiscardWin(counts, wildTile1, wildTile2, wildTile3, wildTile4, winTile, wildCount);
            if(discardResult == 1) {
               result |= this.flagSequence;
            } else if(discardResult == 2) {
               result |= this.flagSpecial;
            }
         }
      }

      // Without flag the lowest hex digit, which holds only flagBase, is masked off, so a plain
      // win needs another bit. Example: a win with no wilds gives 1 | 16777216, and (result & ~15)
      // = 16777216 > 0 returns 128; a win with wilds and no other bit gives 0.
      if(!flag) {
         if((result & ~15) > 0) {
            Logger.log("check: huPaiResult=" + result + ",flag=" + flag);
            return 128;
         }
      } else if(result > 0) {
         Logger.log("check: huPaiResult=" + result + ",flag=" + flag);
         return 128;
      }

      return 0;
   }
}
