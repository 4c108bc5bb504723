/*
 * Models a wall of 136 tiles as four blocks of 34, one per wall direction 0 to 3 (index / 34),
 * each laid out as 17 columns of an even-indexed upper tile and an odd-indexed lower tile.
 * initTiles computes every tile's screen position from each wall's first-column corners and
 * per-column steps. Two cursors take tiles, frontIndex climbing through the array and backIndex
 * descending column by column; each takes only tiles whose visible is true and hides the one it
 * takes, and setDrawMode chooses which cursor acts. moveTileBack shifts a run of tiles, picked
 * from the dice, two columns along their wall and puts the LaiziLayout frame card at the start of
 * that run; drawNextTile moves the card when the tile after it is taken.
 */
package app.game.overlay;

import android.content.res.Resources;

import com.ixdato.mahjong.R;

import app.model.sprite.Sprite;
import app.mahjong.play.MahjongActions;
import app.model2.SeatTiming;
import com.util.Logger;

public final class TileWall {
	/**
	 * Index where the frame card sits; set by moveTileBack and advanced by drawNextTile when it
	 * takes the next index.
	 */
	private short lastIndex;
	public Sprite[] tiles = new Sprite[136];
	/**
	 * 2 after setDrawMode(1), otherwise 1.
	 */
	public byte drawState = 1;
	public short frontIndex = 0;
	/**
	 * Back cursor, moved by drawNextTile; moveTileBack counts the start of its shift from here.
	 */
	public short backIndex = 0;
	public short startIndex, drawCount;
	/**
	 * Wall of the next back tile after drawNextTile, or of the frame card after moveTileBack.
	 */
	public short direction = 0;
	public short frontDirection = 0;
	/**
	 * Per-column offsets in pixels; with positive steps x shrinks along wall 0 and grows along
	 * walls 1 to 3, y falls along wall 1 and grows along wall 3.
	 */
	public short player0StepX = 0;
	public short player1StepX = 0;
	public short player1StepY = 0;
	public short player2StepX = 0;
	public short player3StepX = 0;
	public short player3StepY = 0;
	/**
	 * First-column corners of each wall: Up positions the even tile and Down the odd tile.
	 */
	public short player0UpLeft;
	public short player0UpTop;
	public short player0DownLeft;
	public short player0DownTop;
	public short player0WallWidth;
	public short player1UpLeft;
	public short player1UpTop;
	public short player1DownLeft;
	public short player1DownTop;
	public short player1WallWidth;
	public short player1WallHeight;
	public short player2UpLeft;
	public short player2UpTop;
	public short player2DownLeft;
	public short player2DownTop;
	public short player2WallWidth;
	public short player3UpLeft;
	public short player3UpTop;
	public short player3DownLeft;
	public short player3DownTop;
	public short player3WallWidth;
	public short player3WallHeight;
	
	
	public TileWall(Resources res) {
		player0StepX = (short) res.getDimension(R.dimen.jjc_player0_mj_wall_width);
		player1StepX = (short) res.getDimension(R.dimen.jjc_player1_mj_wall_xwidth);
		player1StepY = (short) res.getDimension(R.dimen.jjc_player1_mj_wall_yheight);
		player2StepX = (short) res.getDimension(R.dimen.jjc_player2_mj_wall_width);
		player3StepX = (short) res.getDimension(R.dimen.jjc_player3_mj_wall_xwidth);
		player3StepY = (short) res.getDimension(R.dimen.jjc_player3_mj_wall_yheight);
		player0UpLeft = (short) res.getDimension(R.dimen.jjc_player0_mj_wall_up_left);
		player0UpTop = (short) res.getDimension(R.dimen.jjc_player0_mj_wall_up_top);
		player0DownLeft = (short) res.getDimension(R.dimen.jjc_player0_mj_wall_down_left);
		player0DownTop = (short) res.getDimension(R.dimen.jjc_player0_mj_wall_down_top);
		player0WallWidth = (short) res.getDimension(R.dimen.jjc_player0_mj_wall_width);
		player1UpLeft = (short) res.getDimension(R.dimen.jjc_player1_mj_wall_up_left);
		player1UpTop = (short) res.getDimension(R.dimen.jjc_player1_mj_wall_up_top);
		player1DownLeft = (short) res.getDimension(R.dimen.jjc_player1_mj_wall_down_left);
		player1DownTop = (short) res.getDimension(R.dimen.jjc_player1_mj_wall_down_top);
		player1WallWidth = (short) res.getDimension(R.dimen.jjc_player1_mj_wall_xwidth);
		player1WallHeight = (short) res.getDimension(R.dimen.jjc_player1_mj_wall_yheight);
		player2UpLeft = (short) res.getDimension(R.dimen.jjc_player2_mj_wall_up_left);
		player2UpTop = (short) res.getDimension(R.dimen.jjc_player2_mj_wall_up_top);
		player2DownLeft = (short) res.getDimension(R.dimen.jjc_player2_mj_wall_down_left);
		player2DownTop = (short) res.getDimension(R.dimen.jjc_player2_mj_wall_down_top);
		player2WallWidth = (short) res.getDimension(R.dimen.jjc_player2_mj_wall_width);
		player3UpLeft = (short) res.getDimension(R.dimen.jjc_player3_mj_wall_up_left);
		player3UpTop = (short) res.getDimension(R.dimen.jjc_player3_mj_wall_up_top);
		player3DownLeft = (short) res.getDimension(R.dimen.jjc_player3_mj_wall_down_left);
		player3DownTop = (short) res.getDimension(R.dimen.jjc_player3_mj_wall_down_top);
		player3WallWidth = (short) res.getDimension(R.dimen.jjc_player3_mj_wall_xwidth);
		player3WallHeight = (short) res.getDimension(R.dimen.jjc_player3_mj_wall_yheight);
		initTiles();
	}
	
	
	

