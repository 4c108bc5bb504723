package com.ixdato.mahjong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.DrawableSprite;
import com.game.Hand;
import com.game.RuleSet;
import com.game.Tile;
import com.util.Logger;
import com.util.ResourceLookup;

/**
 * The start of a classic round, one step per drawn frame: the shuffle builds the four walls
 * (8 tiles a side a step), the dice roll (21 frames), the deal takes the tiles from the wall into
 * the hands (12 steps of 4, then 4 of 1: 52 tiles). Each part tells its TableListener when it
 * ends. Also draws the wall. The classic counterpart of app.game.overlay.StackUpdater, DiceRoller
 * and TileWall.
 */
public final class TableRenderer {
	private static final short DICE_LEFT_X = 913;
	private static final short DICE_RIGHT_X = 957;
	private static final short DICE_Y = 447;

	private Context context;
	private TableListener listener;
	/** tiles shown on each side of the wall during the shuffle */
	private byte shuffled;
	/** dice frame 0-20 */
	private byte diceFrame;
	/** deal step 0-16 */
	private byte dealStep;
	private short dealCursor;
	private final byte[] dealt = new byte[4];

	public TableRenderer(Context context) {
		this.context = context;
	}

	public final void setListener(TableListener listener) {
		this.listener = listener;
	}

	/** One shuffle step: the walls grow by 8 tiles a side; a full wall starts the dice. */
	public final void shuffleStep(DrawableSprite[] wall) {
		try {
			if (shuffled == 0) {
				for (int i = 0; i < wall.length; i++) {
					wall[i].visible = false;
				}
			}
			shuffled += 8;
			if (shuffled > 34) {
				shuffled = 34;
			}
			for (int side = 0; side < 4; side++) {
				for (int i = 0; i < shuffled; i++) {
					wall[side * 34 + i].visible = true;
				}
			}
		} catch (Exception e) {
			Logger.log("Exception in shuffleStep err:" + e.toString());
			shuffled = 34;
		}
		if (shuffled >= 34) {
			shuffled = 0;
			listener.startDiceRoll();
		}
	}

	/**
	 * One frame of the dice: frames 0-3 spin, 4-8 show the first pair, 10-14 spin again, 15-19
	 * show the second pair; after frame 20 the roll ends. dice holds the four values low byte first.
	 */
	public final void drawRollingDice(Canvas g, int dice, Bitmap[] anim, Bitmap[] faces) {
		try {
			int a1 = (byte) dice - 1;
			int a2 = (byte) (dice >> 8) - 1;
			int b1 = (byte) (dice >> 16) - 1;
			int b2 = (byte) (dice >> 24) - 1;
			if (diceFrame < 4) {
				draw(g, anim, diceFrame % anim.length, (diceFrame + 6) % anim.length);
			} else if (diceFrame < 9) {
				draw(g, faces, a1, a2);
			} else if (diceFrame > 9 && diceFrame < 15) {
				draw(g, anim, (diceFrame + 6) % anim.length, diceFrame % anim.length);
			} else if (diceFrame > 14 && diceFrame < 20) {
				draw(g, faces, b1 < 0 ? a1 : b1, b2 < 0 ? a2 : b2);
			}
		} catch (Exception e) {
			Logger.log("Exception in drawRollingDice err:" + e.toString());
			diceFrame = 20;
		}
		diceFrame++;
		if (diceFrame > 20) {
			diceFrame = 0;
			listener.onDiceRollEnd();
		}
	}

	private static void draw(Canvas g, Bitmap[] images, int left, int right) {
		if (images == null || left < 0 || right < 0 || left >= images.length || right >= images.length) {
			return;
		}
		if (images[left] != null) {
			g.drawBitmap(images[left], DICE_LEFT_X, DICE_Y, null);
		}
		if (images[right] != null) {
			g.drawBitmap(images[right], DICE_RIGHT_X, DICE_Y, null);
		}
	}

	/** The wall: lower layer (even) first, so the upper layer (odd) lies on it. */
	public static void drawWall(Canvas g, DrawableSprite[] wall) {
		for (int layer = 0; layer < 2; layer++) {
			for (int i = layer; i < wall.length; i += 2) {
				if (wall[i] != null && wall[i].visible) {
					wall[i].draw(g);
				}
			}
		}
	}

	/** The wall with the laizi indicator tile shown face up in its slot (modes 1 and 2). */
	public static void drawWallHighlight(Canvas g, DrawableSprite[] wall, GameState desk, RuleSet rules) {
		drawWall(g, wall);
		Tile anchor = desk.tileAnchor;
		if (anchor != null && anchor.visible && anchor.resId != 0
				&& desk.gangCursor >= 0 && desk.gangCursor < wall.length && wall[desk.gangCursor].visible) {
			anchor.draw(g);
		}
	}

	/**
	 * One deal step from the wall start. Steps 0-11 take 4 tiles each for the banker, then the
	 * next seats in turn; steps 12-15 take one tile each; step 16 ends the deal. The hands' tiles
	 * show as they arrive; the wall cursor follows the deal.
	 */
	public final void updateStack(short start, byte seatEast, DrawableSprite[] wall, Hand[] players) {
		try {
			if (dealStep == 0) {
				dealCursor = start;
				for (int s = 0; s < 4; s++) {
					dealt[s] = 0;
					for (int i = 0; i < players[s].tiles.size(); i++) {
						players[s].tiles.get(i).visible = false;
					}
				}
			}
			if (dealStep < 16) {
				int take = dealStep < 12 ? 4 : 1;
				for (int i = 0; i < take; i++) {
					wall[(dealCursor + i) % wall.length].visible = false;
				}
				dealCursor = (short) ((dealCursor + take) % wall.length);
				listener.setSpeed(dealCursor);
				int banker = ResourceLookup.relativeSeat(seatEast, players[0].serverSeat);
				int seat = (banker + dealStep % 4) % 4;
				dealt[seat] += take;
				int shown = Math.min(dealt[seat], Math.min(players[seat].tileCount, players[seat].tiles.size()));
				for (int i = 0; i < shown; i++) {
					players[seat].tiles.get(i).visible = true;
				}
			}
		} catch (Exception e) {
			Logger.log("Exception in updateStack err:" + e.toString());
			dealStep = 16;
		}
		dealStep++;
		if (dealStep > 16) {
			dealStep = 0;
			for (int s = 0; s < 4; s++) {
				for (int i = 0; i < players[s].tileCount && i < players[s].tiles.size(); i++) {
					players[s].tiles.get(i).visible = true;
				}
			}
			listener.onDealEnd();
		}
	}

	public final void release() {
		listener = null;
		context = null;
	}
}
