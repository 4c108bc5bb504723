package com.game;

import android.graphics.Bitmap;

/**
 * @Description:位图缓冲区槽
 */
public final class BitmapSlot
{
	public boolean loaded;               /**< is picture loaded?图片是否加载了*/
	public short posX;                   /**< base drawing position 基点位置*/
	public short posY;
	public Bitmap bitmap;                /**< Bitmap */
	public short width;                  /**< slot width 槽的宽*/
	public short height;                 /**< slot height 槽的高*/
	/**
	 * Java bytes are signed, so 255 stored here reads back as -1.
	 */
	public byte alpha;                   /**< opaque level 透明度*/
}