	/**
	 * Column c of a wall is (index % 34) / 2, and each tile sits c steps from its wall's first
	 * tile of the same parity. Example: index 40 gives 40 % 34 = 6, column 3, even, so x =
	 * tiles[34].x + 3 * player1StepX and y = tiles[34].y - 3 * player1StepY.
	 */
	private void initTiles() {
		
		for (short i = 0; i < 136; i++) {
			tiles[i] = new Sprite();
		}

		int j;
		int k;

		
		// The two first-column tiles of each wall are placed directly; the loops below offset the
		// rest from them.
		tiles[1].x = player0DownLeft;
		tiles[1].y = player0DownTop;
		tiles[0].x = player0UpLeft;
		tiles[0].y = player0UpTop;
		tiles[0].visible = false;
		tiles[0].resId = R.drawable.player0_wall;
		tiles[1].visible = false;
		tiles[1].resId = R.drawable.player0_wall;
		
		
		Logger.log("x0 ="+tiles[1].x+" y0 = "+tiles[1].y);
		
		tiles[35].x = player1DownLeft;
		tiles[35].y = player1DownTop;
		tiles[34].x = player1UpLeft;
		tiles[34].y = player1UpTop;
		tiles[34].visible = false;
		tiles[34].resId = R.drawable.player1_wall;
		tiles[35].visible = false;
		tiles[35].resId = R.drawable.player1_wall;
		
		tiles[69].x = player2DownLeft;
		tiles[69].y = player2DownTop;
		tiles[68].x = player2UpLeft;
		tiles[68].y = player2UpTop;
		tiles[68].visible = false;
		tiles[68].resId = R.drawable.player2_wall;
		tiles[69].visible = false;
		tiles[69].resId = R.drawable.player2_wall;

		
		tiles[103].x = player3DownLeft;
		tiles[103].y = player3DownTop;
		tiles[102].x = player3UpLeft;
		tiles[102].y = player3UpTop;
		tiles[102].visible = false;
		tiles[102].resId = R.drawable.player3_wall;
		tiles[103].visible = false;
		tiles[103].resId = R.drawable.player3_wall;
		
		// odd indices lie in the lower row, even indices in the upper row
		for (k = 2; k < 34; k++) {
			if (k % 2 != 0) {
				// Example: index 5 is in column 2, so its x is tiles[1].x - 2 * player0StepX.
				tiles[k].x = (short)(tiles[1].x - player0StepX * (k%34/2));
				
				
				tiles[k].y = tiles[1].y;
			} else {
				tiles[k].x = (short)(tiles[0].x - player0StepX * (k%34/2));
				tiles[k].y = tiles[0].y;
			}
			// Every tile starts hidden, so neither cursor takes one until its visible is set.
			tiles[k].visible = false;
           tiles[k].resId = R.drawable.player0_wall;

		}
		for (j = 36; j < 68; j++) {
			if (j % 2 != 0) {
				tiles[j].x = (short)(tiles[35].x + player1StepX * (j%34/2));
				tiles[j].y = (short)(tiles[35].y - (player1StepY * (j%34/2)));
			} else {
				tiles[j].x = (short)(tiles[34].x + player1StepX * (j%34/2));
				tiles[j].y = (short)(tiles[34].y - (player1StepY * (j%34/2)));
			}
			tiles[j].visible = false;
           tiles[j].resId = R.drawable.player1_wall;
		}

		for (j = 70; j < 102; j++) {
			if (j % 2 != 0) {
				tiles[j].x = (short)(tiles[69].x + player2StepX * (j%34/2));
				tiles[j].y = tiles[69].y;
			} else {
				tiles[j].x = (short)(tiles[68].x + player2StepX * (j%34/2));
				tiles[j].y = tiles[68].y;
			}
			tiles[j].visible = false;
           tiles[j].resId = R.drawable.player2_wall;
			
		}
		for (j = 104; j < 136; j++) {
			if (j % 2 != 0) {
				tiles[j].x = (short)(tiles[103].x + player3StepX * (j%34/2));
				tiles[j].y = (short)(tiles[103].y + player3StepY * (j%34/2));
			} else {
				tiles[j].x = (short)(tiles[102].x + player3StepX * (j%34/2));
				tiles[j].y = (short)(tiles[102].y + player3StepY * (j%34/2));
			}
			tiles[j].visible = false;
           tiles[j].resId = R.drawable.player3_wall;
		}
	}

