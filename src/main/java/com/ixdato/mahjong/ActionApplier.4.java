/*
 * Applies a concealed gang to one seat's hand and its next meld panel. The single method first
 * fills the panel at index optCount with pile heights and a looked-up tile resource. For seat 0 it
 * then reads the four gang positions from game.seatTurns, moves the non-gang tiles out of the last
 * four hand slots into those positions, hides the last four slots and re-sorts the hand. Seats 1
 * to 3 only shift their row and hide the last four slots. Finally it marks the panel flipped and
 * advances optCount, so successive calls fill successive panels.
 */
package com.ixdato.mahjong;

import android.content.Context;
import com.model.Hand;
import com.model.Tile;
import com.game.RuleSet;
import app.config.GameConfig;
import com.util.Logger;
import com.util.ResourceLookup;

/**
 * Keeps no game state of its own: each call reads and writes the GameState, Hand and RuleSet
 * passed in, and the context field serves only the resource lookup.
 */
public final class ActionApplier {
	/**
	 * Android context handed to ResourceLookup.getTileResourceId to resolve the panel's tile
	 * resource by name.
	 */
	private Context context;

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
        // The panel at index optCount is the next unused meld slot and must already exist in
        // h.panels, since get is called on it directly; its hand, discard and meld piles all take
        // the seat's backRes value.
        int backRes = game.backRes[p];
        h.panels.get(h.optCount).handPile.height = backRes;
        h.panels.get(h.optCount).discardPile.height = backRes;
        h.panels.get(h.optCount).meldPile.height = backRes;
        h.panels.get(h.optCount).count = mj;
        
        
        // The resource name is the seat's stateChars entry followed by the decimal text of
        // scoreBase[p] + mj cast to short; for example an entry 'b', scoreBase 20 and mj 7 give
        // the name "b27".
        int mResourceXX = ResourceLookup.getResourceId(context,
				new StringBuilder(String.valueOf(game.stateChars[p]))
						.append(Short.toString((short) (game.scoreBase[p]+mj)))
						.toString());
        
        // The wall pile's height field receives the looked-up resource id, not a size.
        h.panels.get(h.optCount).wallPile.height = mResourceXX;

