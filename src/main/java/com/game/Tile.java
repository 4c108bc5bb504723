package com.game;

/**
 * A tile on the desk: a drawable sprite that also carries the tile code. The low byte of the code
 * is the suit nibble (0x10 honours 1-7, 0x20/0x40/0x80 suits 1-9) and the rank nibble.
 */
public class Tile extends DrawableSprite
{
	public boolean focused;       /**< has the key focus */
	private short value;          /**< tile code */

	public Tile()
	{
		super();
	}

	public Tile(short x, short y)
	{
		super(x, y, 0);
	}

	public short getValue()
	{
		return value;
	}

	public void setValue(short value)
	{
		this.value = value;
	}

	/** suit nibble: 1 honours, 2/4/8 the three suits */
	public byte getGroup()
	{
		return (byte) ((value >> 4) & 0xF);
	}

	/** rank nibble, 1-9 */
	public byte getRank()
	{
		return (byte) (value & 0xF);
	}
}