	/**
	 * Zeroes each resource id and clears every slot, leaving tiles null.
	 */
	public final void release() {
		
		if(tiles != null){
			
			for(short index=0,size=(short)tiles.length;index<size;index++){
				if(tiles[index]!=null){
					
					tiles[index].resId = 0;
					tiles[index] = null;
				}
			}
			tiles = null;
		}
		
	}

	/**
	 * mod 1 takes the next tile from the back with drawState 2; any other value takes one from the
	 * front with drawState 1.
	 */
	public final void setDrawMode(byte mod, LaiziLayout state) { 
		if (mod == 1) {
			drawState = 2;
			drawNextTile(state);
		} else {
			drawState = 1;
			advanceFront();
		}
	}

	/**
	 * The back cursor steps from an even index to its odd partner (+1) and from an odd index to
	 * the even tile of the previous column (-3), wrapping modulo 136, so it visits 4, 5, 2, 3, 0,
	 * 1, 134, 135, 132 and so on.
	 */
	public final void drawNextTile(LaiziLayout state) {
		short count = 0;
		short prevIndex = 0;
		// skip tiles already taken, giving up after one full round
		while (!tiles[backIndex].visible) {
			Logger.log("jiepai_back 循环!");
			if (backIndex % 2 == 0) {
				backIndex = (short)((backIndex + 1) % 136);
			} else {
				backIndex = (short)((((backIndex - 3) + 136)) % 136);
			}
			// The check stops the scan after 137 moves; if no visible tile turned up, the tile
			// under the cursor is hidden anyway.
			if (count++ >= 136) {
				break;
			}
			
		}
		// When the tile taken is the one just after lastIndex in array order, the frame card moves
		// onto it and lastIndex follows; e.g. with lastIndex 8, taking tile 9 moves the card to
		// tile 9's spot.
		prevIndex = (short) (backIndex - 1);
		if (prevIndex == lastIndex) {
	
			state.frameCard.x = tiles[backIndex].x;
			
			state.frameCard.y = tiles[backIndex].y;
			
			lastIndex = backIndex;
		}
		tiles[backIndex].visible = false;
		if (backIndex % 2 == 0) {
			backIndex = (short)((backIndex + 1) % 136);
		} else {
			backIndex = (short)( ((backIndex - 3) + 136) % 136);
		}
		// Wall of the next back tile, e.g. backIndex 70 gives 2.
		direction = (byte) (backIndex / 34); 
	}

