/*
 * Applies a discard and the wall-cursor moves to a shared GameState, setting needRefresh and the
 * animation fields as it goes. playCard turns the acting seat into an index relative to
 * players[0]. For that seat it hides the played hand slot, shows the out tile at the seat's out
 * point with a fresh animation start time, and shrinks the hand, sleeping between steps so each
 * change stays visible. setWildcardIndicator stores the indicator slot in gangCursor and
 * discardCursor, and advanceTileCursor compares against and steps back from those while taking
 * tiles from the 136-slot wall. Every image is looked up by a name built from a stateChars entry
 * and a number.
 */
package com.ixdato.mahjong;

import android.content.Context;
import com.game.RuleSet;
import com.model.Tile;
import app.config.GameConfig;
import com.util.Logger;
import com.util.ResourceLookup;

// Applies table actions: playing a card, moving the wall cursor and placing
// the laizi indicator.
public final class ActionApplier {
    /**
     * Android context passed to ResourceLookup.getDrawableId for every image name this class
     * builds.
     */
    private Context context;

    /**
     * 出牌
     */
    public final void playCard(byte player, short tile, short type, GameState state, RuleSet ruleSet)
          throws InterruptedException
    {
    	// Relative index 0 is players[0], whose hand is searched and re-sorted; 1 to 3 are the
    	// other seats. Types 1 and 2 each place the tile as a side tile before the discard itself.
    	// Because the method sleeps 90 ms once or twice, it blocks the calling thread and can
    	// throw InterruptedException midway, leaving state partly updated.
    	byte i = 0;
    	byte card_index = -1;//出的牌 在手
    	i = ResourceLookup.relativeSeat(player, state.players[0].seatId );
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
                // block but still discards. The image name is the seat's stateChars entry followed
                // by the tile value plus scoreBase[i]; value 7 with scoreBase 20 gives the entry
                // followed by "27".
                if (type == 1 && state.players[i].sideCount < 2){
                	state.players[i].sideTiles.get(state.players[i].sideCount).setCode(tile);
                    String str =  state.stateChars[i] + Short.toString((short)(state.players[i].sideTiles.get(state.players[i].sideCount).getValue() + state.scoreBase[i]));
                    int res = ResourceLookup.getResourceId(context,str);
                    state.players[i].sideTiles.get(state.players[i].sideCount).imageId = res;
                    state.players[i].sideTiles.get(state.players[i].sideCount).visible = true;
                    state.players[i].sideCount ++;
                }                
                if(type == 2){
                	// Before a type-2 tile is placed, every hand slot flagged in flagSeat is
                	// cleared and put back to row 6 + handY, so no slot stays raised.
                	for(byte k =0; k< state.players[0].tileCount ;k++){
                		if(state.flagSeat[k]){
                			state.flagSeat[k] = false;                			
                			state.players[0].tiles.get(k).y = (short)(6 + ruleSet.handY );
                		}
                	}
                	state.isLaizhuangDone = true;
                    // Slot 2 of sideTiles holds the type-2 tile, and dubaoCount keeps a second
                    // type-2 call from overwriting it.
                    if (state.players[i].dubaoCount == 0){
                    	state.players[i].sideTiles.get(2).setCode(tile);
                        String str =  state.stateChars[i] + Short.toString((short)(state.players[i].sideTiles.get(2).getValue() + state.scoreBase[i]));
                        int res = ResourceLookup.getResourceId(context,str);
                        state.players[i].sideTiles.get(2).imageId = res;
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
                    tmp_tile.setCode(state.players[i].tiles.get(state.players[i].tileCount - 1).getCode());
                    tmp_tile.imageId = state.players[i].tiles.get(state.players[i].tileCount - 1).imageId ;
                    // The out tile keeps its current value; only its image is reloaded for this
                    // seat before the pause.
                    state.screenSize.imageId = loadTileImageId(state, (byte)i, state.screenSize.getValue());
                    Thread.sleep(90L);
                    //出牌完成
                    state.screenSize.x =  ruleSet.seat0OutX;
                    state.screenSize.y =  ruleSet.seat0OutY;
                    state.outTiles.frame =  0;
                    state.outTiles.seat =  0;
                    state.outTiles.startTime = System.currentTimeMillis();
                    state.screenSize.visible = true;
                    state.needRefresh = true;//设置最后打的牌成为有效的牌!
                    

                    // A middle slot is filled from the end instead of shifting every slot. With 14
                    // tiles and index 3 played, slot 3 takes slot 13's code and image, slot 13 is
                    // hidden, tileCount becomes 13, and the hand is sorted. Playing the last slot
                    // only drops the count.
                    if (card_index != state.players[i].tileCount - 1){
                    	state.players[i].tiles.get(card_index).setCode( tmp_tile.getCode());
                    	state.players[i].tiles.get(card_index).imageId = tmp_tile.imageId;
                    	state.players[i].tiles.get(card_index).visible = true;
                        Thread.sleep(90L);
                        state.players[i].tiles.get(state.players[i].tileCount - 1).visible = false;
                        state.players[i].tileCount = (byte)(state.players[i].tileCount - 1);
                        // gameMode 2 sorts with the laizi anchor, discard anchor and both meld
                        // anchors; any other mode passes only the first two. Both sort players[0],
                        // matching index 0 here.
                        if(2 == GameConfig.gameType){
                        	sortHandWild(state.players[0],state.laiziAnchor.getValue(), state.discardAnchor.getValue(), state.meldAnchor1.getValue(),state.meldAnchor2.getValue());
                        }else{
                        	sortHandLaizi( state.players[0], state.laiziAnchor.getValue(), state.discardAnchor.getValue());
                          }
                    }else{
                    	state.players[i].tileCount = (byte)(state.players[i].tileCount - 1);
                     }
                }
                break;
            case 1:
                // For other seats, side tiles are placed only in gameMode 1. Row i - 1 of
                // openTiles and openCounts maps seats 1 to 3 to rows 0 to 2. Column 4 goes with
                // type-1 tiles and column 3 with type-2 tiles: the first time the entry is made
                // visible, and later times its count is reset to 0.
                if (1 == GameConfig.gameType){
                    if (type == 1 && state.players[i].sideCount < 2)
                    {
                        state.players[i].sideTiles.get(state.players[i].sideCount).setCode(tile);
                        String str =  state.stateChars[i] + Short.toString((short)(state.players[i].sideTiles.get(state.players[i].sideCount).getValue() + state.scoreBase[i]));
                        int res = ResourceLookup.getResourceId(context, str);
                        state.players[i].sideTiles.get(state.players[i].sideCount).imageId = res;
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
                            state.players[i].sideTiles.get(2).setCode(tile);
                            String str =  state.stateChars[i] + Short.toString((short)(state.players[i].sideTiles.get(2).getValue() + state.scoreBase[i]));
                            int res = ResourceLookup.getResourceId(context, str);
                            state.players[i].sideTiles.get(2).imageId = res;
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
                state.screenSize.imageId = loadTileImageId(state, (byte)i, state.screenSize.getValue() );
                Thread.sleep(90L);            
                // Same out-tile setup as seat 0, using seat 1's out point and seat number 1.
                state.screenSize.x =  ruleSet.seat1OutX;
                state.screenSize.y =  ruleSet.seat1OutY;
                state.outTiles.frame =  0;
                state.outTiles.seat =  1;
                state.outTiles.startTime = System.currentTimeMillis();
                state.screenSize.visible = true;
                state.needRefresh = true;
                state.players[i].tiles.get(card_index).visible = true;
                state.players[i].tiles.get(state.players[i].tileCount - 1).visible = false;
                state.players[i].tileCount = (byte)(state.players[i].tileCount - 1);
                break;                
            case 2:
                if (1 == GameConfig.gameType){
                    if (type == 1 && state.players[i].sideCount < 2){
                        state.players[i].sideTiles.get(state.players[i].sideCount).setCode(tile);
                        String str = state.stateChars[i] + Short.toString((short)(state.players[i].sideTiles.get(state.players[i].sideCount).getValue() + state.scoreBase[i]));
                        int res = ResourceLookup.getResourceId(context, str);
                        state.players[i].sideTiles.get(state.players[i].sideCount).imageId = res;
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
                        	state.players[i].sideTiles.get(2).setCode(tile);
                            String str = state.stateChars[i] + Short.toString((short)(state.players[i].sideTiles.get(2).getValue() + state.scoreBase[i]));
                            int res =  ResourceLookup.getResourceId(context, str);
                            state.players[i].sideTiles.get(2).imageId = res;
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
                state.screenSize.imageId = loadTileImageId(state, (byte)i, state.screenSize.getValue());
                Thread.sleep(90L);
                // Seat 2's out point and seat number 2 drive the same animation reset.
                state.screenSize.x =  ruleSet.seat2OutX;
                state.screenSize.y =  ruleSet.seat2OutY;
                state.outTiles.frame =  0;
                state.outTiles.seat =  2;
                state.outTiles.startTime = System.currentTimeMillis();
                state.screenSize.visible = true;
                state.needRefresh = true;
                state.players[i].tiles.get(card_index).visible = true;
                state.players[i].tiles.get(state.players[i].tileCount - 1).visible = false;
                state.players[i].tileCount = (byte)(state.players[i].tileCount - 1);
                break;                
            case 3:
                if (1 == GameConfig.gameType){
                    if (type == 1 && state.players[i].sideCount < 2){
                        state.players[i].sideTiles.get(state.players[i].sideCount).setCode(tile) ;
                        String str =  state.stateChars[i] + Short.toString((short)(state.players[i].sideTiles.get(state.players[i].sideCount).getValue() + state.scoreBase[i]));
                        int res = ResourceLookup.getResourceId(context, str);
                        state.players[i].sideTiles.get(state.players[i].sideCount).imageId = res;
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
                            state.players[i].sideTiles.get(2).setCode(tile);
                            String str =  state.stateChars[i] + Short.toString((short)(state.players[i].sideTiles.get(2).getValue() + state.scoreBase[i]));
                            int res = ResourceLookup.getResourceId(context, str) ;
                            state.players[i].sideTiles.get(2).imageId = res;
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
                state.screenSize.imageId = loadTileImageId(state, (byte)i, state.screenSize.getValue());
                Thread.sleep(90L);
                // Seat 3's out point and seat number 3 drive the same animation reset.
                state.screenSize.x =  ruleSet.seat3OutX;
                state.screenSize.y =  ruleSet.seat3OutY;
                state.outTiles.frame =  0;
                state.outTiles.seat =  3;
                state.outTiles.startTime = System.currentTimeMillis();
                state.screenSize.visible = true;
                state.needRefresh = true;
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
    public final void advanceTileCursor(GameState state, RuleSet ruleSet)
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
                    statusY = state.wallTiles[0].getOriginY();
                    deskNum = state.wallTiles[0].getOriginX();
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
                    statusY = state.wallTiles[36].getOriginY();
                    deskNum = state.wallTiles[36].getOriginX();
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
                    statusY = state.wallTiles[69].getOriginY();
                    deskNum = state.wallTiles[69].getOriginX();
                    break;

                case 3:
                  if (nextFaceUpCount == 3)
                    {
                        state.tileAnchor.x = (short)(state.wallTiles[state.sideCursor].x + ruleSet.wallOffsetX3);
                        state.tileAnchor.y = (short)(state.wallTiles[state.sideCursor].y + ruleSet.wallOffsetY3 * 2 - (state.wallTiles[103].y - state.wallTiles[102].y));
                    }
                    else
                    {
                        state.tileAnchor.x = state.wallTiles[state.sideCursor].x;
                        state.tileAnchor.y = (short)(state.wallTiles[state.sideCursor].y - (state.wallTiles[103].y - state.wallTiles[102].y));
                    }
                    statusY = state.wallTiles[103].getOriginY();
                    deskNum = state.wallTiles[103].getOriginX();                    
                    break;
             }         
            // chiCursor records the side the current anchor image belongs to, so the image name
            // and origin are rebuilt only when the side changes; on the same side only x and y
            // move. The name is stateChars[hand1] followed by scoreBase[hand1] plus the anchor's
            // value.
            if (hand1 != state.chiCursor){
            	String str = state.stateChars[hand1] + Short.toString((short)(state.scoreBase[hand1] + state.tileAnchor.getValue()) );
            	int res = ResourceLookup.getResourceId(context, str);
            	Logger.log("jiepai_back:" + str);
            	state.tileAnchor.originY = (short)statusY;
                state.tileAnchor.originX = (short)deskNum;                
                state.tileAnchor.imageId = res;
            }
            state.chiCursor = (byte)hand1;
        }
    }

    /**
     * Places the laizi indicator tile in the wall.
     */
    public final void setWildcardIndicator(GameState state, RuleSet ruleSet)
    {
        short statusY = 0;
        short deskNum = 0;

        // advanceTileCursor relies on the gangCursor set here to know when it reaches the
        // indicator pair.
        Logger.log("setLaizipi deskInfo.mjLast =" + state.sideCursor);
        // Position of the laizi indicator in the wall.
        short laiziPos = (short)((state.sideCursor - state.cursorY * 2 + 2 + 136) % 136);
        // Both cursors start here: gangCursor stays as the slot advanceTileCursor watches for,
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
                statusY = state.wallTiles[0].getOriginY();
                deskNum = state.wallTiles[0].getOriginX();
                break;

            case 1:
                state.tileAnchor.x = (short)(state.tileAnchor.x + ruleSet.wallOffsetX1 * 2);
                state.tileAnchor.y = (short)(state.tileAnchor.y - ruleSet.wallOffsetY1 * 2);
                statusY = state.wallTiles[36].getOriginY();
                deskNum = state.wallTiles[36].getOriginX();
                break;

            case 2:
                state.tileAnchor.x = (short)(state.tileAnchor.x + ruleSet.wallOffsetX2 * 2);
                statusY = state.wallTiles[69].getOriginY();
                deskNum = state.wallTiles[69].getOriginX();
                break;

            case 3:
                state.tileAnchor.x = (short)(state.tileAnchor.x + ruleSet.wallOffsetX3 * 2);
                state.tileAnchor.y = (short)(state.tileAnchor.y + ruleSet.wallOffsetY3 * 2);
                statusY = state.wallTiles[103].getOriginY();
                deskNum = state.wallTiles[103].getOriginX();
                break;
        }
        // Same naming scheme as advanceTileCursor: the side's stateChars entry followed by its
        // scoreBase plus the anchor's value.
        String str = state.stateChars[wallCol] + Short.toString((short)(state.scoreBase[wallCol] + state.tileAnchor.getValue()));
        int res = ResourceLookup.getResourceId(context, str);
    	// This always replaces the anchor's image and origin without checking chiCursor, and it
    	// leaves chiCursor unchanged.
    	state.tileAnchor.originY = (short)statusY;
        state.tileAnchor.originX = (short)deskNum;
        state.tileAnchor.imageId = res;
        state.tileAnchor.visible = true;
        // Set only after the anchor is fully placed and visible.
        state.isPengPending = true;
    }

}
