/*
 * Holds one table panel's four sprites and draws them in an order set by a flag, with the wall
 * sprite drawn only while count is non-zero. reset zeroes count and flipped and clears every
 * sprite's resId.
 */
package com.ixdato.mahjong;

import android.graphics.Canvas;

import com.game.DrawableSprite;

/** 桌子呈现面板 */
public final class TilePanel {
	public TilePanel(short w, short h) {
		width = w;
		height = h;

		count = 0;
		flipped = false;

		// 创建精灵

		handPile = new DrawableSprite();

		discardPile = new DrawableSprite();
		meldPile = new DrawableSprite();
		wallPile = new DrawableSprite();
	}

	public short width, height;
	public short count;
	public boolean flipped;
    //***********图片********************************
	public DrawableSprite handPile;
	public DrawableSprite discardPile;
	public DrawableSprite meldPile;
	/** 仅在 count 不为 0 时绘制 */
	public DrawableSprite wallPile;


	public void reset() {
		count = 0;
		flipped = false;
		clearCounts();
	}

	/** 按 flipped 决定绘制顺序 */
	public void draw(Canvas canvas, boolean flipped) {
		// The order comes from the flipped parameter, not the field. When true, hand is drawn last
		// and ends on top; when false, meld ends on top.
		if (flipped) {
			meldPile.draw(canvas);
			discardPile.draw(canvas);
			handPile.draw(canvas);
		} else {
			handPile.draw(canvas);
			discardPile.draw(canvas);
			meldPile.draw(canvas);
		}
		if (count != 0) {
			wallPile.draw(canvas);
		}
	}

	public void clearCounts() {
		handPile.resId = 0;
		discardPile.resId = 0;
		meldPile.resId = 0;
		wallPile.resId = 0;
	}
}