        h.panels.get(h.optCount).count=145;
        // Only seats 0 to 3 change the hand; any other p leaves the hand untouched, yet the panel
        // is still flipped and optCount still advanced after the switch.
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
            // returns at once, before the panel is flipped or optCount advanced, so the panel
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
                            newtile.setId(h.tiles.get(h.tileCount - 1).getId());
                            newtile.value = h.tiles.get(h.tileCount - 1).value;
                        } else if (gangSeat6 == h.tileCount - 1) {
                            newtile.setId(h.tiles.get(h.tileCount - 2).getId());
                            newtile.value = h.tiles.get(h.tileCount - 2).value;
                        }
                        // Only id and value are copied; the tail Tile objects are not rewritten
                        // but hidden and cut off by lowering tileCount, so the gang tiles' own ids
                        // do not remain in the visible hand.
                        h.tiles.get(gangSeat3).setId(newtile.getId());
                        h.tiles.get(gangSeat3).value = newtile.value;
                        h.tiles.get(h.tileCount - 4).visible = false;
                        h.tiles.get(h.tileCount - 3).visible = false;
                        h.tiles.get(h.tileCount - 2).visible = false;
                        h.tiles.get(h.tileCount - 1).visible = false;
                        h.tileCount -= 4;
                        
                        // Mode 2 sorts with sortHandWild and passes the laizi, discard and both
                        // meld anchors; every other mode uses sortHandLaizi with only the laizi
                        // and discard anchors. A sort is needed because the copied tile now sits
                        // at the old gang position, out of order.
                        if(2 == GameConfig.gameType){ //杠之后的排序
                            sortHandWild(game.players[0],
                    				game.laiziAnchor.value(),
                    				game.discardAnchor.value(),                
                    				game.meldAnchor1.value(),  
                    				game.meldAnchor2.value());                    	
                        }else{
                            sortHandLaizi(game.players[0],
                    				game.laiziAnchor.value(),
                    				game.discardAnchor.value());                    	
                        }
                    } else if (gangSeat5 == h.tileCount - 2) {
                        // gangSeat5 at n-2 and gangSeat6 at n-1 leave slot n-3 as the one non-gang
                        // tail tile, which replaces gangSeat3.
                        if (gangSeat6 == h.tileCount - 1) {
                            newtile.setId(h.tiles.get(h.tileCount - 3).getId());
                            newtile.value = h.tiles.get(h.tileCount - 3).value;
                            h.tiles.get(gangSeat3).setId(newtile.getId());
                            h.tiles.get(gangSeat3).value = newtile.value;
                            h.tiles.get(h.tileCount - 4).visible = false;
                            h.tiles.get(h.tileCount - 3).visible = false;
                            h.tiles.get(h.tileCount - 2).visible = false;
                            h.tiles.get(h.tileCount - 1).visible = false;
                            h.tileCount -= 4;
                            
                            if(2 == GameConfig.gameType){ //杠之后的排序
                                sortHandWild(game.players[0],
                        				game.laiziAnchor.value(),
                        				game.discardAnchor.value(),                
                        				game.meldAnchor1.value(),  
                        				game.meldAnchor2.value());                    	
                            }else{
                                sortHandLaizi(game.players[0],
                        				game.laiziAnchor.value(),
                        				game.discardAnchor.value());                    	
                            }
                        } else {
                            // On this path nothing is moved or hidden and tileCount stays the
                            // same, but control still reaches the end of the switch, so the panel
                            // is flipped and optCount advanced.
                            Logger.log("error in showAnGang!");
                        }
                    }

                }else if(gangSeat4 == h.tileCount - 3){
                	
                	// gangSeat4 at n-3 requires gangSeat5 and gangSeat6 at n-2 and n-1, so slot
                	// n-4 holds the only non-gang tail tile and moves into gangSeat3; any other
                	// layout is only logged.
                	if((gangSeat5 == h.tileCount - 2)&&(gangSeat6 == h.tileCount - 1)){
                        newtile.setId(h.tiles.get(h.tileCount - 4).getId());
                        newtile.value = h.tiles.get(h.tileCount - 4).value;
                		
                		h.tiles.get(gangSeat3).setId(newtile.getId());
                        h.tiles.get(gangSeat3).value = newtile.value;
                        h.tiles.get(h.tileCount - 4).visible = false;
                        h.tiles.get(h.tileCount - 3).visible = false;
                        h.tiles.get(h.tileCount - 2).visible = false;
                        h.tiles.get(h.tileCount - 1).visible = false;
                        h.tileCount -= 4;
                        
                        if(2 == GameConfig.gameType){ //杠之后的排序
                            sortHandWild(game.players[0],
                    				game.laiziAnchor.value(),
                    				game.discardAnchor.value(),                
                    				game.meldAnchor1.value(),  
                    				game.meldAnchor2.value());                    	
                        }else{
                            sortHandLaizi(game.players[0],
                    				game.laiziAnchor.value(),
                    				game.discardAnchor.value());                    	
                        }
                		
                	}else{
                		Logger.log("err in AnGang1111");
                	}
                }else if (gangSeat5 == h.tileCount - 4) {
                    if (gangSeat6 == h.tileCount - 3) {
                        newtile.setId(h.tiles.get(h.tileCount - 2).getId());
                        newtile.value = h.tiles.get(h.tileCount - 2).value;
                        newtile2.setId(h.tiles.get(h.tileCount - 1).getId());
                        newtile2.value = h.tiles.get(h.tileCount - 1).value;
                    } else if (gangSeat6 == h.tileCount - 2) {
                        newtile.setId(h.tiles.get(h.tileCount - 3).getId());
                        newtile.value = h.tiles.get(h.tileCount - 3).value;
                        newtile2.setId(h.tiles.get(h.tileCount - 1).getId());
                        newtile2.value = h.tiles.get(h.tileCount - 1).value;
                    } else if (gangSeat6 == h.tileCount - 1) {
                        newtile.setId(h.tiles.get(h.tileCount - 2).getId());
                        newtile.value = h.tiles.get(h.tileCount - 2).value;
                        newtile2.setId(h.tiles.get(h.tileCount - 3).getId());
                        newtile2.value = h.tiles.get(h.tileCount - 3).value;
                    } else {
                        Logger.log("err in AnGang222");
                    }
                    // The two staged tail tiles go into the two outside gang positions; the order
                    // between them does not matter because the hand is re-sorted afterwards.
                    h.tiles.get(gangSeat3).setId(newtile.getId());
                    h.tiles.get(gangSeat3).value = newtile.value;
                    h.tiles.get(gangSeat4).setId(newtile2.getId());
                    h.tiles.get(gangSeat4).value = newtile2.value;
                    h.tiles.get(h.tileCount - 4).visible = false;
                    h.tiles.get(h.tileCount - 3).visible = false;
                    h.tiles.get(h.tileCount - 2).visible = false;
                    h.tiles.get(h.tileCount - 1).visible = false;
                    h.tileCount -= 4;
                    
                    if(2 == GameConfig.gameType){ //杠之后的排序
                        sortHandWild(game.players[0],
                				game.laiziAnchor.value(),
                				game.discardAnchor.value(),                
                				game.meldAnchor1.value(),  
                				game.meldAnchor2.value());                    	
                    }else{
                        sortHandLaizi(game.players[0],
                				game.laiziAnchor.value(),
                				game.discardAnchor.value());                    	
                    }
                }else if (gangSeat5 == h.tileCount - 3) {
                    // gangSeat5 at n-3 leaves slot n-4 free of gang tiles, so it is always one
                    // source; the other is whichever of n-2 and n-1 gangSeat6 does not occupy.
                    if (gangSeat6 == h.tileCount - 2) {
                        newtile.setId(h.tiles.get(h.tileCount - 4).getId());
                        newtile.value = h.tiles.get(h.tileCount - 4).value;
                        newtile2.setId(h.tiles.get(h.tileCount - 1).getId());
                        newtile2.value = h.tiles.get(h.tileCount - 1).value;
                    } else if (gangSeat6 == h.tileCount - 1) {
                        newtile.setId(h.tiles.get(h.tileCount - 4).getId());
                        newtile.value = h.tiles.get(h.tileCount - 4).value;
                        newtile2.setId(h.tiles.get(h.tileCount - 2).getId());
                        newtile2.value = h.tiles.get(h.tileCount - 2).value;
                    } else {
                        Logger.log("err in AnGang3333!");
                    }
                    h.tiles.get(gangSeat3).setId(newtile.getId());
                    h.tiles.get(gangSeat3).value = newtile.value;
                    h.tiles.get(gangSeat4).setId(newtile2.getId());
                    h.tiles.get(gangSeat4).value = newtile2.value;
                    h.tiles.get(h.tileCount - 4).visible = false;
                    h.tiles.get(h.tileCount - 3).visible = false;
                    h.tiles.get(h.tileCount - 2).visible = false;
                    h.tiles.get(h.tileCount - 1).visible = false;
                    h.tileCount -= 4;
                    
                    if(2 == GameConfig.gameType){ //杠之后的排序
                        sortHandWild(game.players[0],
                				game.laiziAnchor.value(),
                				game.discardAnchor.value(),                
                				game.meldAnchor1.value(),  
                				game.meldAnchor2.value());                    	
                    }else{
                        sortHandLaizi(game.players[0],
                				game.laiziAnchor.value(),
                				game.discardAnchor.value());                    	
                    }
                }else if (gangSeat5 == h.tileCount - 2) {
            		// With gangSeat5 and gangSeat6 on n-2 and n-1, slots n-4 and n-3 supply the
            		// two tiles.
            		if(gangSeat6 == h.tileCount - 1){
                        newtile.setId(h.tiles.get(h.tileCount - 4).getId());
                        newtile.value = h.tiles.get(h.tileCount - 4).value;
                        newtile2.setId(h.tiles.get(h.tileCount - 3).getId());
                        newtile2.value = h.tiles.get(h.tileCount - 3).value;
            		}else{
            			Logger.log("err in AnGang444!");
            		}
                    h.tiles.get(gangSeat3).setId(newtile.getId());
                    h.tiles.get(gangSeat3).value = newtile.value;
                    h.tiles.get(gangSeat4).setId(newtile2.getId());
                    h.tiles.get(gangSeat4).value = newtile2.value;
                    h.tiles.get(h.tileCount - 4).visible = false;
                    h.tiles.get(h.tileCount - 3).visible = false;
                    h.tiles.get(h.tileCount - 2).visible = false;
                    h.tiles.get(h.tileCount - 1).visible = false;
                    h.tileCount -= 4;
                    
                    if(2 == GameConfig.gameType){ //杠之后的排序
                        sortHandWild(game.players[0],
                				game.laiziAnchor.value(),
                				game.discardAnchor.value(),                
                				game.meldAnchor1.value(),  
                				game.meldAnchor2.value());                    	
                    }else{
                        sortHandLaizi(game.players[0],
                				game.laiziAnchor.value(),
                				game.discardAnchor.value());                    	
                    }
            }else if (gangSeat6 == h.tileCount - 4) {
            	
                // gangSeat6 at n-4 puts the other three gang tiles before the tail, so the three
                // slots after it, n-3 to n-1, fill gangSeat3 to gangSeat5.
                newtile.setId(h.tiles.get(h.tileCount - 3).getId());
                newtile.value = h.tiles.get(h.tileCount - 3).value;
                newtile2.setId(h.tiles.get(h.tileCount - 2).getId());
                newtile2.value = h.tiles.get(h.tileCount - 2).value;
                newtile3.setId(h.tiles.get(h.tileCount - 1).getId());
                newtile3.value = h.tiles.get(h.tileCount - 1).value;

                h.tiles.get(gangSeat3).setId(newtile.getId());
                h.tiles.get(gangSeat3).value = newtile.value;
                h.tiles.get(gangSeat4).setId(newtile2.getId());
                h.tiles.get(gangSeat4).value = newtile2.value;
                h.tiles.get(gangSeat5).setId(newtile3.getId());
                h.tiles.get(gangSeat5).value = newtile3.value;
                h.tiles.get(h.tileCount - 4).visible = false;
                h.tiles.get(h.tileCount - 3).visible = false;
                h.tiles.get(h.tileCount - 2).visible = false;
                h.tiles.get(h.tileCount - 1).visible = false;
                h.tileCount -= 4;
                
                if(2 == GameConfig.gameType){ //杠之后的排序
                    sortHandWild(game.players[0],
            				game.laiziAnchor.value(),
            				game.discardAnchor.value(),                
            				game.meldAnchor1.value(),  
            				game.meldAnchor2.value());                    	
                }else{
                    sortHandLaizi(game.players[0],
            				game.laiziAnchor.value(),
            				game.discardAnchor.value());                    	
                }
                
            }else if (gangSeat6 == h.tileCount - 3) {
                // gangSeat6 at n-3: the sources are n-4, n-2 and n-1, every tail slot except the
                // one gang tile's own.
                newtile.setId(h.tiles.get(h.tileCount - 4).getId());
                newtile.value = h.tiles.get(h.tileCount - 4).value;
                newtile2.setId(h.tiles.get(h.tileCount - 2).getId());
                newtile2.value = h.tiles.get(h.tileCount - 2).value;
                newtile3.setId(h.tiles.get(h.tileCount - 1).getId());
                newtile3.value = h.tiles.get(h.tileCount - 1).value;

                h.tiles.get(gangSeat3).setId(newtile.getId());
                h.tiles.get(gangSeat3).value = newtile.value;
                h.tiles.get(gangSeat4).setId(newtile2.getId());
                h.tiles.get(gangSeat4).value = newtile2.value;
                h.tiles.get(gangSeat5).setId(newtile3.getId());
                h.tiles.get(gangSeat5).value = newtile3.value;
                h.tiles.get(h.tileCount - 4).visible = false;
                h.tiles.get(h.tileCount - 3).visible = false;
                h.tiles.get(h.tileCount - 2).visible = false;
                h.tiles.get(h.tileCount - 1).visible = false;
                h.tileCount -= 4;

                
                if(2 == GameConfig.gameType){ //杠之后的排序
                    sortHandWild(game.players[0],
            				game.laiziAnchor.value(),
            				game.discardAnchor.value(),                
            				game.meldAnchor1.value(),  
            				game.meldAnchor2.value());                    	
                }else{
                    sortHandLaizi(game.players[0],
            				game.laiziAnchor.value(),
            				game.discardAnchor.value());                    	
                }
                
            }else if (gangSeat6 == h.tileCount - 2) {
                // gangSeat6 at n-2: the sources are n-3, n-4 and n-1, staged in that order, which
                // the later sort makes irrelevant.
                newtile.setId(h.tiles.get(h.tileCount - 3).getId());
                newtile.value = h.tiles.get(h.tileCount - 3).value;
                newtile2.setId(h.tiles.get(h.tileCount - 4).getId());
                newtile2.value = h.tiles.get(h.tileCount - 4).value;
                newtile3.setId(h.tiles.get(h.tileCount - 1).getId());
                newtile3.value = h.tiles.get(h.tileCount - 1).value;

                h.tiles.get(gangSeat3).setId(newtile.getId());
                h.tiles.get(gangSeat3).value = newtile.value;
                h.tiles.get(gangSeat4).setId(newtile2.getId());
                h.tiles.get(gangSeat4).value = newtile2.value;
                h.tiles.get(gangSeat5).setId(newtile3.getId());
                h.tiles.get(gangSeat5).value = newtile3.value;
                h.tiles.get(h.tileCount - 4).visible = false;
                h.tiles.get(h.tileCount - 3).visible = false;
                h.tiles.get(h.tileCount - 2).visible = false;
                h.tiles.get(h.tileCount - 1).visible = false;
                h.tileCount -= 4;

                
                if(2 == GameConfig.gameType){ //杠之后的排序
                    sortHandWild(game.players[0],
            				game.laiziAnchor.value(),
            				game.discardAnchor.value(),                
            				game.meldAnchor1.value(),  
            				game.meldAnchor2.value());                    	
                }else{
                    sortHandLaizi(game.players[0],
            				game.laiziAnchor.value(),
            				game.discardAnchor.value());                    	
                }
                
            }else if (gangSeat6 == h.tileCount - 1) {
                // gangSeat6 at n-1: the sources are n-3, n-2 and n-4.
                newtile.setId(h.tiles.get(h.tileCount - 3).getId());
                newtile.value = h.tiles.get(h.tileCount - 3).value;
                newtile2.setId(h.tiles.get(h.tileCount - 2).getId());
                newtile2.value = h.tiles.get(h.tileCount - 2).value;
                newtile3.setId(h.tiles.get(h.tileCount - 4).getId());
                newtile3.value = h.tiles.get(h.tileCount - 4).value;
                h.tiles.get(gangSeat3).setId(newtile.getId());
                h.tiles.get(gangSeat3).value = newtile.value;
                h.tiles.get(gangSeat4).setId(newtile2.getId());
                h.tiles.get(gangSeat4).value = newtile2.value;
                h.tiles.get(gangSeat5).setId(newtile3.getId());
                h.tiles.get(gangSeat5).value = newtile3.value;
                h.tiles.get(h.tileCount - 4).visible = false;
                h.tiles.get(h.tileCount - 3).visible = false;
                h.tiles.get(h.tileCount - 2).visible = false;
                h.tiles.get(h.tileCount - 1).visible = false;
                h.tileCount -= 4;

                
                if(2 == GameConfig.gameType){ //杠之后的排序
                    sortHandWild(game.players[0],
            				game.laiziAnchor.value(),
            				game.discardAnchor.value(),                
            				game.meldAnchor1.value(),  
            				game.meldAnchor2.value());                    	
                }else{
                    sortHandLaizi(game.players[0],
            				game.laiziAnchor.value(),
            				game.discardAnchor.value());                    	
                }
                
            }else {
                // No gang tile lies in the tail, so all four tail tiles move into the four gang
                // positions; for example n = 14 with positions 1, 4, 6, 8 receive slots 11, 12, 10
                // and 13 in that order.
                newtile.setId(h.tiles.get(h.tileCount - 3).getId());
                newtile.value = h.tiles.get(h.tileCount - 3).value;
                newtile2.setId(h.tiles.get(h.tileCount - 2).getId());
                newtile2.value = h.tiles.get(h.tileCount - 2).value;
                newtile3.setId(h.tiles.get(h.tileCount - 4).getId());
                newtile3.value = h.tiles.get(h.tileCount - 4).value;
                newtile4.setId(h.tiles.get(h.tileCount - 1).getId());
                newtile4.value = h.tiles.get(h.tileCount - 1).value;
                h.tiles.get(gangSeat3).setId(newtile.getId());
                h.tiles.get(gangSeat3).value = newtile.value;
                h.tiles.get(gangSeat4).setId(newtile2.getId());
                h.tiles.get(gangSeat4).value = newtile2.value;
                h.tiles.get(gangSeat5).setId(newtile3.getId());
                h.tiles.get(gangSeat5).value = newtile3.value;
                h.tiles.get(gangSeat6).setId(newtile4.getId());
                h.tiles.get(gangSeat6).value = newtile4.value;
                // As in every seat 0 branch, the four tail slots are hidden and tileCount drops by
                // 4; the hidden Tile objects stay in h.tiles past the new count.
                h.tiles.get(h.tileCount - 4).visible = false;
                h.tiles.get(h.tileCount - 3).visible = false;
                h.tiles.get(h.tileCount - 2).visible = false;
                h.tiles.get(h.tileCount - 1).visible = false;
                h.tileCount -= 4;
                
                if(2 == GameConfig.gameType){ //杠之后的排序
                    sortHandWild(game.players[0],
            				game.laiziAnchor.value(),
            				game.discardAnchor.value(),                
            				game.meldAnchor1.value(),  
            				game.meldAnchor2.value());                    	
                }else{
                    sortHandLaizi(game.players[0],
            				game.laiziAnchor.value(),
            				game.discardAnchor.value());                    	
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
            // Seat 1 shifts its row along y by three times (tileSpacing - 4), so tileSpacing 30
            // gives 78. Unlike seat 0, no gang positions are looked up: the last four slots are
            // simply hidden.
            for (byte i = 0; i < h.tileCount; i++) {
                h.tiles.get(i).y += (ruleSet.tileSpacing - 4) * 3;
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
            // Seat 2 shifts left by three times tileOffset, so tileOffset 25 gives 75, then drops
            // its last four slots the same way as seat 1.
            for (byte i = 0; i < h.tileCount; i++) {
                h.tiles.get(i).x -= ruleSet.tileOffset * 3;
            }
            h.tiles.get(h.tileCount - 1).visible = false;
            h.tiles.get(h.tileCount - 2).visible = false;
            h.tiles.get(h.tileCount - 3).visible = false;
            h.tiles.get(h.tileCount - 4).visible = false;
            h.tileCount -= 4;
            break;

        case 3:
            // Seat 3 shifts up by three times (tileOffsetY + 3), so tileOffsetY 20 gives 69, then
            // drops its last four slots.
            for (byte i = 0; i < h.tileCount; i++) {
                h.tiles.get(i).y -= (ruleSet.tileOffsetY + 3) * 3;
            }
            h.tiles.get(h.tileCount - 1).visible = false;
            h.tiles.get(h.tileCount - 2).visible = false;
            h.tiles.get(h.tileCount - 3).visible = false;
            h.tiles.get(h.tileCount - 4).visible = false;
            h.tileCount -= 4;
            break;
        }

        // Marks the panel just filled and advances optCount so the next meld uses the following
        // panel; the log lines below therefore read index optCount - 1 to report that same panel.
        h.panels.get(h.optCount).flipped = true;
        h.optCount++;
        
        // Logs the seat, the new optCount and the flipped flag, then in separate lines the same
        // panel's flipped flag, width, height and count.
        Logger.log("倒铺 风杠1seatindex = "+ (int) p +" optCount = " + (int) h.optCount +" draw = " +h.panels.get(h.optCount-1).flipped);

        Logger.log("倒铺 draw = " +h.panels.get(h.optCount-1).flipped);

        // The labels x and y print the panel's own width and height fields, not the pile heights
        // set above.
        Logger.log("倒铺 x = " +(int) h.panels.get(h.optCount-1).width);

        Logger.log("倒铺 y = " +(int) h.panels.get(h.optCount-1).height);

        Logger.log("倒铺 mj_value = " +(int) h.panels.get(h.optCount-1).count);
    }

}
