/*
 * Applies a concealed kong to one seat's hand. First the meld slot at the hand's slotIndex gets
 * its pile images, and the hand tiles are moved on screen to make room for it. Then four tiles
 * leave the hand. For seat 0, the four tiles of the kong kind are found, and the trailing
 * non-matching tiles' payload and image are copied into their positions. The last four list
 * entries are then marked out of hand, tileCount drops by four, and the hand is re-sorted. For the
 * other seats the last four tiles are simply dropped. Everything works on shared desk state, and
 * slotIndex advances at the end, so each kong must be applied exactly once.
 */
package com.ixdato.mahjong;

import android.content.Context;

import com.game.RuleSet;
import app.config.GameConfig;
import com.util.Logger;
import com.game.Hand;
import com.game.Tile;

/**
 * Holds the kong-applying step; all of its work is done in place on the desk passed in, and it
 * returns nothing.
 */
public final class ActionApplier {
	private Context context;
	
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
        ((MeldSlot) hand.slots.get(hand.slotIndex)).handPile.resId = state.backRes[seat];
        ((MeldSlot) hand.slots.get(hand.slotIndex)).discardPile.resId = state.backRes[seat];
        ((MeldSlot) hand.slots.get(hand.slotIndex)).meldPile.resId = state.backRes[seat];
        ((MeldSlot) hand.slots.get(hand.slotIndex)).count = kind;
        // The result goes into wallPile's image. The other three piles use the seat's back image
        // set just above.
        int kindRes = lookupTileName(state, seat, kind);
        ((MeldSlot) hand.slots.get(hand.slotIndex)).wallPile.resId = kindRes;
        ((MeldSlot) hand.slots.get(hand.slotIndex)).count = 145;
        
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
	            	if (kind == ((Tile) hand.tiles.get(n)).getKind()) {
	            		j = n;
	            		break;
	            	}
	            }
	            k = -1;
	            for (int n = j + 1; n < hand.tileCount; n++) {
	            	if (n != j && kind == ((Tile) hand.tiles.get(n)).getKind()) {
	            		k = n;
	            		break;
	            	}
	            }
	            int a = -1;
	            for (int n = k + 1; n < hand.tileCount; n++) {
	            	if (n != j && n != k && kind == ((Tile) hand.tiles.get(n)).getKind()) {
	            		a = n;
	            		break;
	            	}
	            }
	            int b = -1;
	            for (int n = a + 1; n < hand.tileCount; n++) {
	            	if (n != j && n != k && n != a && kind == ((Tile) hand.tiles.get(n)).getKind()) {
	            		b = n;
	            		break;
	            	}
	            }
	            
	            // The early return happens after the slot images and the x shift above have
	            // already been applied. It skips the flipped flag and the slotIndex increment at
	            // the end.
	            if (-1 == j || -1 == k || -1 == a || -1 == b) {
	            	Logger.error("showAnGang出错,在用户手上没有找到相应的暗杠的牌!");
	            	return;
	            }
	            
	            // Because the indices ascend, j at tileCount-4 forces all four matches into the
	            // tail. Nothing needs copying, and no re-sort is done on this path.
	            if (j == hand.tileCount - 4 && k == hand.tileCount - 3 && a == hand.tileCount - 2 && b == hand.tileCount - 1) {
	                ((Tile) hand.tiles.get(j)).inHand = false;
	                ((Tile) hand.tiles.get(k)).inHand = false;
	                ((Tile) hand.tiles.get(a)).inHand = false;
	                ((Tile) hand.tiles.get(b)).inHand = false;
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
	                        moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-1)).getPayload());
	                        moved1.resId = ((Tile) hand.tiles.get(hand.tileCount-1)).resId;
	                    }
	                    else if (b == hand.tileCount-1) {
	                        moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-2)).getPayload());
	                        moved1.resId = ((Tile) hand.tiles.get(hand.tileCount-2)).resId;
	                    }

	                    ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	                    ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                    ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;
	                    hand.tileCount -= 4;

	                    // Only player 0's hand is sorted. That is the same hand here because this
	                    // branch runs only for seat 0. With two players sortHandWild also takes
	                    // the two meld anchor kinds; otherwise sortHandLaizi takes only the laizi
	                    // and discard anchors.
	                    if (2 == GameConfig.gameType)
	                    	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	                    else
	                    	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());

	                    break;
	                }
	                // With a at tileCount-2, b must be tileCount-1, so the non-matching tail tile
	                // is at tileCount-3.
	                if (a == hand.tileCount - 2) {
	                    if (b == hand.tileCount-1) {
	                        moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-3)).getPayload());
	                        moved1.resId = ((Tile) hand.tiles.get(hand.tileCount-3)).resId;

	                        ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	                        ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                        ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	                        ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	                        ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	                        ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;
	                        hand.tileCount -= 4;

	                        if (2 == GameConfig.gameType)
	                        	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	                        else
	                        	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());
	                        break;
	                    }
	                    // This line is reached only when b is neither tail slot after a. The
	                    // method then falls through to the break without removing anything, but it
	                    // still flips the slot and advances slotIndex.
	                    Logger.error("error in showAnGang!");
	                }

	                break;
	            }

	            // j cannot also be in the tail here, because that case returned earlier. So a and
	            // b must fill the last two slots, and tileCount-4 holds the one tile to move into
	            // j.
	            if (k == hand.tileCount - 3) {
	                if (a == hand.tileCount-2 && b == hand.tileCount-1) {
	                    moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-4)).getPayload());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                    ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	                    ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                    ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	                    ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;
	                    hand.tileCount -= 4;

	                    if (2 == GameConfig.gameType)
	                    	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	                    else
	                    	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());
	                    break;
	                }
	                // This break skips removal, but the slot flip and slotIndex increment still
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
	                    moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-2)).getPayload());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	                    moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-1)).getPayload());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;
	                }
	                else if (b == hand.tileCount - 2) {
	                    moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-3)).getPayload());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;

	                    moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-1)).getPayload());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;
	                }
	                else if (b == hand.tileCount - 1) {
	                    moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-2)).getPayload());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	                    moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-3)).getPayload());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;
	                }
	                else {
	                    // In this branch moved1 and moved2 keep whatever the fresh Tile objects
	                    // hold, and that is still written into j and k below.
	                    Logger.error("err in AnGang222");
	                }

	                ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setPayload(moved2.getPayload());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;
	                hand.tileCount -= 4;

	                if (2 == GameConfig.gameType)
	                	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	                else
	                	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());
	                break;
	            }

	            // k is below tileCount-4 here, so tileCount-4 is always non-matching. The second
	            // non-matching tail tile is whichever of the last two b does not occupy.
	            if (a == hand.tileCount - 3) {
	                if (b == hand.tileCount-2) {
	                    moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-4)).getPayload());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                    moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-1)).getPayload());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;
	                }
	                else if (b == hand.tileCount-1) {
	                    moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-4)).getPayload());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                    moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-2)).getPayload());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;
	                }
	                else {
	                    // As above, the empty scratch tiles are still written into j and k on this
	                    // path.
	                    Logger.error("err in AnGang3333!");
	                }

	                ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setPayload(moved2.getPayload());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;

	                hand.tileCount -= 4;
	                if (2 == GameConfig.gameType)
	                	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	                else
	                	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());
	                break;
	            }

	            // a at tileCount-2 forces b to tileCount-1, leaving tileCount-4 and tileCount-3 to
	            // fill j and k.
	            if (a == hand.tileCount - 2) {
	                if (b == hand.tileCount-1) {
	                    moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-4)).getPayload());
	                    moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                    moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-3)).getPayload());
	                    moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;
	                }
	                else {
	                    Logger.error("err in AnGang444!");
	                }

	                ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setPayload(moved2.getPayload());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;

	                hand.tileCount -= 4;
	                if (2 == GameConfig.gameType)
	                	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	                else
	                	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());
	                break;
	            }

	            // From here on only b is in the tail, so three non-matching tail tiles are copied
	            // into j, k and a. With b at tileCount-4 those are the last three.
	            if (b == hand.tileCount-4) {
	                moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-3)).getPayload());
	                moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;

	                moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-2)).getPayload());
	                moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	                moved3.setPayload(((Tile) hand.tiles.get(hand.tileCount-1)).getPayload());
	                moved3.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;

	                ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setPayload(moved2.getPayload());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(a)).setPayload(moved3.getPayload());
	                ((Tile) hand.tiles.get(a)).resId = moved3.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;

	                hand.tileCount -= 4;

	                if (2 == GameConfig.gameType)
	                	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	                else
	                	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());
	                break;
	            }

	            // b at tileCount-3 means tileCount-4, tileCount-2 and tileCount-1 are the three
	            // non-matching tiles.
	            if (b == hand.tileCount-3) {
	                moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-4)).getPayload());
	                moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-2)).getPayload());
	                moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	                moved3.setPayload(((Tile) hand.tiles.get(hand.tileCount-1)).getPayload());
	                moved3.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;

	                ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setPayload(moved2.getPayload());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(a)).setPayload(moved3.getPayload());
	                ((Tile) hand.tiles.get(a)).resId = moved3.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;

	                hand.tileCount -= 4;

	                if (2 == GameConfig.gameType)
	                	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	                else
	                	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());
	                break;
	            }

	            // b at tileCount-2 means the non-matching tiles are tileCount-3, tileCount-4 and
	            // tileCount-1.
	            if (b == hand.tileCount-2) {
	                moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-3)).getPayload());
	                moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;

	                moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-4)).getPayload());
	                moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                moved3.setPayload(((Tile) hand.tiles.get(hand.tileCount-1)).getPayload());
	                moved3.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;

	                ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setPayload(moved2.getPayload());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(a)).setPayload(moved3.getPayload());
	                ((Tile) hand.tiles.get(a)).resId = moved3.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;

	                hand.tileCount -= 4;

	                if (2 == GameConfig.gameType)
	                	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	                else
	                	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());
	                break;
	            }

	            // Example: tileCount 14 and matches at 2, 5, 9, 13. The tiles at 11, 12 and 10 go
	            // to 2, 5 and 9, then entries 10 to 13 are hidden and tileCount becomes 10.
	            if (b == hand.tileCount-1) {
	                moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-3)).getPayload());
	                moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;

	                moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-2)).getPayload());
	                moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	                moved3.setPayload(((Tile) hand.tiles.get(hand.tileCount-4)).getPayload());
	                moved3.resId = ((Tile) hand.tiles.get(hand.tileCount- 4)).resId;

	                ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	                ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	                ((Tile) hand.tiles.get(k)).setPayload(moved2.getPayload());
	                ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	                ((Tile) hand.tiles.get(a)).setPayload(moved3.getPayload());
	                ((Tile) hand.tiles.get(a)).resId = moved3.resId;

	                ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	                ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;

	                hand.tileCount -= 4;

	                if (2 == GameConfig.gameType)
	                	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	                else
	                	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());
	                break;
	            }

	            // 四张牌都不在末尾，末尾四张依次填入它们的位置
	            moved1.setPayload(((Tile) hand.tiles.get(hand.tileCount-3)).getPayload());
	            // Example: matches at 0, 1, 2, 3 with tileCount 14. The tiles at 11, 12, 10 and 13
	            // are copied into 0, 1, 2 and 3, then entries 10 to 13 are hidden.
	            moved1.resId = ((Tile) hand.tiles.get(hand.tileCount- 3)).resId;

	            moved2.setPayload(((Tile) hand.tiles.get(hand.tileCount-2)).getPayload());
	            moved2.resId = ((Tile) hand.tiles.get(hand.tileCount- 2)).resId;

	            moved3.setPayload(((Tile) hand.tiles.get(hand.tileCount-4)).getPayload());
	            moved3.resId = ((Tile) hand.tiles.get(hand.tileCount-4)).resId;

	            moved4.setPayload(((Tile) hand.tiles.get(hand.tileCount-1)).getPayload());
	            moved4.resId = ((Tile) hand.tiles.get(hand.tileCount- 1)).resId;

	            ((Tile) hand.tiles.get(j)).setPayload(moved1.getPayload());
	            ((Tile) hand.tiles.get(j)).resId = moved1.resId;

	            ((Tile) hand.tiles.get(k)).setPayload(moved2.getPayload());
	            ((Tile) hand.tiles.get(k)).resId = moved2.resId;

	            ((Tile) hand.tiles.get(a)).setPayload(moved3.getPayload());
	            ((Tile) hand.tiles.get(a)).resId = moved3.resId;

	            ((Tile) hand.tiles.get(b)).setPayload(moved4.getPayload());
	            ((Tile) hand.tiles.get(b)).resId = moved4.resId;

	            ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;

	            // After the decrement, every index below the new tileCount holds a non-kong tile.
	            // This holds in every non-error branch of case 0.
	            hand.tileCount -= 4;

	            if (2 == GameConfig.gameType)
	            	sortHandWild(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind(), state.meldAnchor1.getKind(), state.meldAnchor2.getKind());
	            else
	            	sortHandLaizi(state.players[0], state.laiziAnchor.getKind(), state.discardAnchor.getKind());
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

	            ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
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

	            ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	            hand.tileCount -= 4;
	            break;
        	// Tiles move up by three times (altHeight + 3). For example, an altHeight of 20 shifts
        	// each tile by 69.
        	case 3:
	            int heightAL = rules.altHeight;
	            for (j = 0; j < hand.tileCount; j++)
	            	((Tile) hand.tiles.get(j)).y -= (heightAL + 3) * 3;

	            ((Tile) hand.tiles.get(hand.tileCount-1)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-2)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-3)).inHand = false;
	            ((Tile) hand.tiles.get(hand.tileCount-4)).inHand = false;
	            hand.tileCount -= 4;
	            break;
        }

        // 将槽位坐标索引下移一位
        ((MeldSlot) hand.slots.get(hand.slotIndex)).flipped = true;
        // Advancing slotIndex makes the next meld use the next slot. It runs after every case
        // except the missing-tile return in seat 0.
        hand.slotIndex++;
	}
}
