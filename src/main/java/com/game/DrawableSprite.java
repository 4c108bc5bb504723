package com.game;

import android.graphics.Canvas;

import com.util.Renderer;

/**
 * Sprite with resId 0 meaning nothing to draw; every draw call multiplies position, offset and
 * size by scale.
 */
public class DrawableSprite
{
	public short x;               /**< position X */
	public short y;               /**< position Y */
	public short offsetX;         /**< display offset in X axis */
	public short offsetY;         /**< display offset in Y axis */

	public boolean visible;       /**< is visible? */

	public int resId;            /**< resource id to display 图片id*/
	public float scale;          /**< scale rate */
	
	public short cachedWidth;    /**< cached bitmap width */
	public short cachedHeight;   /**< cached bitmap height */
	
	public short width;
	public short height;
	public short srcX;            /**< source frame X, copied with the image */
	public short srcY;            /**< source frame Y */

	/**
	 * Draw sprite at its own position
	 */
	public final void draw(Canvas canvas)
	{
		if (resId != 0)
		{
			
			// Size comes from width and height, not the bitmap size; both start at 0 and
			// must be set by the caller.
			Renderer.getInstance().drawImage(resId, ((x + offsetX)*scale), ((y + offsetY)*scale), (short) (width * scale), (short) (height * scale),canvas);
		}
	}
	
	/**
	 * Draw sprite at the given position
	 */
	public final void drawAt(Canvas canvas, float x, float y)
	{
		if (resId != 0)
		{
			// The given x and y replace the fields x and y, but offsetX and offsetY still apply and all
			// are scaled.
			Renderer.getInstance().drawImage(resId, ((x + offsetX)*scale), ((y + offsetY)*scale), (short) (width * scale), (short) (height * scale),canvas);
		}
	}

	/**
	 * Draw resizable (to H, V)bitmap
	 * 
	 * @param width
	 *        In pixels, resize bitmap to fit width
	 * @param height
	 *        In pixels, resize bitmap to fit height
	 */
	public final void drawSized(Canvas canvas, float x, float y, short width, short height)
	{
		if (resId != 0)
		{
			// The requested width and height are scaled too: 50 at scale 2 draws 100 pixels wide.
			Renderer.getInstance().drawImage(resId, ((x + offsetX)*scale), ((y + offsetY)*scale), (short) (width * scale), (short) (height * scale),canvas);
		}
	}

	/**
	 * @return height in pixels
	 */
	public final short getHeight()
	{
		// 0 means not yet cached, so the bitmap height is fetched once; a bitmap reporting 0 is
		// fetched on every call.
		return (resId == 0) ? 0 : ((cachedHeight != 0) ? cachedHeight : (cachedHeight = (short) Renderer.getInstance().getImageHeight(resId)));
	}

	/**
	 * @return width in pixels
	 */
	public final short getWidth()
	{
		// Same lazy cache as getHeight; changing resId does not reset cachedWidth.
		return (resId == 0) ? 0 : ((cachedWidth != 0) ? cachedWidth : (cachedWidth = (short) Renderer.getInstance().getImageWidth(resId)));
	}
	
	public DrawableSprite()
	{
		x = 0;
		y = 0;
		offsetX = 0;
		offsetY = 0;
		visible = false;
		resId = 0;
		scale = 1.0f;
		cachedWidth = 0;
		cachedHeight = 0;
		width = 0;
		height = 0;
	}

	/**
	 * Starts hidden, at scale 1, with width and height 0.
	 */
	public DrawableSprite(short x, short y, int mResId)
	{
		this.x = x;
		this.y = y;
		resId = mResId;
		
		offsetX = 0;
		offsetY = 0;
		visible = false;
		scale = 1.0f;
		cachedWidth = 0;
		cachedHeight = 0;
		width = 0;
		height = 0;
	}

}
