/*
 * Runs two stepwise wall-and-hand animations for a four-seat table, one step per call. giveStack
 * hides wall sprites and reveals hand sprites over 17 calls, then reports onStackGiveDone.
 * updateStack reveals the four 34-card wall segments eight cards at a time and reports
 * onStackUpdated once all are shown. Progress is kept in giveCount, giveCounts and pendingStack;
 * each sequence clears its own counters when it finishes or fails, so the next run starts from
 * zero. setListener must be called before either sequence, and release must be the last call.
 */
package app.game.overlay;

import android.content.Context;

import app.game.view.GameState;
import com.util.Logger;
import app.model.sprite.FlaggedSprite;
import app.model.sprite.Sprite;
import app.model.table.TableState;

/**
 * StackCard give and updating
 */
public final class StackUpdater {
    Context context;
    private StackListener listener;
    /**
     * Only element 0 advances, but all four elements are cleared on completion.
     */
    private byte[] pendingStack = new byte[4];
    /**
     * Count of hand sprites already revealed for each seat, capped at 13.
     */
    private byte[] giveCounts = new byte[4];
    /**
     * Current step of giveStack, from 0 to 16.
     */
    private byte giveCount;
    private short tempEnd;
    
    public StackUpdater(Context c) {
        this.context = c;
    }

    public final void release(){
        pendingStack = null;
        giveCounts = null;
        listener = null;
        context = null;
    }
    
    public final void setListener(StackListener listener){
        this.listener = listener;
    }
    
    /**
     * Uses when change the stack cards
     */
    public final void giveStack(GameState rendererManager, byte seat, Sprite[] cards, TableState[] tableStates) {
        try {
            // start cards to begin this stacks
            short start = rendererManager.tileWall.startIndex;
            // Steps 0 to 11 take four wall cards each and steps 12 to 15 take one each, so 48 + 4
            // = 52 cards are taken, 13 per seat.
            if (giveCount < 16) {
                // first 16 rounds deal the cards
                short end;
                if (giveCount < 12) {
                    // first 12 times increase four
                    end = (short) (start + 4);
                    for (int i = start; i < end; i++){
                        // Indices wrap modulo 136: from startIndex 134, cards 134, 135, 0 and 1
                        // are hidden and startIndex becomes 2.
                        cards[i % 136].visible = false;
                    }
                    rendererManager.tileWall.startIndex = (short) (end % 136);
                } else {
                    // last four times increase one
                    end = (short) (start + 1);
                    // The body runs exactly once, because i jumps to end after the first pass.
                    for (short i = start; i < end; i = end) {
                        cards[start % 136].visible = false;
                    }
                    rendererManager.tileWall.startIndex = (short) (end % 136);
                }
                Logger.log("UpdataStack_Give seat=" + seat + " count0=" + tableStates[0].handCount + " count1=" + tableStates[1].handCount + " count2=" + tableStates[2].handCount + " count3=" + tableStates[3].handCount);
                
                // The step modulo 4 chooses the seat in the order seat, seat+3, seat+2, seat+1
                // (modulo 4). For the chosen seat, steps 0, 4 and 8 raise its count to 4, 8 and
                // 12, and step 12 raises it to 16, which is capped to 13.
                if (giveCount % 4 == 0) {
                    giveCounts[seat % 4] += 4;
                    if (giveCounts[seat % 4] > 13) {
                        giveCounts[seat % 4] = 13;
                    }
                    for (byte i = 0; i < giveCounts[seat % 4]; i++) {
                        ((FlaggedSprite) tableStates[seat % 4].hand.get(i)).visible = true;
                    }
                } else if (giveCount % 4 == 1) {
                    giveCounts[(seat + 3) % 4] += 4;
                    if (giveCounts[(seat + 3) % 4] > 13) {
                        giveCounts[(seat + 3) % 4] = 13;
                    }
                    for (int i = 0; i < giveCounts[(seat + 3) % 4]; i++) {
                        ((FlaggedSprite) tableStates[(seat + 3) % 4].hand.get(i)).visible = true;
                    }
                } else if (giveCount % 4 == 2) {
                    giveCounts[(seat + 2) % 4] += 4;
                    if (giveCounts[(seat + 2) % 4] > 13) {
                        giveCounts[(seat + 2) % 4] = 13;
                    }
                    for (byte i = 0; i < giveCounts[(seat + 2) % 4]; i++) {
                        ((FlaggedSprite) tableStates[(seat + 2) % 4].hand.get(i)).visible = true;
                    }
                } else if (giveCount % 4 == 3) {
                    giveCounts[(seat + 1) % 4] += 4;
                    if (giveCounts[(seat + 1) % 4] > 13) {
                        giveCounts[(seat + 1) % 4] = 13;
                    }
                    for (byte i = 0; i < giveCounts[(seat + 1) % 4]; i++) {
                        ((FlaggedSprite) tableStates[(seat + 1) % 4].hand.get(i)).visible = true;
                    }
                }
            }
            
            // finish
            if(giveCount == 16){
                // At step 16 no cards move; each of seat 0's hand sprites gets 6 added to its y.
                byte handCount = tableStates[0].handCount;
                for(byte i=0;i<handCount; i++){
                    ((FlaggedSprite) tableStates[0].hand.get(i)).y += 6;
                }
            }
            
            Logger.log("updatastack_give_count=" + giveCount + " num=" + start + " tempend=" + tempEnd);
            giveCount++;
            // The 17th call reports completion and resets all counters for the next run.
            if (giveCount > 16) {
                listener.onStackGiveDone();
                giveCount = 0;
                tempEnd = 0;
                
                for (byte i = 0; i < 4; i++) {
                    giveCounts[i] = 0;
                }
            }
        } catch (Exception e) {
            Logger.log("Exception in UpdataStack_Give err:" + e.toString());
            // A failure ends the sequence the same way, so the listener is still told the sequence
            // is done.
            listener.onStackGiveDone();
            giveCount = 0;
            tempEnd = 0;
            
            for (byte i = 0; i < 4; i++) {
                giveCounts[i] = 0;
            }
        }
    }
    
    /**
     * Uses updating the stack cards
     */
    public final void updateStack(Sprite[] cards) {
        try {
            // Successive calls reveal 8, 16, 24, 32 and then 34 cards per segment, so the fifth
            // call finishes.
            pendingStack[0] += 8;
            if (pendingStack[0] > 34) {
                pendingStack[0] = 34;
            }
            
            for (byte i = 0; i < pendingStack[0]; i++) {
                cards[i].visible = true;
            }
            
            // The wall is treated as four segments of 34 cards starting at 0, 34, 68 and 102; each
            // segment shows its first pendingStack[0] cards.
            for (int i = 34; i < pendingStack[0] + 34; i++) {
                cards[i].visible = true;
            }
            
            for (int i = 68; i < pendingStack[0] + 68; i++) {
                cards[i].visible = true;
            }
            
            for (int i = 102; i < pendingStack[0] + 102; i++) {
                cards[i].visible = true;
            }
            
            // Reaching 34 reports completion and clears the counters.
            if (pendingStack[0] > 33) {
                listener.onStackUpdated();
                for (byte i = 0; i < 4; i++) {
                    pendingStack[i] = 0;
                }
            }
        } catch (Exception e) {
            // On failure all 136 cards are shown, so the wall ends fully visible, and completion
            // is still reported.
            for (int i = 0; i < 136; i++) {
                cards[i].visible = true;
            }
            
            listener.onStackUpdated();
            for (byte i = 0; i < 4; i++) {
                pendingStack[i] = 0;
            }
            Logger.log("Exception in UpdateStack err:" + e.toString());
        }
    }

}