	/**
	 * Needs diceValues with at least three entries; the frame card takes the shifted start tile's
	 * position, that tile is hidden, and both the card and state become visible.
	 */
	public final void moveTileBack(MahjongActions actions, SeatTiming timing, LaiziLayout state, DiceRoller info) {
		int temp = (short) (info.diceValues[0] + info.diceValues[2]);
		// The start lies (d - 1) columns below backIndex in array order, where d is diceValues[0]
		// + diceValues[2], wrapping modulo 136; e.g. backIndex 20 with dice 3 and 4 gives 20 - 6 *
		// 2 = 8.
		short startIndex = (short) ((((backIndex - (temp - 1) * 2) + 136)) % 136);
		int rid = 0;
		int width = 0;
		int height = 0;
		short wallDirection = 0;
        lastIndex = startIndex;
        
        Logger.log("moveMJBack---index="+startIndex);
		short startDirection = (short) (startIndex / 34);
		short backDirection = (short) (backIndex / 34);
		// On the same wall the shift covers start through backIndex + 1, otherwise start to the
		// end of the start's wall; e.g. start 8 and back 20 shift tiles 8 to 21.
		boolean flag = startDirection == backDirection ? true : false;
		Logger.log("moveMJBack---samedirect="+flag+" direction1="+startDirection+" direction2="+backDirection);
		// shift the tiles from the start index two places along the wall
		switch (startDirection) {
		default:
			break;

		case 0:
			if (flag) {
				for (int index = startIndex; index < backIndex + 2; index++) {   
					tiles[index].x -= player0StepX * 2;

				}

			} else {
				for (int index = startIndex; index < 34; index++) {
					tiles[index].x -= player0StepX * 2;

				}

			}
			break;

		case 1:
			if (flag) {
				for (int index = startIndex; index < backIndex + 2; index++) {
					tiles[index].x += player1StepX * 2;
					tiles[index].y -= (player1StepY * 2);
				}

			} else {
				for (int index = startIndex; index < 68; index++) {
					tiles[index].x += player1StepX * 2;
					tiles[index].y -= (player1StepY * 2);
				}

			}
			break;

		case 2:
			if (flag) {
				for (int index = startIndex; index < backIndex + 2; index++) {
					tiles[index].x += player2StepX * 2;

				}

			} else {
				for (int index = startIndex; index < 102; index++) {
					tiles[index].x += player2StepX * 2;

				}

			}
			break;

		case 3:
			if (flag) {
				
				for (int index = startIndex; index < backIndex + 2; index++) {
					tiles[index].x += player3StepX * 2;
					tiles[index].y += player3StepY * 2;
				}
			} else {
				for (int index = startIndex; index < 136; index++) {
					
					tiles[index].x += player3StepX * 2;
					tiles[index].y += player3StepY * 2;
				}

			}
			break;
		}
		// lastIndex equals startIndex here, so this is the start's wall.
		temp = lastIndex / 34;
		wallDirection = (short) temp;

		// The card's image id comes from its flags, the wall and the timing.
		rid = actions.getTileRid(state.frameCard.getUnsignedFlags(), (byte) wallDirection, timing);
      
		Logger.log("setLaizipi---rid = "+rid);
		// The card's size comes from a reference tile of the wall with the two sides swapped: the
		// tile's height becomes the card's width and its width the card's height.
		switch (wallDirection) {
		default:
			break;

		case 0:
			width = tiles[0].getHeight();
			height = tiles[0].getWidth();
			break;

		case 1:
			width = tiles[36].getHeight();
			height = tiles[36].getWidth();
			break;

		case 2:
			width = tiles[69].getHeight();
			height = tiles[69].getWidth();
			break;

		case 3:
			width = tiles[103].getHeight();
			height = tiles[103].getWidth();
			break;
		}
        this.direction = wallDirection;
        
        Logger.log("setLaizipi---width="+width+" height="+height);
		// Read after the shift, so the card sits where the start tile was moved to.
		state.frameCard.x = tiles[lastIndex].x;
		
		state.frameCard.y = tiles[lastIndex].y;
		
		state.frameCard.srcWidth = (short)width;
		
		state.frameCard.srcHeight = (short)height;
		
		state.frameCard.resId = rid;
		
		state.frameCard.visible = true;
		
		tiles[lastIndex].visible = false;
		
		state.visible = true;

	}

	/**
	 * The front cursor climbs one index at a time, modulo 136, past hidden tiles with the same
	 * 137-move cap, then hides the tile it stops on and steps one past it.
	 */
	public final void advanceFront() {
		short i = 0;
		// skip tiles already taken, giving up after one full round
		while (!tiles[frontIndex].visible) {
			Logger.log("jiepai_front 循环!");
			frontIndex = (short) ((frontIndex + 1) % 136);
			if (i++ >= 136) {
				break;
			}
		}
		tiles[frontIndex].visible = false;
		frontIndex = (short) ((frontIndex + 1) % 136);
	}

}
