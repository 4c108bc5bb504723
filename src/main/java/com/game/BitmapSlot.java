package com.game;

import android.graphics.Bitmap;

/**
 * @Description:位图缓冲区槽
 */
public final class BitmapSlot
{
	public boolean shown;                /**< is picture loaded?图片是否加载了*/
	public short x;                      /**< base drawing position 基点位置*/
	public short y;
	public Bitmap bitmap;                /**< Bitmap */
	public short width;                  /**< slot width 槽的宽*/
	public short height;                 /**< slot height 槽的高*/
	/** The countdown seconds shown on the clock. */
	public byte seconds;
	/** Where the seconds are written. */
	public short textX;
	public short textY;
}
