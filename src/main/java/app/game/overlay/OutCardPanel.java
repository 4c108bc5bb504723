/*
 * Places a card image and a background animation at one of four screen positions chosen by a
 * direction from 0 to 3. The constructor reads every position and size from dimension resources
 * once and builds the three-frame animation. showOutCard then points cardImage at the given
 * drawable, copies that direction's coordinates onto the card and the animation, restarts the
 * animation and sets cardImage.visible and hasPending. release zeroes the resource ids and drops
 * both objects.
 */
package app.game.overlay;

import android.content.res.Resources;

import com.ixdato.mahjong.R;

import app.model.sprite.FlaggedSprite;
import app.table.Animation;

public final class OutCardPanel {
	
	/**
	 * Background animation positions for directions 0 to 3, in pixels.
	 */
	private short bg0Left;
	private short bg0Top;
	private short bg1Left;
	private short bg1Top;
	private short bg2Left;
	private short bg2Top;
	private short bg3Left;
	private short bg3Top;
	/**
	 * Card image position and source size for directions 0 to 3, in pixels.
	 */
	private short mj0Left;
	private short mj0Top;
	private short mj1Left;
	private short mj1Top;
	private short mj2Left;
	private short mj2Top;
	private short mj3Left;
	private short mj3Top;
	private short mj0Width;
	private short mj0Height;
	private short mj1Width;
	private short mj1Height;
	private short mj2Width;
	private short mj2Height;
	private short mj3Width;
	private short mj3Height;
	
	/**
	 * Frame drawable ids handed to the Animation; null once the constructor finishes.
	 */
	public int[] drawables;
	public FlaggedSprite cardImage;
	public Animation animator;
	/**
	 * Set by showOutCard; nothing in this class clears it.
	 */
	public boolean hasPending;
    
	public OutCardPanel(Resources res){
		bg0Left = (short) res.getDimension(R.dimen.jjc_outcard_bg0_left);
		bg0Top = (short) res.getDimension(R.dimen.jjc_outcard_bg0_top);
		bg1Left = (short) res.getDimension(R.dimen.jjc_outcard_bg1_left);
		bg1Top = (short) res.getDimension(R.dimen.jjc_outcard_bg1_top);
		bg2Left = (short) res.getDimension(R.dimen.jjc_outcard_bg2_left);
		bg2Top = (short) res.getDimension(R.dimen.jjc_outcard_bg2_top);
		bg3Left = (short) res.getDimension(R.dimen.jjc_outcard_bg3_left);
		bg3Top = (short) res.getDimension(R.dimen.jjc_outcard_bg3_top);
		mj0Left = (short) res.getDimension(R.dimen.jjc_outcard_mj0_left);
		mj0Top = (short) res.getDimension(R.dimen.jjc_outcard_mj0_top);
		mj1Left = (short) res.getDimension(R.dimen.jjc_outcard_mj1_left);
		mj1Top = (short) res.getDimension(R.dimen.jjc_outcard_mj1_top);
		mj2Left = (short) res.getDimension(R.dimen.jjc_outcard_mj2_left);
		mj2Top = (short) res.getDimension(R.dimen.jjc_outcard_mj2_top);
		mj3Left = (short) res.getDimension(R.dimen.jjc_outcard_mj3_left);
		mj3Top = (short) res.getDimension(R.dimen.jjc_outcard_mj3_top);
		mj0Width = (short) res.getDimension(R.dimen.jjc_outcard_mj0_width);
		mj0Height = (short) res.getDimension(R.dimen.jjc_outcard_mj0_height);
		mj1Width = (short) res.getDimension(R.dimen.jjc_outcard_mj1_width);
		mj1Height = (short) res.getDimension(R.dimen.jjc_outcard_mj1_height);
		mj2Width = (short) res.getDimension(R.dimen.jjc_outcard_mj2_width);
		mj2Height = (short) res.getDimension(R.dimen.jjc_outcard_mj2_height);
		mj3Width = (short) res.getDimension(R.dimen.jjc_outcard_mj3_width);
		mj3Height = (short) res.getDimension(R.dimen.jjc_outcard_mj3_height);
		if (cardImage == null)
			cardImage = new FlaggedSprite();
		if (drawables == null) {
			drawables = new int[3];
		}
		// The first drawable is repeated last, so the frames run out1, out2, out1.
		drawables[0] = R.drawable.out1;
		drawables[1] = R.drawable.out2;
		drawables[2] = R.drawable.out1;
		if (animator == null) {
			// Fields start null in a new instance, so this branch always runs, and dropping the
			// array afterwards leaves drawables null on every built panel.
			animator = new Animation(267, drawables);
			drawables = null;
		}
	}
	
	/**
	 * Zeroes the card's resource id and the first frameCount frame ids before dropping both
	 * objects; frameCount must not exceed frames.length.
	 */
	public final void release() {		
		if (cardImage != null) {
			cardImage.resId = 0;
			cardImage = null;
		}
		
		if (animator != null) {
			if (animator.frames != null) {
				for (byte i = 0; i < animator.frameCount; i++) {
					animator.frames[i] = 0;
				}
				animator.frames = null;
			}
			animator = null;
		}
		
	}

	/** The actions' name for showOutCard. */
	public final void showDiscard(byte direction, int resId) { showOutCard(direction, resId); }

	public final void showOutCard(byte direction,int resId) {
		cardImage.resId = resId;
		try {
			// Blocks the calling thread for 90 ms before the card is placed. An interrupt only
			// ends the pause early and stays set on the thread.
			Thread.sleep(90L);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}

		// A direction outside 0 to 3 keeps the positions from the previous call, but the animation
		// is still restarted and the card still shown.
		switch (direction) {
		default:
			break;

		case 0:
			cardImage.x = mj0Left;
			cardImage.y = mj0Top;
			cardImage.srcWidth = mj0Width;
			cardImage.srcHeight = mj0Height;
			animator.x = bg0Left;
			animator.y = bg0Top;
			break;

		case 1:
			cardImage.x =mj1Left;
			cardImage.y = mj1Top;
			cardImage.srcWidth = mj1Width;
			cardImage.srcHeight = mj1Height;
			animator.x = bg1Left;
			animator.y = bg1Top;
			break;

		case 2:
			cardImage.x =mj2Left;
			cardImage.y = mj2Top;
			cardImage.srcWidth =mj2Width;
			cardImage.srcHeight = mj2Height;
			animator.x = bg2Left;
			animator.y = bg2Top;
			break;

		case 3:
			cardImage.x = mj3Left;
			cardImage.y = mj3Top;
			cardImage.srcWidth = mj3Width;
			cardImage.srcHeight = mj3Height;
			animator.x = bg3Left;
			animator.y = bg3Top;
			break;
		}
		// The animation restarts at frame 0, timed from this moment, with its flag carrying the
		// direction.
		animator.frameIndex = 0;
		
		animator.flag = direction;
		
		animator.lastFrameTime = System.currentTimeMillis();
		
		cardImage.visible = true; 
		
		hasPending = true; 
	}

}
