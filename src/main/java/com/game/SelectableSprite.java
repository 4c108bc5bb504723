/*
 * A Tile built from a position, with a selection flag and a priority.
 */
package com.game;

public final class SelectableSprite extends Tile
{
	public boolean selected;      /**< user selected? */
	public byte priority;         /**< 优先级*/

	/**
	 * Constructor
	 */
	public SelectableSprite(short x, short y)
	{
		super(x, y);
	}
}
